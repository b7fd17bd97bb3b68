/*
 * One RotateAnimation, built once per view in init, serves every call to show.
 */
package com.brasanix.base.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.brasanix.base.activity.utils.MCResource;

/**
 * Loading spinner: the image "mc_forum_loading1" turning round its centre. show() makes it
 * visible and starts turning, stop() only stops the turning, hide() stops it and removes it.
 */
public class MCProgressBar extends ImageView {
    private Animation rotateAnimation;

    public MCProgressBar(Context context) {
        super(context);
        init();
    }

    public MCProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // An image given in the layout is kept; otherwise the default loading image is used.
        if (getDrawable() == null) {
            setImageResource(MCResource.getInstance(getContext()).getDrawableId("mc_forum_loading1"));
        }
        // Pivot at half the width and half the height, so the image turns in place: one full turn
        // per second at constant speed, repeating until cleared.
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
        // Clearing first restarts the turn from 0 degrees when show is called while already
        // spinning.
        clearAnimation();
        startAnimation(rotateAnimation);
    }

    public void stop() {
        // Leaves visibility as it is, so the image stays on screen without turning.
        clearAnimation();
    }

    public void hide() {
        clearAnimation();
        // GONE also frees the spinner's space in the layout, unlike INVISIBLE.
        setVisibility(View.GONE);
    }
}
