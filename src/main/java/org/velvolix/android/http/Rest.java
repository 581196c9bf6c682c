/*
 * Sends HTTP GET or POST calls described by a Request through the Apache HttpClient and fills a
 * Response with status, headers and body. request calls doRequest up to RETRY_TIME times until a
 * 200 arrives; doRequest uses GET for the method "GET" in any case and POST for anything else. Any
 * thrown failure becomes status 500 with an empty body. Each attempt builds a new client through
 * getDefaultHttpClient and shuts its connection manager down afterwards, so no connections or
 * cookies carry over between calls.
 */
package org.velvolix.android.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.sybero.webwind.lang.Request;
import org.sybero.webwind.lang.Response;

public class Rest {
	public static final String UTF_8 = "UTF-8";
	
	/**
	 * Total attempts, not extra ones: 2 means a first try plus one retry.
	 */
	private final static int RETRY_TIME = 2;
	/**
	 * Milliseconds: 12 seconds to connect and 12 seconds of read inactivity on the socket.
	 */
	private final static int TIMEOUT_CONNECTION = 1000 * 12;
	private final static int TIMEOUT_SOCKET = 1000 * 12;
	/**
	 * Serves both as the socket buffer size and as the copy buffer in input2byte.
	 */
	private final static int BUFFER_SIZE = 4096;
	
