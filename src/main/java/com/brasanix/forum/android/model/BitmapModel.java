/*
 * Plain serializable width and height pair. Both start at 0, and nothing here checks that they are
 * positive.
 */
package com.brasanix.forum.android.model;

import java.io.Serializable;

/**
 * The size, in pixels, at which an image is shown.
 */
public class BitmapModel implements Serializable {

	private static final long serialVersionUID = -5127365095420987351L;

	private int width;

	private int height;

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
