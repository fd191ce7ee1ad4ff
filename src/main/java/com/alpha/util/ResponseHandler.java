/*
 * A pluggable conversion of reply text; DefaultResponseHandler passes it through unchanged.
 */
package com.alpha.util;

/**
 * Turns the text of a reply into the object handed to the listener.
 */
public interface ResponseHandler {
	public Object handleResponse(String response);
}
