// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcModel.ModelDescriptor): the descriptor of a model.
package com.ptc.pfc.pfcModel;

/** Names a model by its file name, e.g. "frame.asm". */
public class ModelDescriptor {
	private final String fileName;

	public ModelDescriptor(String fileName) {
		this.fileName = fileName.toLowerCase();
	}

	public String fileName() {
		return fileName;
	}
}
