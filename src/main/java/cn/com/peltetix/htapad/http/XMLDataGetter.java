package cn.com.peltetix.htapad.http;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import cn.com.peltetix.htapad.bean.BaseReturn;

import okhttp3.HttpUrl;

/**
 * Requests to the player. Every answer is an XML document whose root carries code (0 for success)
 * and message attributes; a network failure or an answer of another form becomes a failed
 * BaseReturn, so callers only test getCode().
 */
public class XMLDataGetter {

	private static final String TAG = "XMLDataGetter";
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 15000;

	public static BaseReturn doGetHttpRequest(String url) {
		return doHttpRequest(url, null, "GET");
	}

	/**
	 * @param body form body such as "xml=&lt;...&gt;", sent when not null
	 * @param method GET, POST or DELETE
	 */
	public static BaseReturn doHttpRequest(String url, String body, String method) {
		String answer;
		try {
			// Escaped as Android's client does (HttpUrl keeps escapes already made); the JDK's sends them raw.
			HttpURLConnection conn = (HttpURLConnection) HttpUrl.get(url).url().openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod(method);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int status = conn.getResponseCode();
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			answer = in == null ? "" : read(in);
			conn.disconnect();
		} catch (Exception e) {
			Log.w(TAG, method + " " + url + " failed: " + e);
			return new BaseReturn(BaseReturn.NETWORK_ERROR, "无法连接服务器");
		}
		return XMLDataParser.getXmlParser().parserReturn(answer);
	}

	static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
