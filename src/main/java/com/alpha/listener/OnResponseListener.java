package com.alpha.listener;

import java.util.Map;

/**
 * Receives the reply of a GSServerTalker request on the main thread.
 */
public interface OnResponseListener {
	/**
	 * response is the handled reply, or null when the request failed.
	 */
	public void onResponse(Object response, String taskId, Map<String, Object> userData);

	/**
	 * A reply is dropped unless this returns true when it arrives.
	 */
	public boolean isListenerAvailable();
}
