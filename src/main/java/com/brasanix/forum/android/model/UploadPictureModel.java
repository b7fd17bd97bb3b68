package com.brasanix.forum.android.model;

/**
 * A picture picked for a post: where it lies on the device, and after the upload the path and
 * attachment id the server gave it.
 */
public class UploadPictureModel extends BaseModel {

	private static final long serialVersionUID = -1436246768486307781L;

	/** folder of the picture on the device */
	private String folderPath;

	/** file name with its leading /, so folderPath + name is the file */
	private String name;

	/** address of the uploaded picture */
	private String picPath;

	/** attachment id the server gave it */
	private int aid;

	public String getFolderPath() {
		return folderPath;
	}

	public void setFolderPath(String folderPath) {
		this.folderPath = folderPath;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public int getAid() {
		return aid;
	}

	public void setAid(int aid) {
		this.aid = aid;
	}

}
