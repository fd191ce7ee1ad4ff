/*
 * Base class for the request classes. It holds the base URI, taken from a system property or a
 * default, and the GSServerTalker obtained from getInstance(). Subclasses build their endpoint
 * URLs by overriding setBaseUri.
 */
package com.lanvara.poseidon.api;

import com.alpha.net.GSServerTalker;

public abstract class PCBaseAPI {
	// The system property poseidon.baseUri points the app at another backend, e.g. a local one.
	protected String mBaseUri = System.getProperty("poseidon.baseUri", "http://203.0.113.10:8280/example/webservices");
	
	protected GSServerTalker mServerTalker;
	
	public PCBaseAPI() {
		mServerTalker = GSServerTalker.getInstance();
		// A subclass override of setBaseUri runs here, before the subclass's own field
		// initializers. The subclass URL fields therefore work only because they have no
		// initializers that would overwrite what this call sets.
		setBaseUri(mBaseUri);
	}
	
	public void setBaseUri(String baseUri) {
		mBaseUri = baseUri;
	}
}
