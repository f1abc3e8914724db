// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcDetail.DetailSymbolInstInstructions): the instructions of a symbol instance.
package com.ptc.pfc.pfcDetail;

import com.ptc.cipjava.jxthrowable;

/**
 * Holds the symbol definition, variable texts and attachments of a symbol instance, and its
 * setters store values without checks. copy gives a new text list with the same entries but shares
 * the leaders and definition attachment objects.
 */
public class DetailSymbolInstInstructions extends DetailCreateInstructions {
	private final DetailSymbolDefItem symbolDef;
	private DetailVariantTexts textValues;
	private DetailLeaders instAttachment;
	private SymbolDefAttachmentType attachOnDefType = SymbolDefAttachmentType.SYMDEFATTACH_FREE;
	private SymbolDefAttachment defAttachment;

	DetailSymbolInstInstructions(DetailSymbolDefItem symbolDef) {
		this.symbolDef = symbolDef;
	}

	public DetailSymbolInstInstructions copy() {
		DetailSymbolInstInstructions result = new DetailSymbolInstInstructions(symbolDef);
		if (textValues != null) {
			result.textValues = new DetailVariantTexts();
			result.textValues.items().addAll(textValues.items());
		}
		result.instAttachment = instAttachment;
		result.attachOnDefType = attachOnDefType;
		result.defAttachment = defAttachment;
		return result;
	}

	public DetailSymbolDefItem GetSymbolDef() throws jxthrowable {
		return symbolDef;
	}

	public DetailVariantTexts GetTextValues() throws jxthrowable {
		return textValues;
	}

	public void SetTextValues(DetailVariantTexts textValues) throws jxthrowable {
		this.textValues = textValues;
	}

	public DetailLeaders GetInstAttachment() throws jxthrowable {
		return instAttachment;
	}

	public void SetInstAttachment(DetailLeaders instAttachment) throws jxthrowable {
		this.instAttachment = instAttachment;
	}

	public SymbolDefAttachmentType GetAttachOnDefType() throws jxthrowable {
		return attachOnDefType;
	}

	public void SetAttachOnDefType(SymbolDefAttachmentType attachOnDefType) throws jxthrowable {
		this.attachOnDefType = attachOnDefType;
	}

	public SymbolDefAttachment GetDefAttachment() throws jxthrowable {
		return defAttachment;
	}

	public void SetDefAttachment(SymbolDefAttachment defAttachment) throws jxthrowable {
		this.defAttachment = defAttachment;
	}
}
