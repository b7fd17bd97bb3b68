/*
 * Receives the positive and negative button clicks of a wheel, each with the clicked view.
 */
package com.brasanix.base.activity.delegate;

import android.view.View;

/**
 * 滚轮接口
 * 
 */
public interface WheelDelegate {

    public void positiveClickListener(View view);

    public void negativeClickListener(View view);
}
