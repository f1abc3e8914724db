/*
 * Declares a listener callback, changed, that receives one ToolEvent.
 */
package com.dravilix.ttools;

import java.util.EventListener;

public interface ChangeListener extends EventListener {

  public void changed(ToolEvent event);
}
