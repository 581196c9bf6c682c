package org.sybero.webwind.lang;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP request to send: url, method ("GET", otherwise a form POST), the encoding of its
 * parameters, and its parameters and headers in the order they were added.
 */
public class Request {
	private final String url;
	private final String method;
	private final String encoding;
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private final Map<String, String> headers = new LinkedHashMap<String, String>();

	public Request(String url, String method, String encoding) {
		this.url = url;
		this.method = method;
		this.encoding = encoding;
	}

	public String getUrl() {
		return url;
	}

	public String getMethod() {
		return method;
	}

	public String getEncoding() {
		return encoding;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void addParam(String name, String value) {
		params.put(name, value);
	}

	public Map<String, String> getAllHeaders() {
		return headers;
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}
}
