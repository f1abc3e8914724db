// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcDetail.SymbolDefAttachmentType): where a symbol instance takes its leader.
package com.ptc.pfc.pfcDetail;

public enum SymbolDefAttachmentType {
	SYMDEFATTACH_FREE,
	SYMDEFATTACH_LEFT_LEADER,
	SYMDEFATTACH_RIGHT_LEADER
}
