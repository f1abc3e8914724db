// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcSession.Session): the CAD session.
package com.ptc.pfc.pfcSession;

import com.ptc.cipjava.jxthrowable;
import com.ptc.cipjava.stringseq;
import com.ptc.pfc.pfcAssembly.ComponentPath;
import com.ptc.pfc.pfcBase.Point3D;
import com.ptc.pfc.pfcCommand.UICommand;
import com.ptc.pfc.pfcCommand.UICommandActionListener;
import com.ptc.pfc.pfcDisplay.GraphicsMode;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModel.ModelDescriptor;
import com.ptc.pfc.pfcModelItem.ModelItem;
import com.ptc.pfc.pfcSelect.Selection;
import com.ptc.pfc.pfcSelect.SelectionOptions;
import com.ptc.pfc.pfcSelect.Selections;
import com.ptc.pfc.pfcSolid.Solid;
import com.ptc.pfc.pfcFamily.FamilyTableRow;
import com.ptc.pfc.pfcView2D.View2D;
import com.ptc.pfc.pfcWindow.Window;
import com.ptc.pfc.pfcWindow.Windows;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * The in-memory CAD session: its models, windows, program arguments, menu commands, scripted picks
 * and mouse events. SessionFile fills it from a text file.
 */
public class Session {
	private final ArrayList<Model> models = new ArrayList<Model>();
	private final ArrayList<String> arguments = new ArrayList<String>();
	private final ArrayList<Window> windows = new ArrayList<Window>();
	private Window currentWindow = null;
	private final ArrayList<String> menus = new ArrayList<String>();
	private final LinkedHashMap<String, UICommand> commands = new LinkedHashMap<String, UICommand>();
	private final LinkedList<Object[]> picks = new LinkedList<Object[]>();
	private final LinkedList<MouseStatus> mouseEvents = new LinkedList<MouseStatus>();
	private final LinkedList<String> queued = new LinkedList<String>();
	private Point3D mousePosition = new Point3D(0, 0, 0);
	private GraphicsMode graphicsMode = GraphicsMode.DRAW_GRAPHICS_DEFAULT;

	/** The model of the current window; null when no window is current. */
	public Model GetCurrentModel() throws jxthrowable {
		return (currentWindow == null) ? null : currentWindow.model();
	}

	/** null when the session holds no such model. */
	public Model GetModelFromDescr(ModelDescriptor descr) throws jxthrowable {
		return findModel(descr.fileName());
	}

	public Model RetrieveModel(ModelDescriptor descr) throws jxthrowable {
		Model result = findModel(descr.fileName());
		if (result == null) {
			throw new jxthrowable("no model " + descr.fileName());
		}
		return result;
	}

	public Windows ListWindows() throws jxthrowable {
		Windows result = Windows.create();
		result.items().addAll(windows);
		return result;
	}

	public Window GetModelWindow(Model model) throws jxthrowable {
		for (Window window : windows) {
			if (window.model() == model) {
				return window;
			}
		}
		return null;
	}

	public Window CreateModelWindow(Model model) throws jxthrowable {
		Window window = new Window(this, model);
		windows.add(window);
		return window;
	}

	public void SetCurrentWindow(Window window) throws jxthrowable {
		if (!windows.contains(window)) {
			throw new jxthrowable("window is closed");
		}
		currentWindow = window;
	}

	/**
	 * Takes the next scripted pick; null when none is left (the user aborted). The mouse then
	 * stands at the picked point, and its next events move to the placement point and press the
	 * pick's button there.
	 */
	public Selections Select(SelectionOptions options, Selections initial) throws jxthrowable {
		Object[] pick = picks.poll();
		if (pick == null) {
			return null;
		}
		Point3D to = (Point3D) pick[3];
		mousePosition = (Point3D) pick[2];
		mouseEvents.clear();
		mouseEvents.add(new MouseStatus(to, null));
		mouseEvents.add(new MouseStatus(to, (MouseButton) pick[4]));
		Selections result = Selections.create();
		result.append(new Selection((ModelItem) pick[1], (ComponentPath) pick[0], new View2D()));
		return result;
	}

