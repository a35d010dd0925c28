package com.zenriro.sfcti.android.sf;

import java.util.Map;

public class SalesforceClient$Request {
	final String method;
	final String path;
	final byte[] body;
	final Map<String, String> headers;

	public SalesforceClient$Request(String method, String path, byte[] body, Map<String, String> headers) {
		this.method = method;
		this.path = path;
		this.body = body;
		this.headers = headers;
	}

	@Override
	public String toString() {
		return String.format("SalesforceClient.Request %s %s %s %s", method, path, body == null ? "null" : new String(body), headers);
	}

}