	/**
	 * Each call returns a new client with the timeouts above and browser-compatible cookie
	 * handling, so cookies last only as long as that client.
	 */
	public static HttpClient getDefaultHttpClient() {
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParams = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_SOCKET);
		HttpClientParams.setCookiePolicy(httpClient.getParams(), CookiePolicy.BROWSER_COMPATIBILITY);
		httpClient.getParams().setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, BUFFER_SIZE);
		return httpClient;
	}
	
	/**
	 * Appends only parameters with non-empty values, encoding each value in the request's encoding
	 * while keys go in as given; "/search" with {q="a b", x=""} becomes "/search?q=a+b".
	 */
	private static HttpGet getHttpGet(Request request) {
		StringBuilder uri = new StringBuilder(request.getUrl());
		if (request.getParams() != null && request.getParams().size() > 0) {
			if (uri.indexOf("?") == -1) {
				uri.append("?");
			}
			// i counts pairs actually written, so "&" goes only between them even when empty
			// values are skipped.
			int i = 0;
			for (Entry<String, String> ent : request.getParams().entrySet()) {
				if (ent.getValue() != null && ent.getValue().length() > 0) {
					if (i > 0) {
						uri.append("&");
					}
					uri.append(ent.getKey()).append("=").append(encode(ent.getValue(), request.getEncoding()));
					i++;
				}
			}
		}
		HttpGet httpGet = new HttpGet(uri.toString());
		httpGet.addHeader("Connection", "Keep-Alive");
		// Request headers are added after the Keep-Alive one, so a header named Connection becomes
		// a second value rather than a replacement.
		if (request.getAllHeaders() != null && request.getAllHeaders().size() > 0) {
			for (Entry<String, String> ent : request.getAllHeaders().entrySet()) {
				httpGet.addHeader(ent.getKey(), ent.getValue());
			}
		}
		return httpGet;
	}
	
	/**
	 * Builds a POST whose parameters go in a UrlEncodedFormEntity body.
	 */
	private static HttpPost getHttpPost(Request request) throws UnsupportedEncodingException {
		HttpPost post = new HttpPost(request.getUrl());
		post.addHeader("Connection", "Keep-Alive");
		post.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, request.getEncoding());
		if (request.getAllHeaders() != null && request.getAllHeaders().size() > 0) {
			for (Entry<String, String> ent : request.getAllHeaders().entrySet()) {
				post.addHeader(ent.getKey(), ent.getValue());
			}
		}
		// Unlike GET, null and empty values are sent too; a null map yields an empty form body.
		Map<String, String> params = request.getParams();
		int params_size = params == null ? 0 : params.size();
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		if (params_size > 0) {
			for (Entry<String, String> ent : params.entrySet()) {
				nvps.add(new BasicNameValuePair(ent.getKey(), ent.getValue()));
			}
		}
		// An unknown encoding throws UnsupportedEncodingException here, which doRequest turns into
		// status 500.
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps, request.getEncoding());
		post.setEntity(entity);
		return post;
	}
	
	/**
	 * On an unknown encoding the value is returned unencoded.
	 */
	private static String encode(String val, String encoding) {
		try {
			val = URLEncoder.encode(val, encoding);
		} catch (UnsupportedEncodingException e) {
			// ignore it
		}
		return val;
	}
	
	/**
	 * Body and headers are copied only on 200; any other status leaves result null with just the
	 * status code set.
	 */
	private static byte[] http_get(Request request, Response resp) throws HttpException, IOException {
		byte[] result = null;
		HttpClient httpClient = null;
		try {
			httpClient = Rest.getDefaultHttpClient();
			httpClient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, request.getEncoding());
			HttpGet httpGet = Rest.getHttpGet(request);
			HttpResponse response = httpClient.execute(httpGet);
			resp.setHttpStatusCode(response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity resEntity = response.getEntity();
				if (resEntity != null) {
					result = input2byte(resEntity.getContent());
				}
				Header[] headers = response.getAllHeaders();
				if (headers != null && headers.length > 0) {
					for (Header header : headers) {
						resp.addHeader(header.getName(), header.getValue());
					}
				}
			}
		} finally {
			if (httpClient != null) {
				// Runs even when execute or reading throws; the body has already been read fully
				// into memory by then.
				httpClient.getConnectionManager().shutdown();
			}
		}
		return result;
	}
	
	/**
	 * Same flow as http_get but with a form body; a non-200 reply returns null, which doRequest
	 * stores as the body.
	 */
	private static byte[] http_post(Request request, Response resp) throws IOException {
		byte[] result = null;
		HttpClient httpClient = null;
		try {
			httpClient = Rest.getDefaultHttpClient();
			httpClient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, request.getEncoding());
			HttpPost post = Rest.getHttpPost(request);
			HttpResponse response = httpClient.execute(post);
			resp.setHttpStatusCode(response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity resEntity = response.getEntity();
				if (resEntity != null) {
					result = input2byte(resEntity.getContent());
				}
				Header[] headers = response.getAllHeaders();
				if (headers != null && headers.length > 0) {
					for (Header header : headers) {
						resp.addHeader(header.getName(), header.getValue());
					}
				}
			}
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return result;
	}
	
	private static final byte[] input2byte(InputStream inStream) throws IOException {
		ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
		byte[] buff = new byte[BUFFER_SIZE];
		int rc = 0;
		// Reads at most BUFFER_SIZE / 4 = 1024 bytes per call into the 4096-byte buffer, stopping
		// at end of stream (-1) and also on a zero-byte read.
		while ((rc = inStream.read(buff, 0, BUFFER_SIZE / 4)) > 0) {
			swapStream.write(buff, 0, rc);
		}
		return swapStream.toByteArray();
	}
	
	/**
	 * Returns the last attempt's response, so two 404 replies mean two identical requests and a
	 * 404 result; a 500 built from a thrown failure is retried the same way.
	 */
	public static final Response request(Request request) {
		/**
		 * For failed retry
		 */
		Response response = null;
		for (int i = 0; i < Rest.RETRY_TIME; ++i) {
			response = doRequest(request);
			///判断是否请求失败
			if (response.getHttpStatusCode() == HttpStatus.SC_OK) {
				break;
			}
		}
		return response;
	}
	
	private static final Response doRequest(Request request) {
		// A fresh Response per attempt keeps headers from a failed attempt out of the next one.
		Response response = new Response();
		byte[] body = null;
		try {
			if ("GET".equalsIgnoreCase(request.getMethod())) {
				body = http_get(request, response);
			} else {
				body = http_post(request, response);
			}
			// The server's status is kept; a thrown exception gives status 500 and an empty body.
			// request retries any status but 200.
			response.setBody(body);
		} catch (Throwable e) {
			// Only the message is printed; the stack trace is dropped.
			System.err.println(e.getMessage());
			response.setHttpStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			response.setBody(new byte[0]);
		}
		return response;
	}
}
