package com.dravilix.ttools;

/**
 * Callbacks for request, response, completion and coded ToolEvent notifications.
 */
public interface ToolListener {

	public void onRequest(ChangeListener arg);

	public void onResponse(ChangeListener arg);

	public void onComplete();

	public void onEvent(ToolEvent event);
}