	/**
	 * With false: where the mouse stands now, no button. With true: waits for the next mouse
	 * event; when none is scripted, the middle button is pressed where the mouse stands.
	 */
	public MouseStatus UIGetCurrentMouseStatus(boolean nextEvent) throws jxthrowable {
		if (!nextEvent) {
			return new MouseStatus(mousePosition, null);
		}
		MouseStatus status = mouseEvents.poll();
		if (status == null) {
			status = new MouseStatus(mousePosition, MouseButton.MOUSE_BTN_MIDDLE);
		}
		mousePosition = status.GetPosition();
		return status;
	}

	public GraphicsMode GetCurrentGraphicsMode() throws jxthrowable {
		return graphicsMode;
	}

	public void SetCurrentGraphicsMode(GraphicsMode mode) throws jxthrowable {
		graphicsMode = mode;
	}

	public void SetPenPosition(Point3D position) throws jxthrowable {
	}

	public void DrawLine(Point3D to) throws jxthrowable {
	}

	public void RunMacro(String macro) throws jxthrowable {
	}

	public void UIAddMenu(String name, String neighbor, String file, String parent) throws jxthrowable {
		if (menus.contains(name)) {
			throw new jxthrowable("menu " + name + " exists");
		}
		menus.add(name);
	}

	public UICommand UICreateCommand(String name, UICommandActionListener action) throws jxthrowable {
		if (commands.containsKey(name)) {
			throw new jxthrowable("command " + name + " exists");
		}
		UICommand command = new UICommand(action);
		commands.put(name, command);
		return command;
	}

	public void UIAddButton(UICommand command, String menu, String neighbor, String label, String help, String file)
			throws jxthrowable {
		if (!menus.contains(menu)) {
			throw new jxthrowable("no menu " + menu);
		}
	}

	public void UIClearMessage() throws jxthrowable {
	}

	/** Shows the message key with its arguments: it is printed. */
	public void UIDisplayMessage(String file, String key, stringseq args) throws jxthrowable {
		StringBuilder text = new StringBuilder(key);
		for (int i = 0; args != null && i < args.getarraysize(); i++) {
			text.append(' ').append(args.get(i));
		}
		System.out.println("[CAD] " + text);
	}

	/** The stand-in's own access, for the file loader and the host. */
	public void addModel(Model model) {
		models.add(model);
	}

	/** A model by file name; a name that is no model of the session may name a family table instance. */
	public Model findModel(String fileName) throws jxthrowable {
		String name = fileName.toLowerCase();
		for (Model model : models) {
			if (model.GetFileName().equals(name)) {
				return model;
			}
		}
		int dot = name.indexOf('.');
		if (dot <= 0) {
			return null;
		}
		for (Model model : models) {
			if (model instanceof Solid && model.GetFileName().endsWith(name.substring(dot))) {
				FamilyTableRow row = ((Solid) model).findRow(name.substring(0, dot));
				if (row != null) {
					return row.CreateInstance();
				}
			}
		}
		return null;
	}

	public List<String> arguments() {
		return arguments;
	}

	public void closeWindow(Window window) {
		windows.remove(window);
		if (currentWindow == window) {
			currentWindow = null;
		}
	}

	public void addPick(ComponentPath path, ModelItem item, Point3D at, Point3D to, MouseButton button) {
		picks.add(new Object[] { path, item, at, to, button });
	}

	/** Commands (or "exit") that AsyncConnection.EventProcess runs one by one. */
	public void queue(String command) {
		queued.add(command);
	}

	public String nextQueued() {
		return queued.poll();
	}

	/** Clicks a registered command: its action runs on the calling thread. */
	public void runCommand(String name) {
		UICommand command = commands.get(name);
		if (command == null) {
			throw new IllegalArgumentException("no command " + name + "; registered: " + commands.keySet());
		}
		command.action().OnCommand();
	}
}
