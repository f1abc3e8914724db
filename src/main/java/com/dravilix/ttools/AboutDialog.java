/*
 * Builds and opens a modal window that shows this machine's network adapter addresses next to
 * fields read from a license file. The constructor runs the steps in a fixed order. First
 * loadLicense fills the license fields through parseLicense, then readHostId runs ipconfig and
 * collects the addresses, and only after that does createContents copy those fields into labels.
 * The white background color is shared by almost every widget and is freed when the shell is
 * disposed, which the toolbar button triggers. Fields not found in the license keep the
 * placeholder "-".
 */
package com.dravilix.ttools;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class AboutDialog {

	/**
	 * Top-level modal window holding every widget; disposing it closes the dialog and releases
	 * background.
	 */
	private final Shell shell;
	
	/**
	 * Adapter addresses collected from ipconfig output, one per line joined with CRLF, then
	 * trimmed; becomes "-" when nothing matched. This is distinct from hostIdValue, which comes
	 * from the license file.
	 */
	private String hostId = "";
	
	/**
	 * Shared by the widgets below and released by the dispose listener in the constructor, so it
	 * must not be used after the shell is gone.
	 */
	Color background = new Color(null, 255, 255, 255);

	/**
	 * Keys compared case-sensitively with the first word of each license line in parseLicense.
	 */
	private static final String hostIdKey = "HostID";
	private static final String qtyKey = "Qty";
	private static final String versionKey = "Version";
	private static final String customerKey = "Customer";
	private static final String customerNumberKey = "CustomerNumber";
	
	/**
	 * Shown unchanged when the license file is missing or lacks the matching key.
	 */
	private String hostIdValue = "-";
	private String licenseType = "-";
	private String version = "-";
	private String customer = "-";
	private String customerNumber = "-";

	/**
	 * Создание диалога.
	 */
	public AboutDialog(Shell parent) {
		shell = new Shell(SWT.APPLICATION_MODAL | SWT.TITLE | SWT.CLOSE);
		// Colors hold native resources, so the shared background is disposed together with the
		// shell, whether it is closed from the title bar or the toolbar button.
		shell.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				background.dispose();
			}
		});
		shell.setText("О программе");
		shell.setLayout(new FillLayout());
		shell.setImage(TextToolsApp2.iconCache.getImage("logo16"));

		// Both reads must finish before createContents, because each label takes its text from the
		// fields at creation time and is not updated afterwards.
		loadLicense();
		
		readHostId();
		
		createContents();

		shell.pack();

		//position to screen center
		Display display = shell.getDisplay();
		// Example: display bounds 1920x1080 and packed size 400x300 give location (760, 390); pack
		// must run first so the size is final.
		Rectangle rect = display.getBounds();
		Point size = shell.getSize();
		int w = size.x;
		int h = size.y;
		shell.setLocation(rect.width / 2 - w / 2, rect.height / 2 - h / 2);
		
		shell.open();
	}
	
	/**
	 * Чтение HostId.
	 */
	private void readHostId() {
		String result = "";

		Runtime runtime = Runtime.getRuntime();

		Process p = null;
		BufferedReader inStringbuffer = null;
		try {
			// Runs the Windows ipconfig tool; if exec throws IOException it is swallowed, hostId
			// stays empty and later becomes "-".
			p = runtime.exec(new String("ipconfig.exe /all"));
	
			InputStream inputstream = p.getInputStream();
			inStringbuffer = new BufferedReader(new InputStreamReader(inputstream));
			String s;
			while ((s = inStringbuffer.readLine()) != null) {
				// Selects lines holding five dashes separated by two characters each, the shape of
				// a physical address such as 00-1A-2B-3C-4D-5E.
				if (s.matches(".*-..-..-..-..-.*")) {
					// The address starts two characters before the first dash. For "Physical
					// Address. . . : 00-1A-2B-3C-4D-5E" this takes the substring
					// "00-1A-2B-3C-4D-5E" up to the end of the line.
					int pos = s.indexOf("-") - 2;
					int len = s.length();
					hostId += s.substring(pos, len);
	
					// Each address goes on its own line so the label shows one per row; the
					// trailing CRLF is removed by the trim below.
					hostId += "\r\n";
				}
			}
		}
		catch(IOException e) {
		}
		finally {
			// Runs even after a failure, so the reader and the process pipes are closed and the
			// child process is destroyed in every case.
			if(inStringbuffer != null) {
				try {
					inStringbuffer.close();
				} catch(IOException e) {
				}
			}
			if(p != null) {
				try {
					p.getOutputStream().close();
					p.getErrorStream().close();
				} catch(IOException e) {
				}
				p.destroy();
			}
		}
		
		hostId = hostId.trim();
		
		// An empty result means no line matched or the command failed; the placeholder keeps the
		// label from being blank.
		if(hostId.length() == 0)
			hostId = "-";
	}	

	/**
	 * Загрузка и парсинг файла лицензии.
	 */
	private void loadLicense() {
		// The current directory is tried first, then texttoolsHome; if neither file exists,
		// parsing is skipped and every license field stays "-".
		String licenseFilePath =			
			TextToolsApp2.currentDirPath() + new String(TextToolsApp2.INSTANCE.licenseFile);
		
		if(!new File(licenseFilePath).exists())
			licenseFilePath = TextToolsApp2.texttoolsHome + new String(TextToolsApp2.INSTANCE.licenseFile);
		
		if(!new File(licenseFilePath).exists())
			return;
	
		ArrayList listLines = TextToolsApp2.readLinesFromFile(licenseFilePath);
	
		parseLicense(listLines);
	}
	
	/**
	 * Разбор строк лицензии.
	 */
	public boolean parseLicense(ArrayList listLines) {
		// Lines are processed in order, so a key that appears twice keeps its last value; unknown
		// keys are ignored, and the method returns true whatever the content.
		int size = listLines.size();
		for(int i = 0; i < size; i++) {
			String line = (String)listLines.get(i);
	
			line = line.trim();
	
			// Tabs become spaces after trimming, so a tab between key and value still splits at
			// the indexOf below.
			line = line.replace('\t', ' ');
	
			if(line.length() == 0)
				continue;
			
			// комментарий - пропускаем
			if(line.charAt(0) == '!')
				continue;	
	
			String key = "";
			String value = "";
		
			// The key runs up to the first space; a line with no space leaves key empty, so it
			// matches none of the known keys. Example: "Version   2.0" gives key "Version" and
			// value "2.0".
			int nKeySize = line.indexOf(" ");
	        if(nKeySize > 0) {
	        	key = line.substring(0, nKeySize);
	    		value = line.substring(nKeySize).trim();
	        }
	
			if(key.equals(versionKey))
				version = value;
			else if(key.equals(qtyKey)) {
				// Only the last character of the Qty value decides the type shown: "5L" becomes
				// Commercial, "1T" becomes Test, and anything else becomes "-".
				licenseType = value;

				if(licenseType.endsWith("L"))
					licenseType = "Commercial";
				else if(licenseType.endsWith("T"))
					licenseType = "Test";
				else
					licenseType = "-";
			} else if(key.equals(customerKey))
				customer = value;
			else if(key.equals(customerNumberKey))
				customerNumber = value;
			else if(key.equals(hostIdKey))
				hostIdValue = value;
		}
	
		return true;
	}

	/**
	 * Создание контента диалога.
	 */
	private void createContents() {
		// The outer grid has two columns, with the logo group on the left and the right group
		// holding the info table. Later children that span both columns fill full-width rows below
		// them.
		Composite composite = new Composite(shell, SWT.NONE);
		composite.setBackground(background);
		GridLayout compositeLayout = new GridLayout();
		compositeLayout.numColumns=2;
		compositeLayout.marginHeight=0;
		compositeLayout.marginWidth=0;
		compositeLayout.horizontalSpacing=0;
		compositeLayout.verticalSpacing=2;
		composite.setLayout(compositeLayout);

		Composite logoGroup = new Composite(composite, SWT.NONE);
		logoGroup.setBackground(background);
		GridData logoGroupLayout = new GridData();
		logoGroupLayout.horizontalAlignment=GridData.CENTER;
		logoGroupLayout.verticalAlignment=GridData.BEGINNING;
		logoGroupLayout.grabExcessHorizontalSpace = false;
		logoGroupLayout.grabExcessVerticalSpace = false;
		logoGroup.setLayoutData(logoGroupLayout);

		GridLayout logoGroupGridLayout = new GridLayout();
		logoGroupGridLayout.numColumns=1;
		logoGroupGridLayout.marginHeight=0;
		logoGroupGridLayout.marginWidth=0;
		logoGroupGridLayout.horizontalSpacing=0;
		logoGroupGridLayout.verticalSpacing=0;
		logoGroup.setLayout(logoGroupGridLayout);

		Composite rightGroup = new Composite(composite, SWT.NONE);
		rightGroup.setBackground(background);
		GridData rigthGroupLayout = new GridData();
		rigthGroupLayout.horizontalSpan=1;
		rigthGroupLayout.horizontalAlignment=GridData.CENTER;
		rigthGroupLayout.verticalAlignment=GridData.BEGINNING;
		rigthGroupLayout.grabExcessHorizontalSpace = true;
		rigthGroupLayout.grabExcessVerticalSpace = true;
		rightGroup.setLayoutData(rigthGroupLayout);

		GridLayout rightGridLayout = new GridLayout();
		rightGridLayout.numColumns=1;
		rightGridLayout.marginHeight=0;
		rightGridLayout.marginWidth=0;
		rightGridLayout.horizontalSpacing=0;
		rightGridLayout.verticalSpacing=0;
		rightGroup.setLayout(rightGridLayout);		

		Composite infoGroup = new Composite(rightGroup, SWT.NONE);
		infoGroup.setBackground(background);
		GridData infoGroupLayout = new GridData();
		infoGroupLayout.horizontalSpan=1;
		infoGroupLayout.horizontalAlignment=GridData.BEGINNING;
		infoGroupLayout.verticalAlignment=GridData.BEGINNING;
		infoGroupLayout.grabExcessHorizontalSpace = true;
		infoGroupLayout.grabExcessVerticalSpace = true;
		infoGroup.setLayoutData(infoGroupLayout);

		// With two columns, the children created below pair up row by row as caption and value, so
		// their creation order decides the layout.
		GridLayout infoGridLayout = new GridLayout();
		infoGridLayout.numColumns=2;
		infoGridLayout.marginHeight=4;
		infoGridLayout.marginWidth=4;
		infoGridLayout.horizontalSpacing=4;
		infoGridLayout.verticalSpacing=2;
		infoGroup.setLayout(infoGridLayout);

		CLabel logoLabel = new CLabel(logoGroup, SWT.NONE);
		logoLabel.setBackground(background);
		logoLabel.setImage(TextToolsApp2.iconCache.getImage("logo"));
		GridData imageLayout = new GridData();
		imageLayout.horizontalAlignment=GridData.BEGINNING;
		imageLayout.verticalAlignment=GridData.BEGINNING;
		imageLayout.grabExcessHorizontalSpace = false;
		imageLayout.grabExcessVerticalSpace = false;
		logoLabel.setLayoutData(imageLayout);

		CLabel eclipseImage = new CLabel(logoGroup, SWT.NONE);
		eclipseImage.setBackground(background);
		eclipseImage.setImage(TextToolsApp2.iconCache.getImage("eclipse"));
		GridData eclipseImageLayout = new GridData();
		eclipseImageLayout.horizontalAlignment=GridData.BEGINNING;
		eclipseImageLayout.verticalAlignment=GridData.BEGINNING;
		eclipseImageLayout.grabExcessHorizontalSpace = false;
		eclipseImageLayout.grabExcessVerticalSpace = false;
		eclipseImage.setLayoutData(eclipseImageLayout);

		Label versionLabel = new Label(infoGroup, SWT.NONE);
		versionLabel.setBackground(background);
		versionLabel.setText("Ides TextTools v1.1.0");
		GridData versionLabelLayout = new GridData();
		// Spans both columns so the caption and value pairing starts fresh on the next row.
		versionLabelLayout.horizontalSpan=2;
		versionLabelLayout.horizontalAlignment=GridData.CENTER;
		versionLabelLayout.verticalAlignment=GridData.CENTER;
		versionLabelLayout.grabExcessHorizontalSpace = true;
		versionLabelLayout.grabExcessVerticalSpace = false;
		versionLabel.setLayoutData(versionLabelLayout);
		
		TextToolsApp2.addRowSpacer(infoGroup, 2, 1);

		Label hostIdLabel = new Label(infoGroup, SWT.NONE);
		hostIdLabel.setBackground(background);
		hostIdLabel.setText("PC HostID");
		GridData hostIdLabelLayout = new GridData();
		hostIdLabelLayout.horizontalAlignment=GridData.BEGINNING;
		hostIdLabelLayout.verticalAlignment=GridData.BEGINNING;
		hostIdLabel.setLayoutData(hostIdLabelLayout);
		Label pcHostIdValue = new Label(infoGroup, SWT.NONE);
		pcHostIdValue.setBackground(background);
		// Shows the addresses from readHostId, which may run over several lines.
		pcHostIdValue.setText(hostId);

		TextToolsApp2.addRowSpacer(infoGroup, 2, 1);

		Label licenseLabel = new Label(infoGroup, SWT.NONE);
		licenseLabel.setBackground(background);
		licenseLabel.setText("Лицензия");

		// Empty filler that occupies the value cell, so the section caption sits alone and the
		// following pairs stay aligned.
		Label licenseEmpty = new Label(infoGroup, SWT.NONE);
		licenseEmpty.setBackground(background);
		licenseEmpty.setText("");

		// Inside this method, hostIdKey, versionKey and customerKey are local labels that hide the
		// static key constants of the same names.
		Label hostIdKey = new Label(infoGroup, SWT.NONE);
		hostIdKey.setBackground(background);
		hostIdKey.setText("HostID");
		Label hostIdVal = new Label(infoGroup, SWT.NONE);
		hostIdVal.setBackground(background);
		// HostID value from the license file, shown separately from the address list read from
		// ipconfig above.
		hostIdVal.setText(hostIdValue);

		Label licenseTypeLabel = new Label(infoGroup, SWT.NONE);
		licenseTypeLabel.setBackground(background);
		licenseTypeLabel.setText("Тип");
		Label licenseTypeVal = new Label(infoGroup, SWT.NONE);
		licenseTypeVal.setBackground(background);
		licenseTypeVal.setText(licenseType);
		
		Label customerNumberLabel = new Label(infoGroup, SWT.NONE);
		customerNumberLabel.setBackground(background);
		customerNumberLabel.setText("Номер");
		Label customerNumberVal = new Label(infoGroup, SWT.NONE);
		customerNumberVal.setBackground(background);
		customerNumberVal.setText(customerNumber);

		Label versionKey = new Label(infoGroup, SWT.NONE);
		versionKey.setBackground(background);
		versionKey.setText("Версия");
		Label versionVal = new Label(infoGroup, SWT.NONE);
		versionVal.setBackground(background);
		versionVal.setText(version);

		Label customerKey = new Label(infoGroup, SWT.NONE);
		customerKey.setBackground(background);
		customerKey.setText("Владелец");
		Label customerVal = new Label(infoGroup, SWT.NONE);
		customerVal.setBackground(background);
		customerVal.setText(customer);

		TextToolsApp2.addRowSpacer(composite, 2, 1);
		
		// Spans both outer columns, and the embedded newlines split the text into several lines.
		Label copyrightLabel = new Label(composite, SWT.NONE);
		copyrightLabel.setBackground(background);
		String copyright = "";
		copyright += "Eclipse and Built on Eclipse are trademarks of\n";
		copyright += "Eclipse Foundation, Inc.\n";
		copyright += "iText Library - Copyright (C) 1999-2005 by Bruno\n";
		copyright += "Lowagie and Paulo Soares. All Rights Reserved.";
		copyrightLabel.setText(copyright);
		GridData copyrightLabelLayout = new GridData();
		copyrightLabelLayout.horizontalSpan=2;
		copyrightLabelLayout.horizontalAlignment=GridData.CENTER;
		copyrightLabelLayout.verticalAlignment=GridData.BEGINNING;
		copyrightLabelLayout.grabExcessHorizontalSpace = false;
		copyrightLabelLayout.grabExcessVerticalSpace = false;
		copyrightLabel.setLayoutData(copyrightLabelLayout);
		
		TextToolsApp2.addRowSpacer(composite, 2, 1);

		// No background is set here, so the panel around the toolbar keeps the default color.
		Composite buttonPanel = new Composite(composite, SWT.NONE);
		GridData buttonPanelLayout = new GridData();
		buttonPanelLayout.horizontalSpan=2;
		buttonPanelLayout.horizontalAlignment=GridData.CENTER;
		buttonPanelLayout.verticalAlignment=GridData.BEGINNING;
		buttonPanelLayout.grabExcessHorizontalSpace = false;
		buttonPanelLayout.grabExcessVerticalSpace = false;
		buttonPanel.setLayoutData(buttonPanelLayout);

		GridLayout gridLayout22 = new GridLayout();
		gridLayout22.numColumns=1;
		gridLayout22.marginHeight=0;
		gridLayout22.marginWidth=0;
		gridLayout22.horizontalSpacing=4;
		gridLayout22.verticalSpacing=0;
		buttonPanel.setLayout(gridLayout22);

		ToolBar toolBar = new ToolBar(buttonPanel, SWT.FLAT | SWT.HORIZONTAL);
		toolBar.setBackground(background);
		GridData toolBarLayout = new GridData();
		toolBarLayout.horizontalAlignment=GridData.BEGINNING;
		toolBarLayout.verticalAlignment=GridData.BEGINNING;
		toolBarLayout.grabExcessVerticalSpace = false;
		toolBarLayout.grabExcessHorizontalSpace = false;
		toolBar.setLayoutData(toolBarLayout);

		ToolItem applyItem = new ToolItem(toolBar, SWT.PUSH);
		applyItem.setImage(TextToolsApp2.iconCache.getImage("apply"));
		// Disposing the shell closes the dialog and fires the Dispose listener that frees
		// background.
		applyItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				shell.dispose();				
			}
		});			
	}
}
