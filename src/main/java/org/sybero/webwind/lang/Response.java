package org.sybero.webwind.lang;

import java.util.Map;
import java.util.TreeMap;

/**
 * The answer to a Request: HTTP status, body bytes and headers (names matched without case, as
 * HTTP does).
 */
public class Response {
	private int httpStatusCode;
	private byte[] body;
	private final Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	public int getHttpStatusCode() {
		return httpStatusCode;
	}

	public void setHttpStatusCode(int httpStatusCode) {
		this.httpStatusCode = httpStatusCode;
	}

	public byte[] getBody() {
		return body;
	}

	public void setBody(byte[] body) {
		this.body = body;
	}

	public Map<String, String> getAllHeaders() {
		return headers;
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}
}
