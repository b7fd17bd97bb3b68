/*
 * Gives screens a ready-made shake, a short sideways wobble of one view.
 */
package com.brasanix.base.activity.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

public class MCAnimationUtils {

	/**
	 * Shakes the view sideways a few times; the listener, when given, hears the animation.
	 */
	public static void shakeView(View view, Animation.AnimationListener listener) {
		// Moves up to 10 pixels right; CycleInterpolator(5) makes five back-and-forth swings in
		// the 500 ms, about 100 ms each.
		TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
		shake.setDuration(500);
		shake.setInterpolator(new CycleInterpolator(5));
		if (listener != null) {
			shake.setAnimationListener(listener);
		}
		view.startAnimation(shake);
	}
}
