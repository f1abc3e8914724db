// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcDetail.SymbolDefAttachment): the attachment point of a symbol definition.
package com.ptc.pfc.pfcDetail;

public class SymbolDefAttachment {
	private final SymbolDefAttachmentType type;

	public SymbolDefAttachment(SymbolDefAttachmentType type) {
		this.type = type;
	}

	public SymbolDefAttachmentType type() {
		return type;
	}
}
