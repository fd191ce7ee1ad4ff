/*
 * Turns every name from GSHttpParams.getNames into a form field, reads each value with
 * getStringParameter, and wraps the pairs in a URL-encoded form entity for an HTTP request body.
 */
package com.alpha.util;

import com.alpha.net.GSHttpParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * Parse http request params
 */
public class DefaultHttpBodyParser implements HttpBodyParser {

	@Override
	public HttpEntity parse(GSHttpParams httpParams) throws UnsupportedEncodingException {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		Set<String> names = httpParams.getNames();
		for(String name: names) {
			String value = httpParams.getStringParameter(name);
			nvps.add(new BasicNameValuePair(name, value));
		}
		
		// An empty name set gives an empty body; the declared UnsupportedEncodingException comes
		// from this constructor.
		return new UrlEncodedFormEntity(nvps);
	}

}
