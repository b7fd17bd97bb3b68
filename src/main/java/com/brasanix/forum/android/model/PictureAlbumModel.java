/*
 * Serializable bean describing one local picture folder for the picker. All fields are
 * independent: size is not counted here, and picturePath is not checked to lie inside path.
 */
package com.brasanix.forum.android.model;

import java.io.Serializable;

/**
 * One folder of local pictures in the picture picker: its path, its name, how many pictures it
 * holds and the path of the picture shown as its cover.
 */
public class PictureAlbumModel implements Serializable {

	private static final long serialVersionUID = -2242157106954146079L;

	/** folder path */
	private String path;

	/** folder name */
	private String name;

	/** number of pictures */
	private int size;

	/** cover picture path */
	private String picturePath;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Starts at 0, so a folder that was never counted reads as empty.
	 */
	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getPicturePath() {
		return picturePath;
	}

	public void setPicturePath(String picturePath) {
		this.picturePath = picturePath;
	}

}
