/*
 * Sends every form POST and multipart upload the services make, and turns each reply into JSON
 * that callers can test the same way. A call builds its map with params, sends it through doPost,
 * doPostUrl or upload, then hands the text to toJson. toJson turns a missing reply, or one that is
 * not JSON, into an object with rs 0, so isOk, getErrorCode and fill never meet null.
 */
package com.brasanix.forum.android.service.impl;

import android.content.Context;

import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The one way the services reach the server: a form POST (or a multipart upload) to
 * base + path, where base is the string resource mc_discuz_base_request_url. The signed-in
 * user's accessToken and the forum key go with every request.
 */
public class RequestHelper {

	/** errcode of a reply that never came (no connection) */
	public static final String CONNECTION_FAIL = "mc_forum_connection_fail";

	/** errcode of a reply that came but is not JSON; the screens show their JSON error for it */
	public static final String JSON_ERROR = "-1";

	/**
	 * Milliseconds, set separately for connecting and for reading, so a silent server fails the
	 * call instead of hanging it.
	 */
	private static final int TIMEOUT = 20000;

	public static String getBaseUrl(Context context) {
		return MCResource.getInstance(context).getString("mc_discuz_base_request_url");
	}

	/** A new parameter map holding what every request carries. */
	public static Map<String, String> params(Context context) {
		SharedPreferencesDB db = SharedPreferencesDB.getInstance(context);
		Map<String, String> params = new HashMap<String, String>();
		// The map is new on each call, so one request's added keys never reach another request.
		params.put("accessToken", db.getAccessToken());
		params.put("forumKey", db.getForumKey());
		return params;
	}

	/** POSTs the form; the reply's text, or null when the server could not be reached. */
	public static String doPost(Context context, String path, Map<String, String> params) {
		return doPostUrl(getBaseUrl(context) + path, params);
	}

	/** POSTs the form to a full address (the hosts that have their own base URL resource). */
	public static String doPostUrl(String url, Map<String, String> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			// Pairs follow HashMap order, not insertion order, and each key and value is
			// URL-encoded with null sent as empty: name "a b" gives name=a+b.
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
			// open already set doOutput and POST; the Content-Type must be set before
			// getOutputStream starts the request.
			conn = open(url);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			return read(conn);
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** POSTs the form and one file as multipart; the reply's text, or null on failure. */
	public static String upload(Context context, String path, Map<String, String> params,
			String fileField, File file) {
		// The time keeps the boundary unlikely to occur in the values or the file bytes; every
		// part opens with "--" plus the boundary, and the body ends with "--" boundary "--".
		String boundary = "----mcForum" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			conn = open(getBaseUrl(context) + path);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			for (Map.Entry<String, String> e : params.entrySet()) {
				out.writeBytes("--" + boundary + "\r\n");
				out.writeBytes("Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n");
				// Written as UTF-8 bytes because writeBytes keeps only the low byte of each char.
				out.write((e.getValue() == null ? "" : e.getValue()).getBytes("UTF-8"));
				out.writeBytes("\r\n");
			}
			out.writeBytes("--" + boundary + "\r\n");
			// Encoded through getBytes for the same reason, so a non-ASCII file name keeps its
			// UTF-8 bytes.
			out.write(("Content-Disposition: form-data; name=\"" + fileField + "\"; filename=\""
					+ file.getName() + "\"\r\n").getBytes("UTF-8"));
			out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			out.writeBytes("\r\n--" + boundary + "--\r\n");
			out.close();
			return read(conn);
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** The reply as JSON; a missing reply gives rs 0 with CONNECTION_FAIL, one not JSON JSON_ERROR. */
	public static JSONObject post(Context context, String path, Map<String, String> params) {
		return toJson(doPost(context, path, params));
	}

	/** The reply of a full address as JSON, as post does. */
	public static JSONObject postUrl(String url, Map<String, String> params) {
		return toJson(doPostUrl(url, params));
	}

	public static JSONObject postFile(Context context, String path, Map<String, String> params,
			String fileField, File file) {
		return toJson(upload(context, path, params, fileField, file));
	}

	public static JSONObject toJson(String reply) {
		// Null gives CONNECTION_FAIL; text that fails to parse, such as an HTML error page, gives
		// JSON_ERROR, i.e. {"rs":0,"errcode":"-1"}.
		String errcode = CONNECTION_FAIL;
		if (reply != null) {
			try {
				return new JSONObject(reply);
			} catch (JSONException e) {
				errcode = JSON_ERROR;
			}
		}
		JSONObject failed = new JSONObject();
		try {
			failed.put("rs", 0);
			failed.put("errcode", errcode);
		} catch (JSONException e) {
			// cannot happen with these keys
		}
		return failed;
	}

	public static boolean isOk(JSONObject reply) {
		// Only rs 1 is success; a missing rs reads as 0.
		return reply.optInt("rs", 0) == 1;
	}

	/** The reply's error code, null when it succeeded. */
	public static String getErrorCode(JSONObject reply) {
		// A failure without errcode falls back to CONNECTION_FAIL, so a failed reply never yields
		// null here.
		return isOk(reply) ? null : reply.optString("errcode", CONNECTION_FAIL);
	}

	/** Copies rs, the error code and the paging fields of the reply onto the model. */
	public static <T extends BaseModel> T fill(JSONObject reply, T model) {
		// Missing fields default to 0; the model's error code is null exactly when rs is 1, and
		// callers test that.
		model.setRs(reply.optInt("rs", 0));
		model.setErrorCode(getErrorCode(reply));
		model.setHasNext(reply.optInt("has_next", 0));
		model.setTotalNum(reply.optInt("total_num", 0));
		return model;
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		return conn;
	}

	private static String read(HttpURLConnection conn) throws IOException {
		// From status 400 up the error stream is read, so the server's error body still reaches
		// toJson; a null stream counts as no reply.
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		// Decoding after the whole body is buffered keeps a UTF-8 char split across two reads
		// intact.
		return out.toString("UTF-8");
	}
}
