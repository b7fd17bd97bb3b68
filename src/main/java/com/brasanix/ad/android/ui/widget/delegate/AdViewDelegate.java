/*
 * Lets whoever holds an ad view free its pictures without knowing whether it is a MultiTypeView or
 * a BigPicTypeView.
 */
package com.brasanix.ad.android.ui.widget.delegate;

/**
 * An ad content view that holds pictures and can let go of them.
 */
public interface AdViewDelegate {

	public void freeMemery();
}
