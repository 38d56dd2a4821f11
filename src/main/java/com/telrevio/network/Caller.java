package com.telrevio.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

/**
 * HTTP calls to the server: a map posted as a form, or sent as the query of a GET.
 */
public class Caller {

	/**
	 * 15 s each for connecting and for reading; a slower server ends in SocketTimeoutException.
	 */
	private static final int TIMEOUT = 15000;

	/** Posts the map (e.g. cmd and data of Utils.getRequestMap) as a form and returns the answer. */
	public static String doPost(String url, Map<String, Object> map) throws ClientProtocolException, IOException {
		HttpURLConnection conn = open(url);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
		// The form is written before the response code is read, and it is always UTF-8.
		OutputStream out = conn.getOutputStream();
		out.write(toQuery(map, "utf-8").getBytes("utf-8"));
		out.close();
		return read(conn, "utf-8");
	}

	/** Posts the key/value pairs as a form. */
	public static String doPost_KeyValue(String url, Map<String, Object> map) throws ClientProtocolException, IOException {
		// Same request as doPost.
		return doPost(url, map);
	}

	/** Sends the map as the query of a GET, encoded in the given charset. */
	public static String sendGetRequestQQsleep(String url, Map<String, Object> map, String encoding) throws ClientProtocolException, IOException {
		String query = toQuery(map, encoding);
		// Joins with & when the URL already has a query, else with ?; an empty or null map leaves
		// the URL unchanged.
		HttpURLConnection conn = open(query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query);
		conn.setRequestMethod("GET");
		return read(conn, encoding);
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static String toQuery(Map<String, Object> map, String encoding) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (map != null) {
			for (Map.Entry<String, Object> e : map.entrySet()) {
				// Pairs follow the map's iteration order.
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), encoding)).append('=');
				// A null value goes as an empty string, e.g. {a=null} gives "a="; other values go
				// as String.valueOf.
				sb.append(URLEncoder.encode(e.getValue() == null ? "" : String.valueOf(e.getValue()), encoding));
			}
		}
		return sb.toString();
	}

	private static String read(HttpURLConnection conn, String encoding) throws IOException {
		try {
			int code = conn.getResponseCode();
			// Any status but 200, other 2xx codes included, throws ClientProtocolException with
			// the code in the message.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new ClientProtocolException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			in.close();
			// The body is decoded in the caller's charset, not the one the response header names.
			return bos.toString(encoding);
		} finally {
			// disconnect runs on every path, including a thrown status error.
			conn.disconnect();
		}
	}
}
