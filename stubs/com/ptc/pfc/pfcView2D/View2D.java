// Stand-in for the CAD system's Java API (com.ptc.pfc.pfcView2D.View2D): a drawing view.
package com.ptc.pfc.pfcView2D;

public class View2D {
}
