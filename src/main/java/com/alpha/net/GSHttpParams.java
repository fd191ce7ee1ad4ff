/*
 * Holds one call's params on top of HttpClient's BasicHttpParams and reads them back either one at
 * a time as text or all at once as a name-to-value map, which is the shape a JSON body needs.
 */
package com.alpha.net;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.params.BasicHttpParams;

/**
 * Request params of one call. A null value is not kept, so it is neither sent in a query string
 * nor in a body.
 */
public class GSHttpParams extends BasicHttpParams {

	private static final long serialVersionUID = 2926148390539224163L;

	/**
	 * Returns null for a missing name.
	 */
	public String getStringParameter(String name) {
		// A non-string value, such as a List set for a JSON body, comes back as its toString text.
		Object value = getParameter(name);
		return value == null ? null : String.valueOf(value);
	}

	/**
	 * Every name with its value, e.g. the body of a JSON POST.
	 */
	public Map<String, Object> getDataMap() {
		// LinkedHashMap keeps the order getNames yields, so the fields of a JSON body follow that
		// order.
		Map<String, Object> dataMap = new LinkedHashMap<String, Object>();
		for (String name : getNames()) {
			dataMap.put(name, getParameter(name));
		}
		return dataMap;
	}
}
