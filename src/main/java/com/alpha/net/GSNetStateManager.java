/*
 * Reads the current HTTP proxy from the JVM system properties and wraps it in an HttpHost for
 * requests to route through.
 */
package com.alpha.net;

import org.apache.http.HttpHost;

/**
 * Network state that requests depend on.
 */
public class GSNetStateManager {

	/**
	 * The proxy of the current network, as the system hands it to Java in http.proxyHost and
	 * http.proxyPort, or null when there is none.
	 */
	public static HttpHost getAPN() {
		String host = System.getProperty("http.proxyHost");
		if (host == null || host.length() == 0) {
			return null;
		}
		String port = System.getProperty("http.proxyPort");
		// A blank port falls back to 80, so a set host with no port gives host:80; a port that is
		// not a number makes parseInt throw NumberFormatException.
		return new HttpHost(host, (port == null || port.length() == 0) ? 80 : Integer.parseInt(port));
	}
}
