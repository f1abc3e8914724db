package com.dravilix.ttools;

/**
 * Keeps ChangeListeners and sends them coded ToolEvents.
 */
public interface ToolListener {

	public void addChangeListener(ChangeListener arg);

	public void removeChangeListener(ChangeListener arg);

	public void removeAllChangeListeners();

	public void onEvent(ToolEvent event);
}
