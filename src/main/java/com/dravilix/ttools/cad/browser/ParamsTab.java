/*
 * Shows a CAD engine's root element in a browser panel on a new tab, named after the root element
 * and its file name. Each change the browser reports refreshes its tree and is passed on as an
 * event with code 17. The folder stays hidden until the view is attached to the engine.
 */
package com.dravilix.ttools.cad.browser;

import com.dravilix.ttools.ChangeListener;
import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.ToolEvent;
import com.dravilix.ttools.catalog.CadElement;
import com.dravilix.ttools.catalog.IdGenerator;
import com.dravilix.ttools.engine.CadEngine;
import com.dravilix.ttools.engine.EngineBase;
import com.dravilix.ttools.ui.BaseTab;

import org.eclipse.swt.custom.CTabFolder;

public class ParamsTab extends BaseTab {
	CadEngine host;
	public BrowserPanel editor;
	
	public ParamsTab(CTabFolder tabFolder, CadEngine document) {
		super(tabFolder);
		host = document;
		tabFolder.setVisible(false);
		// отображаю элементы на вкладке
		CadElement root = document.cad;
		String name = root.name;
		String extraName = root.extraName;
		// отрезаем часть имени до разделителя для отображения на вкладке
		name = name.substring(0, name.indexOf(IdGenerator.separator));
		host.model.setName(name);
		// The file name is cut at the first dot, so "a.b.c" becomes "a"; with no dot it is kept
		// whole.
		int dot = extraName.indexOf(".");
		host.model.fileName =
		dot < 0 ? extraName : extraName.substring(0, dot);
		editor = new BrowserPanel(content, host);
		editor.addChangeListener(new ChangeListener() {
			public void changed(ToolEvent toolEvent) {
				TreeView treeView = editor.host;
				handleSourceEvent(treeView, toolEvent);
			}
		});
		tabItem.setImage(TextToolsApp2.getImageFor(root));
		// связываем вкладку с моделью
		this.host.attachView(this);
		tabFolder.setVisible(true);
	}

	protected void handleSourceEvent(TreeView treeView, ToolEvent toolEvent) {
		host.isModified();
		treeView.refreshTree();
		// The event's source is the engine, not this tab.
		onEvent(new ToolEvent(host, 17));
	}

	public EngineBase getModel() {
		return host;
	}
}
