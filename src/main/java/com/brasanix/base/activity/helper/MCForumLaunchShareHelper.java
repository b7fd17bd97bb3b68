/*
 * Copies a share model's fields into intent extras and starts MCShareAppActivity from the model's
 * own context. The map of parameters is flattened into one URL-encoded query string, with null
 * when there are none.
 */
package com.brasanix.base.activity.helper;

import android.content.Context;
import android.content.Intent;

import com.brasanix.android.model.MCShareModel;
import com.brasanix.share.android.activity.MCShareAppActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Opens the share screen for a share model. The screen reads every value as a String, the share
 * type too; the app key and the SMS link come from the manifest's meta-data there.
 */
public class MCForumLaunchShareHelper {

	public static void share(MCShareModel shareModel) {
		// This context starts the activity and no FLAG_ACTIVITY_NEW_TASK is added, so it must be
		// able to start activities itself.
		Context context = shareModel.getContext();
		Intent intent = new Intent(context, MCShareAppActivity.class);
		// A type of 2 travels as "2".
		intent.putExtra("shareType", String.valueOf(shareModel.getType()));
		intent.putExtra("shareContent", shareModel.getContent());
		intent.putExtra("sharePic", shareModel.getPicUrl());
		intent.putExtra("shareImageFilePath", shareModel.getImageFilePath());
		intent.putExtra("linkUrl", shareModel.getLinkUrl());
		intent.putExtra("downloadUrl", shareModel.getDownloadUrl());
		intent.putExtra("shareUrl", getShareUrl(shareModel.getParams()));
		context.startActivity(intent);
	}

	/**
	 * The parameters for the share server as one query string, e.g. "topicId=12&shareFrom=php";
	 * null when there are none.
	 */
	private static String getShareUrl(HashMap<String, String> params) {
		if (params == null || params.isEmpty()) {
			return null;
		}
		StringBuilder shareUrl = new StringBuilder();
		// Pairs come in the map's iteration order, which a HashMap does not fix.
		for (Iterator<Map.Entry<String, String>> it = params.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, String> entry = it.next();
			// The separator goes before every pair but the first.
			if (shareUrl.length() > 0) {
				shareUrl.append("&");
			}
			// Key "title" with value "a b&c" becomes "title=a+b%26c".
			shareUrl.append(encode(entry.getKey())).append("=").append(encode(entry.getValue()));
		}
		return shareUrl.toString();
	}

	private static String encode(String value) {
		if (value == null) {
			// A null key or value becomes empty, so a null value for "shareFrom" gives
			// "shareFrom=".
			return "";
		}
		try {
			// Every Java platform must support UTF-8, so the fallback below returns the raw value
			// only if that ever fails.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
