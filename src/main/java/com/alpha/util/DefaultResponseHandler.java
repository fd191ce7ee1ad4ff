/*
 * The identity ResponseHandler: the listener gets the reply text unparsed.
 */
package com.alpha.util;

/**
 * Hands the reply text on as it is.
 */
public class DefaultResponseHandler implements ResponseHandler {

	@Override
	public Object handleResponse(String response) {
		return response;
	}

}
