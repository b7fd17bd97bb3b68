/*
 * Colours part of a text view's text with a colour resource named at run time.
 */
package com.brasanix.base.activity.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class MCColorUtil {

	/**
	 * Sets the text on the view with the characters from start (inclusive) to end (exclusive) in
	 * the colour resource of that name.
	 */
	public static void setTextViewPart(Context context, TextView textView, String text, int start,
			int end, String colorName) {
		// The colour is found by name through MCResource; an unknown name gives id 0, for which
		// getColor throws Resources.NotFoundException.
		int color = context.getResources().getColor(MCResource.getInstance(context).getColorId(colorName));
		SpannableString spannable = new SpannableString(text);
		// setSpan throws when start or end lies outside the text or end is before start.
		spannable.setSpan(new ForegroundColorSpan(color), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(spannable);
	}
}
