/*
 * Holds the process-wide default ResponseHandler and HttpBodyParser. GSHttpManager copies both
 * into each new instance at construction, so replacing one here affects only managers created
 * afterwards.
 */
package com.alpha.net;

import com.alpha.util.DefaultHttpBodyParser;
import com.alpha.util.DefaultResponseHandler;
import com.alpha.util.HttpBodyParser;
import com.alpha.util.ResponseHandler;

public class GSHttpManagerSetting {
	private ResponseHandler responseHandler = new DefaultResponseHandler();
	private HttpBodyParser httpBodyParser = new DefaultHttpBodyParser();

	public ResponseHandler getResponseHandler() {
		return responseHandler;
	}

	public void setResponseHandler(ResponseHandler responseHandler) {
		this.responseHandler = responseHandler;
	}

	public HttpBodyParser getHttpBodyParser() {
		return httpBodyParser;
	}

	public void setHttpBodyParser(HttpBodyParser httpBodyParser) {
		this.httpBodyParser = httpBodyParser;
	}

}
