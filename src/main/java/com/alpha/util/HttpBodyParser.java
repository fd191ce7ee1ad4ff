/*
 * A pluggable POST encoding; the returned HttpEntity carries both the bytes and their content
 * type.
 */
package com.alpha.util;

import com.alpha.net.GSHttpParams;

import java.io.IOException;

import org.apache.http.HttpEntity;

/**
 * Turns request params into the body of a POST.
 */
public interface HttpBodyParser {
	public HttpEntity parse(GSHttpParams httpParams) throws IOException;
}
