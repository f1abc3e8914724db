// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcDetail.SymbolDefAttachment): the attachment point of a symbol definition.
package com.ptc.pfc.pfcDetail;

public class SymbolDefAttachment {
}
