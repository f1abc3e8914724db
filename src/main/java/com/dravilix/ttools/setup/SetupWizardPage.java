package com.dravilix.ttools.setup;

import com.dravilix.ttools.TextToolsApp2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class SetupWizardPage extends SetupWizard {

	/**
	 * The status label
	 */
	public Label statusLabel;
	
	// файл конфигурации, в который записываются настройки
	int configChoice = 1;
	/**
	 * Each mode names the file that receives the TextTools section.
	 */
	static final int SAVE_MODE_PLAIN = 1;	// <ProE StartPoint>\config.pro
	static final int SAVE_MODE_SECOND = 2;	// <ProE LoadPoint>\text\config.pro
	static final int SAVE_MODE_THIRD = 3;	// <ProE LoadPoint>\text\config.sup
	
	// Status flags
	boolean nextEnabled = false;
	boolean runManually = false;
	boolean createMacros = true;
	boolean removeMode = false;
	boolean commentOut = false;
	boolean useProJre = false;

	ArrayList productFiles = new ArrayList();
	String cadCmd = "";

	String commMsgPath = "";
	String configFile = "";

	// UI
	Button autoRunButton, manualRunButton;
	Composite pageContent;		// Composite of page
	GridData gridData;
	GridLayout gridLayout;
	RowLayout rowLayout;
	Text pathText;
	ToolItem browseItem;
	Button useJreButton;
	Button macrosButton;


	void writeItt() {
		String fileName = baseDir + TextToolsApp2.SEP + "config.itt";
		ArrayList ma = new ArrayList();
		if (new File(fileName).exists()) {
			ma = TextToolsApp2.readLinesFromFile(fileName);
		}
		int done = 0;
		// adjust command
		String cmd = "cadcmd " + cadCmd;
		for (int i = 0; i < ma.size(); i++) {
			if (((String) ma.get(i)).toLowerCase().startsWith("cadcmd ")) {
				ma.set(i, cmd);
				done = 1;
				break;
			}
		}
		// if cadcmd not found insert it
		if (done == 0) {
			// Inserted after the first line so that line stays on top. When all three keys are
			// missing, each later insert at index 1 pushes the earlier one down, leaving the order
			// cadname, cad_home, cadcmd. An empty file gets it as its first line.
			ma.add(Math.min(1, ma.size()), cmd);
		}
		// update CAD home and command
		done = 0;
		cmd = "cad_home " + ptcDir;
		for (int i = 0; i < ma.size(); i++) {
			if (((String) ma.get(i)).toLowerCase().startsWith("cad_home ")) {
				ma.set(i, cmd);
				done = 1;
				break;
			}
		}
		if (done == 0) {
			ma.add(1, cmd);
		}
		// write CAD name:
		done = 0;
		cmd = "cadname Pro/Engineer";
		for (int i = 0; i < ma.size(); i++) {
			if (((String) ma.get(i)).toLowerCase().startsWith("cadname ")) {
				ma.set(i, cmd);
				done = 1;
				break;
			}
		}
		if (done == 0) {
			ma.add(1, cmd);
		}
		// remove previous entries if any
		for (int i = 0; i < ma.size(); i++) {
			if (SetupLineFilter.isProeSetupLine((String) ma.get(i))) {
				ma.remove(i);
				i--;
			}
		}

		ma.add("!---ProE setup start-----");
		//--- add here additional settings if any ---//
		cmd = "start_delay ";
		if (runManually) {
			cmd += "yes";
		} else {
			cmd += "no";
		}
		ma.add(cmd);
		
		cmd = "use_pro_jre ";
		if (useProJre) {
			cmd += "yes";
		} else {
			cmd += "no";
		}
		ma.add(cmd);
		ma.add("cad_startpoint " + helpRoot);
		ma.add("config_pro " + configChoice);
		
		cmd = "add_macro ";
		if (createMacros) {
			cmd += "yes";
		} else {
			cmd += "no";
		}
		ma.add(cmd);

		ma.add("!---ProE setup end-----");
		TextToolsApp2.saveText(TextToolsApp2.joinLinesCrlf(ma), fileName);
	} // writeItt


	/**
	   * Creates a new page in the setup wizard
	   */
	public SetupWizardPage() {
		super();

		pageCount = 6;
		stepHistory = new int[pageCount + 1];
		labels = new String[pageCount];

		// init settings to be last used
		cadCmd = TextToolsApp2.cadCmd;
		runManually = TextToolsApp2.startDelay;
		useProJre = TextToolsApp2.useProJre;
		configChoice = TextToolsApp2.configPro;
		createMacros = TextToolsApp2.addMacro;

		// Set up sequence of wizard panes
		stepHistory[0] = 0;
		// Install visits pages 0, 1, 2, 3, 5 and then the 99 sentinel. Page 4 appears only in the
		// removal sequence set by the second radio button.
		stepHistory[1] = 1;
		stepHistory[2] = 2;
		stepHistory[3] = 3;
		stepHistory[4] = 5;
		stepHistory[5] = 99;

		labels[0] = "Укажите каталог установки Pro/Engineer";
		labels[1] = "Укажите стартовый каталог Pro/Engineer с файлом config.pro (<ProE StartPoint>)";
		labels[2] = "Укажите файл конфигурации";
		labels[3] = "Укажите конфигурацию запуска Pro/Engineer для асинхронного режима";
		labels[4] = "Укажите способ удаления настроек";
		labels[5] = "Внести изменения?";

		// The status display
		statusLabel = new Label(sidePanel, SWT.WRAP);

		// Set initial content
		onStepChanged();

		Rectangle selfSize = TextToolsApp2.display.getClientArea();

		shell.pack();

		//select space for labels
		Point pp = contentPanel.getSize();
		// Reserves 30% extra height over the packed size, truncated to int: 200 becomes 260 and
		// 215 becomes 279.
		pp.y *= 1.3;
		GridData gd1 = (GridData) contentPanel.getLayoutData();
		gd1.heightHint = pp.y;
		gd1.widthHint = minHeight;
		shell.pack();
		pp = shell.getSize();
		// Centers the shell in the display's client area, e.g. a 1280-wide area and a 500-wide
		// shell give x = 390.
		shell.setLocation((selfSize.width-pp.x)/2, (selfSize.height - pp.y)/2);

		shell.open();
	} // SetupWizardPage

	/**
	* write configs
	**/
	private void writeConfigs () {
		// strip trailing separators
		if (ptcDir.endsWith(TextToolsApp2.SEP))
			ptcDir = ptcDir.substring(0, ptcDir.length() - 1);

		// validateConfigDir leaves helpRoot ending in a separator. Removing one separator keeps
		// the joined paths below from doubling it, e.g. C:\work\ becomes C:\work and then
		// C:\work\config.pro.
		if (helpRoot.endsWith(TextToolsApp2.SEP))
			helpRoot = helpRoot.substring(0, helpRoot.length() - 1);

		if (baseDir.endsWith(TextToolsApp2.SEP))
			baseDir = baseDir.substring(0, baseDir.length() - 1);

		// Runs after the stripping above because the product files, batch file and config.itt all
		// use the stripped ptcDir, helpRoot and baseDir.
		updateProductFiles();
		writeBatchFile();

		// create/apply config.itt
		writeItt();

		// make changes in config files to set TextTools properly
		String cfg = ptcDir + TextToolsApp2.SEP + "text" + TextToolsApp2.SEP + "config.sup";
		// All three candidate files are processed on every run. Only the one matching configChoice
		// gets the TextTools section; the other two are just cleaned, and in remove mode all three
		// are cleaned. A missing file is created only when it is the chosen one.
		writeConfigFile(cfg, removeMode ? false : (configChoice == SAVE_MODE_THIRD));

		cfg = ptcDir + TextToolsApp2.SEP + "text" + TextToolsApp2.SEP + "config.pro";
		writeConfigFile(cfg, removeMode ? false : (configChoice == SAVE_MODE_SECOND));

		cfg = helpRoot + TextToolsApp2.SEP + "config.pro";
		writeConfigFile(cfg, removeMode ? false : (configChoice == SAVE_MODE_PLAIN));
	} // writeConfigs

	//
	//$$$$$$$$$$   writeConfigFile     $$$$$$$$$$$$$$$$$$
	//
	void writeConfigFile(String cfn, boolean addStuff) {
		// removes existing TextTools lines (and blank lines right after them),
		// then writes the TextTools section if requested;
		// a file that doesn't exist is only created when something is added
		ArrayList ma = new ArrayList();
		File cof = new File(cfn);
		boolean didFound = false;
		if (cof.exists()) {
			didFound = true;
			ma = TextToolsApp2.readLinesFromFile(cfn);
		}

		int startx = -1;
		boolean did = false;
		String cmd = "";
		for (int i = 0; i < ma.size(); i++) {
			cmd = ((String) ma.get(i)).trim();
			if (SetupLineFilter.isTextToolsLine(cmd)) {
				did = true;
				ma.remove(i); // remove it
				i--;
				if (startx < 0)
					startx = i;
				continue;
			}
			// did stays true across consecutive blank lines, so every blank line directly after
			// removed TextTools lines is dropped, not just the first one.
			if (cmd.length() == 0 && did == true) {
				ma.remove(i); // remove empty line if previous was deleted
				i--;
				continue;
			}
			did = false;
		}

		if (addStuff == false) {
			// nothing to add: just save the cleaned file if it existed
			if (didFound == false)
				return;
			TextToolsApp2.saveText(TextToolsApp2.joinLinesCrlf(ma), cfn);
			return;
		}
		// add required stuff:
		ArrayList ro = new ArrayList();
		cmd = "!-----------------------------------------TextTools start-----------------------------------------!";
		// write both entries, separating loading at start from loading 'on demand'
		ro.add(cmd);
		cmd = "toolkit_registry_file " + baseDir + TextToolsApp2.SEP + "itt_start.dat";
		// Exactly one of the two registry entries is active. The other is kept but prefixed with
		// "!", so switching between automatic and manual start only moves the prefix.
		if (runManually)
			cmd = "!" + cmd;
		ro.add(cmd);

		cmd = "toolkit_registry_file " + baseDir + TextToolsApp2.SEP + "itt_delay.dat";
		if (!runManually)
			cmd = "!" + cmd;
		ro.add(cmd);

		// config.sup never gets the macro lines, which matches the config choice step disabling
		// the macros box for that file.
		if (!cfn.endsWith("config.sup")) {
			// add macros stuff
			if (createMacros) {
				ro.add("");
				ro.addAll(SetupLineFilter.getMacroLines());
			}
		}

		//add end of texttools 'command area'
		ro.add("!-----------------------------------------TextTools end------------------------------------------!");
		ro.add(""); //extra empty line to separate from the rest of config

		// startx holds the index just above the first removed TextTools line, so inserting at
		// startx + 1 puts the new block where the old one began: a block found at index 5 gives
		// startx 4 and is reinserted at 5. A block that started in the first two lines leaves
		// startx at -1 or 0 and is appended at the end instead.
		if (startx > 0)
			ma.addAll(startx + 1, ro); //place to same place as it was if texttools exists
		else
			ma.addAll(ro); //just place to the end

		TextToolsApp2.saveText(TextToolsApp2.joinLinesCrlf(ma), cfn);
	} // write config

	/**
	* rewrite product files to 'talk' to new TextTools
	**/
	void updateProductFiles() {
		int k = 0;
		String prod = "", ms = "";
		ArrayList ra = null, ro = new ArrayList(); // temporary storage
		String uncommSym = "";

		// prepare the add necessary line(s)
		if (commentOut)
			uncommSym = "//";

		// prepare sets of lines to add
		prod = TextToolsApp2.replaceAll("ENV=CLASSPATH+=%TEXTTOOLS_HOME%/bin/itt.jar;%TEXTTOOLS_HOME%/bin/iText.jar;%TEXTTOOLS_HOME%/bin/swt.jar", "/", TextToolsApp2.SEP);
		ms = TextToolsApp2.replaceAll("ENV=PATH+=%TEXTTOOLS_HOME%/bin", "/", TextToolsApp2.SEP);

		ro.add("//----- TextTools start -----");
		ro.add(uncommSym + "ENV=TEXTTOOLS_HOME=" + baseDir);
		ro.add(uncommSym + prod);
		ro.add(uncommSym + ms);
		ro.add("//----- TextTools end -----");

		int in = 0;
		boolean did = false;
		for (k = 0; k < productFiles.size(); k++) {
			prod = (String) productFiles.get(k);
			ra = TextToolsApp2.readLinesFromFile(prod);
			did = false;
			for (in = 0; in < ra.size(); in++) {
				// Matching is case-insensitive and also catches the "//----- TextTools start/end
				// -----" markers written below. A rerun therefore replaces the previous block
				// instead of adding another.
				if (((String) ra.get(in)).toLowerCase().indexOf("texttools") > 0) {
					//remove last entity
					ra.remove(in); //of entity
					in--; //set correct, ++ leads to skip next line
					did = true;
				}
			}

			//add lines on install, or on uninstall when commenting out existing ones
			if (removeMode == false || (commentOut == true && did == true)) {
				//place separator line (empty) to keep appearance similar to original
				ms = (String) ra.get(ra.size() - 1);
				ms = ms.trim();
				if (ms.length() != 0)
					ra.add("");

				// write previous entries to this file
				ra.addAll(ro);
				// Forces the save below even when nothing was removed.
				did = true;
			}

			//rewrite if any change 
			//(i.e. something was written or modified) 
			if (did)
				TextToolsApp2.saveText(TextToolsApp2.joinLinesCrlf(ra), prod);
		}
	} // updateProductFiles()

	/**
	* make new Windows batch for script
	**/
	void writeBatchFile() {
		//This not only constructs the file but also builds the classpath
		String fileName = baseDir + TextToolsApp2.SEP + "itt.bat";
		ArrayList ma = new ArrayList();
		String dstr = "";
		// set ProE loadpoint
		ma.add("set PROE_LOADPOINT=" + ptcDir);
		ma.add("set TEXTTOOLS_HOME=" + baseDir);
		ma.add("");
	    dstr = "set CLASSPATH=";
		dstr += "%TEXTTOOLS_HOME%/bin/swt.jar;";
		dstr += "%TEXTTOOLS_HOME%/bin/itt.jar;";
		dstr += "%TEXTTOOLS_HOME%/bin/iText.jar;";
		dstr += "%PROE_LOADPOINT%/text/java/pfcasync.jar;";
		dstr += "%CLASSPATH%";
		// Paths are written with "/" and converted to the platform separator in one place.
		ma.add(TextToolsApp2.replaceAll(dstr, "/", TextToolsApp2.SEP));

		dstr = "set PRO_COMM_MSG_EXE=\"%PROE_LOADPOINT%/i486_nt/obj/pro_comm_msg.exe\"";
		ma.add(TextToolsApp2.replaceAll(dstr, "/", TextToolsApp2.SEP));

		ma.add("");
		dstr = "set PATH=";
		dstr += "%TEXTTOOLS_HOME%/bin;";
		dstr += "%PROE_LOADPOINT%/i486_nt/lib;";
		dstr += "%PATH%";
		ma.add(TextToolsApp2.replaceAll(dstr, "/", TextToolsApp2.SEP));

		// installDir is non-null only when validateLoadPoint found the bundled javaw.exe. This
		// second PATH line prepends the JRE directory, so it is searched before the directories
		// added above.
		if(useProJre && installDir != null) {
			dstr = "set PATH=";
			dstr += "%PROE_LOADPOINT%/i486_nt/obj/J2RE14/bin;";
			dstr += "%PATH%";
			ma.add(TextToolsApp2.replaceAll(dstr, "/", TextToolsApp2.SEP));
		}

		ma.add("");
		ma.add("start javaw.exe -Xmx256m com.dravilix.ttools.Itt");
		ma.add("rem java.exe -Xmx256m com.dravilix.ttools.Itt");
		ma.add("rem pause");

		TextToolsApp2.saveText(TextToolsApp2.joinLinesCrlf(ma), fileName);

	} // make new Windows batch

	/**
	 * Called when the step changes; empties and recreates the page content
	 */
	void onStepChanged() {
		String stn = "";
		// The number follows the position in the step sequence (stepIndex), while the label
		// follows the page shown (currentStep). The removal sequence 0, 1, 4, 5 therefore reads 1
		// to 4.
		stn = (stepIndex + 1) + ". ";
		// currentStep comes from stepHistory. Anything above 5, such as the sentinel 99, means the
		// wizard is finished, so the configuration is written and no page is rebuilt.
		if (currentStep < 5) {
			// Normal step
			nextItem.setText(nextLabel);
		} else if (currentStep == 5) {
			// Last step
			nextItem.setText(finishLabel);
		} else {
			// Done, write configuration
			writeConfigs();
			TextToolsApp2.exitRequested = true;
			return;
		}

		if (stepIndex == 0) {
			backItem.setEnabled(false);
		} else {
			backItem.setEnabled(true);
		}

		// Remove old things
		Control[] oldTabs = sidePanel.getChildren();

		for (int i = 0; i < oldTabs.length; i++) {
			oldTabs[i].dispose();
		}

		oldTabs = contentPanel.getChildren();

		for (int i = 0; i < oldTabs.length; i++) {
			oldTabs[i].dispose();
		}

		statusLabel = new Label(sidePanel, SWT.WRAP);
		statusLabel.setBackground(background);
		GridData statusData = new GridData();

		statusData.horizontalAlignment = GridData.BEGINNING;
		statusData.verticalAlignment = GridData.CENTER;
		statusData.grabExcessVerticalSpace = true;
		statusData.grabExcessHorizontalSpace = true;
		statusLabel.setLayoutData(statusData);
		statusLabel.setText(stn + labels[currentStep]);

		pageContent = new Composite(contentPanel, SWT.NONE);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.CENTER;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		pageContent.setLayoutData(gridData);

		switch (currentStep) {
			case 0 :
				buildInstallStep();

				break;

			case 1 :
				buildConfigPathStep();

				break;

			case 2 :
				buildConfigChoiceStep();

				break;

			case 3 :
				buildJreStep();
				break;

			case 4 :
				buildCommentStep();
				break;

			case 5 :
				buildSummaryStep();
				break;
				
			default :
				break;
		} // switch destination

		// Reset status
		nextItem.setEnabled(nextEnabled);

		// Update visual layout
		sidePanel.layout();
		contentPanel.layout();
	} // onStepChanged

	// ----- Build UI Parts ------ //

	private void buildInstallStep() {
		// see if step not last time 
		nextEnabled = validateLoadPoint();

		gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.marginHeight = 2;
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = 4;
		gridLayout.verticalSpacing = 0;
		pageContent.setLayout(gridLayout);

		buildPathField(ptcDir);

		scanProductFiles(); // collects product files (bin/*.psf)

		Button b2 = new Button(pageContent, SWT.RADIO);
		b2.setText(settingsActionLabels[0]);

		// empty cell keeps both radio buttons in the first column
		Label filler = new Label(pageContent, SWT.NONE);
		Button b3 = new Button(pageContent, SWT.RADIO);
		b3.setText(settingsActionLabels[1]);

		//set to current mode
		b2.setSelection(!removeMode);
		b3.setSelection(removeMode);
		// The mode can be chosen only while the load point is valid. The key and browse handlers
		// keep these buttons in step with Next.
		b2.setEnabled(nextEnabled);
		b3.setEnabled(nextEnabled);

		pathText.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent d) {
			}

			public void keyReleased(KeyEvent d) {
				ptcDir = pathText.getText();
				nextEnabled = validateLoadPoint();
				if (nextEnabled) {
					// Rescanned on each valid path so the product list of the JRE step matches the
					// current load point.
					scanProductFiles();
				}
				nextItem.setEnabled(nextEnabled);
				b2.setEnabled(nextEnabled);
				b3.setEnabled(nextEnabled);
			}
		});

		browseItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				DirectoryDialog dd = new DirectoryDialog(shell, 0);
				dd.setMessage(labels[stepIndex]);
				dd.setFilterPath(findExistingDir(ptcDir));
				String url = dd.open();
				if (url != null) {
					ptcDir = url;
					pathText.setText(ptcDir);
					nextEnabled = validateLoadPoint();
					if (nextEnabled) {
						scanProductFiles();
					}

					nextItem.setEnabled(nextEnabled);
					b2.setEnabled(nextEnabled);
					b3.setEnabled(nextEnabled);
				}
			}
		});

		b2.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				removeMode = false;
				// step sequence for installation
				stepHistory[0] = 0;
				stepHistory[1] = 1;
				stepHistory[2] = 2;
				stepHistory[3] = 3;
				stepHistory[4] = 5;
				stepHistory[5] = 99;
			}
		});

		b3.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Removal skips pages 2 and 3 and goes straight to the delete or comment-out
				// choice. Slot 5 keeps its previous 99, which lies past the sentinel.
				removeMode = true;
				// step sequence for removal
				stepHistory[0] = 0;
				stepHistory[1] = 1;
				stepHistory[2] = 4;
				stepHistory[3] = 5;
				stepHistory[4] = 99;
			}
		});

	} // install step

	private void buildConfigPathStep() {
		// see if step not last time 
		nextEnabled = validateConfigDir();

		gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.marginHeight = 2;
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = 4;
		gridLayout.verticalSpacing = 0;
		pageContent.setLayout(gridLayout);

		buildPathField(helpRoot);

		pathText.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent d) {
			}

			public void keyReleased(KeyEvent d) {
				helpRoot = pathText.getText();
				nextEnabled = validateConfigDir();
				nextItem.setEnabled(nextEnabled);
				if (!removeMode) {
					autoRunButton.setEnabled(nextEnabled);
					manualRunButton.setEnabled(nextEnabled);
				}
			}
		});

		browseItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				DirectoryDialog dd = new DirectoryDialog(shell, 0);
				dd.setMessage(labels[stepIndex]);
				dd.setFilterPath(findExistingDir(helpRoot));
				String url = dd.open();
				if (url != null) {
					helpRoot = url;
					pathText.setText(helpRoot);
					nextEnabled = validateConfigDir();
					nextItem.setEnabled(nextEnabled);
					if (!removeMode) {
						autoRunButton.setEnabled(nextEnabled);
						manualRunButton.setEnabled(nextEnabled);
					}
				}
			}
		});

		if (!removeMode) {
			autoRunButton = new Button(pageContent, SWT.RADIO);
			autoRunButton.setText("Запуск TextTools автоматически");
			// This label only fills the second grid column so the manual radio button starts the
			// next row. It also takes over the statusLabel reference.
			statusLabel = new Label(pageContent, SWT.NONE);
			manualRunButton = new Button(pageContent, SWT.RADIO);
			manualRunButton.setText("Запуск TextTools вручную");
			autoRunButton.setSelection(!runManually);
			manualRunButton.setSelection(runManually);
			autoRunButton.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					runManually = false;
				}
			});
			manualRunButton.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					runManually = true;
				}
			});
		} else {
			statusLabel = new Label(pageContent, SWT.NONE);
			// In removal mode no start options are asked; the label only names the chosen action.
			statusLabel.setText(settingsActionLabels[1]);
		}
	}

	private void buildConfigChoiceStep() {
		// can just go on step forward
		nextEnabled = true;
		nextItem.setEnabled(nextEnabled);

		// one column
		gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginHeight = 2;
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 2;
		pageContent.setLayout(gridLayout);		
		
		final Button bss = new Button(pageContent, SWT.RADIO);
		bss.setText ("Настройка <ProE StartPoint>\\config.pro");
		bss.setSelection (configChoice == SAVE_MODE_PLAIN);
		bss.addListener (SWT.Selection, new Listener() {
			public void handleEvent (final Event event) {
				if (bss.getSelection()) {
					configChoice = SAVE_MODE_PLAIN;
					macrosButton.setSelection(createMacros);
					macrosButton.setEnabled(true);
				} 
			}
		});
		
		final Button bt = new Button(pageContent, SWT.RADIO);
		bt.setText ("Настройка <ProE LoadPoint>\\text\\config.pro");
		bt.setSelection (configChoice == SAVE_MODE_SECOND);
		bt.addListener (SWT.Selection, new Listener() {
			public void handleEvent (final Event event) {
				if(bt.getSelection()) {
					configChoice = SAVE_MODE_SECOND;
					macrosButton.setSelection(createMacros);
					macrosButton.setEnabled(true);
				}
			}
		});

		final Button bs = new Button(pageContent, SWT.RADIO);
		bs.setText ("Настройка <ProE LoadPoint>\\text\\config.sup");
		bs.setSelection (configChoice == SAVE_MODE_THIRD);
		bs.addListener (SWT.Selection, new Listener() {
			public void handleEvent (final Event event) {
				if(bs.getSelection()) {
					configChoice = SAVE_MODE_THIRD;
					// The box is cleared and disabled for config.sup, but createMacros itself is
					// left alone, so picking another file restores the earlier choice.
					macrosButton.setSelection(false);
					macrosButton.setEnabled(false);
				}
			}
		});

        TextToolsApp2.addRowSpacer(pageContent, 1, 1);

		macrosButton = new Button(pageContent, SWT.CHECK);
		macrosButton.setText ("Создать макросы");
		macrosButton.setSelection(createMacros && configChoice != SAVE_MODE_THIRD);
		macrosButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if(macrosButton.getSelection()) 
					createMacros = true;
				else
					createMacros = false;
			}
		});
	}

	private void buildJreStep() {
		// enabled once a product is selected
		nextEnabled = false;
		nextItem.setEnabled ( nextEnabled );

		// one column
		gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginHeight = 4;
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 2;
		pageContent.setLayout ( gridLayout );

		Composite c = new Composite ( pageContent, SWT.NONE );
		gridData = new GridData ();
		gridData.horizontalAlignment = GridData.BEGINNING;
		gridData.verticalAlignment = GridData.BEGINNING;
		gridData.grabExcessHorizontalSpace = false;
		gridData.grabExcessVerticalSpace = false;
		c.setLayoutData ( gridData );

		// one column
		gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 4;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 2;
		c.setLayout ( gridLayout );

		useJreButton = new Button (c, SWT.CHECK);
		useJreButton.setText ("Использовать jre из Pro/Engineer");
		useJreButton.setSelection (useProJre);
		useJreButton.addListener (SWT.Selection, new Listener() {
			public void handleEvent (final Event event) {
				if (useJreButton.getSelection())
					useProJre = true;
				else
					useProJre = false;
			}
		});
		// Disabled when no bundled JRE was found. useProJre may still be true then, but
		// writeBatchFile also checks installDir.
		useJreButton.setEnabled(installDir != null);

        TextToolsApp2.addRowSpacer(c, 1, 1);

		// multiple columns
		Composite r = new Composite ( pageContent, SWT.NONE );
		gridData = new GridData ();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.END;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		r.setLayoutData ( gridData );

		rowLayout = new RowLayout ();
		rowLayout.type = SWT.VERTICAL;
		rowLayout.wrap = true;
		rowLayout.pack = false;
		rowLayout.justify = false;
		rowLayout.spacing = 8;
		r.setLayout ( rowLayout );

		Button b = null;
		for (int i = 0; i < productFiles.size (); i++) {
			String bn = (String) productFiles.get (i);
			b = new Button ( r, SWT.RADIO );
			// The button text is the file name without directory and extension, e.g.
			// ...\bin\abc.psf gives "abc". That text becomes cadCmd and is compared with the saved
			// cadCmd to preselect a product.
			bn = bn.substring ( bn.lastIndexOf (TextToolsApp2.SEP) + 1 );
			bn = bn.substring ( 0, bn.lastIndexOf ('.') );
			b.setText ( bn );

			if (bn.equals(cadCmd)) {
				b.setSelection (true);
				nextEnabled = true;
			}

			b.addListener ( SWT.Selection, new Listener() {
				public void handleEvent (final Event event) {
					nextEnabled = true;
					nextItem.setEnabled (nextEnabled);
					
					Button tt = (Button) event.widget;
					cadCmd = tt.getText ();
				}
			});
		}

		// a single product is selected automatically
		if (productFiles.size() == 1) {
			nextEnabled = true;
			nextItem.setEnabled (nextEnabled);
			// With exactly one product, b is that product's button, so it is selected and Next is
			// enabled without a click.
			b.setSelection (true);
			cadCmd = b.getText ();
		}
	}
	
	private void buildCommentStep() {
		// one column
		gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		pageContent.setLayout(gridLayout);

		Button b1 = new Button(pageContent, SWT.RADIO);
		b1.setText("Удалить");

		Button b2 = new Button(pageContent, SWT.RADIO);
		b2.setText("Закомментировать");

		b2.setSelection (commentOut);
		b1.setSelection (!commentOut);

		b2.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				commentOut = true;
			}
		});

		b1.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				commentOut = false;
			}
		});
	} // comment step


	private void buildSummaryStep() {
		// one column
		gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		pageContent.setLayout(gridLayout);
		
		statusLabel = new Label(pageContent, SWT.NONE);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.CENTER;
		gridData.verticalAlignment = GridData.CENTER;
		gridData.grabExcessVerticalSpace = true;
		gridData.grabExcessHorizontalSpace = true;
		statusLabel.setLayoutData(gridData);
		if (removeMode)
			statusLabel.setText (settingsActionLabels[1]);
		else
			statusLabel.setText (settingsActionLabels[0]);
	}
		

	// Utilities

	private String findExistingDir(String path) {
		String np = path;
		File test = new File(path); // start from given root

		// Walks up one path component at a time until something exists, e.g. D:\a\b\c with only
		// D:\a present yields D:\a. With no separator left it falls back to c:\ without checking
		// it.
		while (!test.exists()) {
			int i = np.lastIndexOf(TextToolsApp2.SEP);

			if (i < 0) {
				np = "c:\\";
				break;
			}

			np = np.substring(0, i);
			test = new File(np);
		}

		return np;
	}

	/**
	* Validates the Pro/Engineer load point and locates pro_comm_msg.exe and the bundled JRE
	**/
	private boolean validateLoadPoint() {
		String path = ptcDir;
		if (path.length() == 0) // nothing found - no go
			return false;

		if (path.endsWith(TextToolsApp2.SEP) == false)
			path += TextToolsApp2.SEP;

		// These subpaths are fixed with backslashes regardless of SEP. Only pro_comm_msg.exe is
		// required; a missing javaw.exe only leaves installDir null, which the JRE step and the
		// batch file check.
		commMsgPath = path + "i486_nt\\obj\\pro_comm_msg.exe";
		installDir = path + "i486_nt\\obj\\J2RE14\\bin\\javaw.exe";

		// no pro_comm_msg.exe means no valid installation
		if (!(new File(commMsgPath).exists())) {
			commMsgPath = null;
 			return false;
		}

		if (!(new File(installDir).exists())) {
			installDir = null;
		}

		return true;
	} // validateLoadPoint


	/**
	* build basis for GUI entries for object path asking
	**/
	private void buildPathField(String path) {
		// Selected URL
		pathText = new Text(pageContent, SWT.BORDER);
		pathText.setBackground(background);
		pathText.setText(path);

		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.END;
		gridData.grabExcessVerticalSpace = false;
		gridData.grabExcessHorizontalSpace = true;
		pathText.setLayoutData(gridData);

		// Browse button
		ToolBar tb = new ToolBar(pageContent, SWT.FLAT);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.BEGINNING;
		gridData.verticalAlignment = GridData.BEGINNING;
		gridData.grabExcessVerticalSpace = false;
		gridData.grabExcessHorizontalSpace = false;
		tb.setLayoutData(gridData);
		browseItem = new ToolItem(tb, SWT.PUSH);
		browseItem.setImage(TextToolsApp2.iconCache.getImage("openFolder"));
	} // buildPathField

	/**
	 * Tests the path combination and updates the page validity
	 * if a config.pro  or config.sup is found then OK
	 */
	private boolean validateConfigDir() {
		String path = helpRoot;
		configFile = "";
		File homeDir = new File(path);

		// If the location doesn't exist, we're already in trouble
		if (!homeDir.exists()) {
			return false;
		}

		if (!path.endsWith(TextToolsApp2.SEP)) {
			path += TextToolsApp2.SEP;
		}

		String fn = path + "config.pro";
		if (!(new File(fn).exists())) {
			fn = path + "config.sup";
			if (!(new File(fn).exists())) {
				return false;
			}
		}
		// On success helpRoot keeps the added trailing separator. config.pro is preferred when
		// both files exist, and configFile stays empty on any failure.
		helpRoot = path;
		configFile = fn;

		return true;
	} // validateConfigDir


	/**
	* collects Pro/ENGINEER product files (*.psf) from the bin directory
	**/
	private void scanProductFiles() {
		String path = ptcDir + TextToolsApp2.SEP + "bin";

		ArrayList pa = new ArrayList();
		String prod = "";

		// Cleared first so a rescan after a path change drops the products of the previous load
		// point.
		productFiles.clear();

		File bif = new File(path);
		if (bif.isDirectory()) {
			String[] ps = bif.list();
			if (ps.length != 0) {
				for (int i = 0; i < ps.length; i++) {
					if (ps[i].endsWith(".psf")) {
						pa.add(path + TextToolsApp2.SEP + ps[i]);
					}
				}
			}
		}

		for (int i = 0; i < pa.size(); i++) {
			prod = (String) pa.get(i);
			prod = TextToolsApp2.readFileText(prod);
			int ie = prod.indexOf("PRODUCT=Pro/ENGINEER");
			// Only files with the product marker past their first character qualify. The sort
			// keeps the radio buttons in a stable order.
			if (ie > 0) {
				productFiles.add(pa.get(i));
			}
		}

		Collections.sort(productFiles);
	} // scanProductFiles
} // SetupWizardPage
