package com.dravilix.ttools.d.textformat;

import com.dravilix.ttools.engine.TemplateEngine;
import com.dravilix.ttools.ui.ModelTab;

import org.eclipse.swt.custom.CTabFolder;

/**
 * Model tab whose image is looked up under the name "document".
 */
public class DocumentView extends ModelTab
{
	public DocumentView(CTabFolder folder, TemplateEngine engine)
	{
		super(folder, engine);
		setImageName("document");
	}
}
