/*
 * Builds the face table once per process from named resources and serves it in two forms. The
 * private constructor walks FACES in order and keeps the faces whose string and drawable both
 * exist. As it goes, it fills one flat map for rendering and a list of pages for the panel.
 * getFaceConstant hands out the single instance, and setStrToFace uses the flat map to replace
 * every tag in a text with an image span sized to the view's line height.
 */
package com.brasanix.base.activity.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The face table. A face is a tag in the text (the value of its string resource, e.g. "[haha]")
 * drawn as its drawable. The face panel shows the faces in pages of PAGE_SIZE, each page a
 * LinkedHashMap from tag to drawable id in table order.
 */
public class MCFaceUtil {

	/** String resource of the tag, drawable resource of the image. */
	private static final String[][] FACES = {
		{"mc_forum_face_haha", "mc_forum_face6"},
		{"mc_forum_face_hehe", "mc_forum_face7"},
		{"mc_forum_face_xixi", "mc_forum_face17"},
		{"mc_forum_face_titter", "mc_forum_face25"},
		{"mc_forum_face_shy", "mc_forum_face100"},
		{"mc_forum_face_cry", "mc_forum_face120"},
		{"mc_forum_face_tear", "mc_forum_face121"},
		{"mc_forum_face_sweat", "mc_forum_face198"},
		{"mc_forum_face_surprise", "mc_forum_face201"},
		{"mc_forum_face_confused", "mc_forum_face218"},
		{"mc_forum_face_crazy", "mc_forum_face219"},
		{"mc_forum_face_fury", "mc_forum_face233"},
		{"mc_forum_face_faint", "mc_forum_face234"},
		{"mc_forum_face_sleep", "mc_forum_face238"},
		{"mc_forum_face_asleep", "mc_forum_face239"},
		{"mc_forum_face_sick", "mc_forum_face242"},
		{"mc_forum_face_spit", "mc_forum_face247"},
		{"mc_forum_face_kiss", "mc_forum_face252"},
		{"mc_forum_face_love", "mc_forum_face253"},
		{"mc_forum_face_good", "mc_forum_face254"},
		{"mc_forum_face_ok", "mc_forum_face255"},
		{"mc_forum_face_clap", "mc_forum_face258"},
		{"mc_forum_face_bye", "mc_forum_face259"},
		{"mc_forum_face_thanks", "mc_forum_face261"},
		{"mc_forum_face_grimace", "mc_forum_face268"},
		{"mc_forum_face_disdain", "mc_forum_face277"},
		{"mc_forum_face_arrogance", "mc_forum_face279"},
		{"mc_forum_face_white_eye", "mc_forum_face280"}
	};

	/** Faces on one page of the panel: three rows of seven. */
	private static final int PAGE_SIZE = 21;

	/**
	 * Built lazily by getFaceConstant and kept for the life of the process.
	 */
	private static MCFaceUtil faceUtil;

	/** Every face, tag to drawable id, in table order. */
	private LinkedHashMap<String, Integer> faceMap = new LinkedHashMap<String, Integer>();
	/**
	 * Each page holds up to PAGE_SIZE entries; only the last page may be shorter.
	 */
	private List<LinkedHashMap> faceList = new ArrayList<LinkedHashMap>();

	/**
	 * A face whose string or drawable is not in the app is left out.
	 */
	private MCFaceUtil(Context context) {
		MCResource resource = MCResource.getInstance(context);
		LinkedHashMap<String, Integer> page = null;
		for (int i = 0; i < FACES.length; i++) {
			int drawableId = resource.getDrawableId(FACES[i][1]);
			// A lookup returning 0 means the resource is absent; such a face is left out of both
			// the flat map and the pages.
			if (resource.getStringId(FACES[i][0]) == 0 || drawableId == 0) {
				continue;
			}
			// The tag is the string's value, not its resource name; two faces with the same value
			// share one key, and the later drawable wins.
			String tag = resource.getString(FACES[i][0]);
			faceMap.put(tag, drawableId);
			// A new page starts with the first face and after every 21st, so all 28 faces give
			// pages of 21 and 7.
			if (page == null || page.size() == PAGE_SIZE) {
				page = new LinkedHashMap<String, Integer>();
				faceList.add(page);
			}
			page.put(tag, drawableId);
		}
	}

	/**
	 * The first caller's context decides which resources are read; later contexts are ignored.
	 */
	public static synchronized MCFaceUtil getFaceConstant(Context context) {
		if (faceUtil == null) {
			faceUtil = new MCFaceUtil(context);
		}
		return faceUtil;
	}

	/** The pages of the face panel. */
	public List<LinkedHashMap> getFaceList() {
		// The list itself is returned, so a caller's changes reach every later caller.
		return faceList;
	}

	/**
	 * Sets the text on the view with every face tag in it drawn as its image, one line high.
	 */
	public static void setStrToFace(TextView textView, String str, Context context) {
		// A null text shows as empty.
		SpannableStringBuilder spannable = new SpannableStringBuilder(str == null ? "" : str);
		// The search runs on a plain copy; spans never change the characters, so the positions
		// found here stay valid.
		String text = spannable.toString();
		// Faces are drawn as squares one text line high.
		int size = textView.getLineHeight();
		for (Map.Entry<String, Integer> face : getFaceConstant(context).faceMap.entrySet()) {
			String tag = face.getKey();
			int start = text.indexOf(tag);
			while (start >= 0) {
				// A fresh drawable is fetched for each occurrence, because each one gets its own
				// bounds.
				Drawable drawable = context.getResources().getDrawable(face.getValue());
				drawable.setBounds(0, 0, size, size);
				spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), start,
						start + tag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The search resumes after the matched tag, so "[haha][haha]" gives spans at 0 and
				// 6.
				start = text.indexOf(tag, start + tag.length());
			}
		}
		textView.setText(spannable);
	}
}
