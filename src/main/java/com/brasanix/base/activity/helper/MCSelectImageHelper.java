/*
 * Keeps image selection and upload state in one eagerly created shared instance, so several
 * screens can read and change the same collections. Each collection getter creates an empty
 * collection on first use, so callers get a mutable object rather than null, even after a setter
 * was passed null. The getters return the stored objects themselves, so a change made through one
 * is seen by every other user. isUploaded starts false, and currentActivityName reads as an empty
 * string until it is set.
 */
package com.brasanix.base.activity.helper;

import com.brasanix.forum.android.model.PictureAlbumModel;
import com.brasanix.forum.android.model.UploadPictureModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MCSelectImageHelper {

    private static MCSelectImageHelper helper = new MCSelectImageHelper();

    private Map<String, UploadPictureModel>        selectedMap;
    private List<PictureAlbumModel>                pictureAlbumList;
    private Map<String, List<UploadPictureModel>>  uploadPictureMap;
    private List<UploadPictureModel>               uploadList;
    private String                                 currentActivityName;
    private List<UploadPictureModel>               uploadReplyTotalList;
    private List<UploadPictureModel>               uploadPublishTotalList;

    private boolean                                isUploaded = false;

    /**
     * The constructor is public, so separate instances can exist beside the shared one. Only the
     * shared instance is returned to callers of getInstance.
     */
    public MCSelectImageHelper() {
    }

    public static MCSelectImageHelper getInstance() {
        return helper;
    }

    public Map<String, UploadPictureModel> getSelectedMap() {
        if (selectedMap == null) {
            // When a key is put again, it keeps its first position and only its value is replaced.
            selectedMap = new LinkedHashMap<String, UploadPictureModel>();//有序
        }
        return selectedMap;
    }

    public void setSelectedMap(Map<String, UploadPictureModel> selectedMap) {
        this.selectedMap = selectedMap;
    }

    public List<PictureAlbumModel> getPictureAlbumList() {
        if (pictureAlbumList == null) {
            pictureAlbumList = new ArrayList<PictureAlbumModel>();
        }
        return pictureAlbumList;
    }

    public void setPictureAlbumList(List<PictureAlbumModel> pictureAlbumList) {
        this.pictureAlbumList = pictureAlbumList;
    }

    public Map<String, List<UploadPictureModel>> getUploadPictureMap() {
        if (uploadPictureMap == null) {
            uploadPictureMap = new HashMap<String, List<UploadPictureModel>>();
        }
        return uploadPictureMap;
    }

    public void setUploadPictureMap(Map<String, List<UploadPictureModel>> uploadPictureMap) {
        this.uploadPictureMap = uploadPictureMap;
    }

    public List<UploadPictureModel> getUploadList() {
        if (uploadList == null) {
            uploadList = new ArrayList<UploadPictureModel>();
        }
        return uploadList;
    }

    public void setUploadList(List<UploadPictureModel> uploadList) {
        this.uploadList = uploadList;
    }

    public boolean isUploaded() {
        return isUploaded;
    }

    public void setUploaded(boolean isUploaded) {
        this.isUploaded = isUploaded;
    }

    /**
     * The two total lists have no setters; they can only be changed through the list that their
     * getter returns.
     */
    public List<UploadPictureModel> getUploadPublishTotalList() {
        if (uploadPublishTotalList == null) {
            uploadPublishTotalList = new ArrayList<UploadPictureModel>();
        }
        return uploadPublishTotalList;
    }

    public List<UploadPictureModel> getUploadReplyTotalList() {
        if (uploadReplyTotalList == null) {
            uploadReplyTotalList = new ArrayList<UploadPictureModel>();
        }
        return uploadReplyTotalList;
    }

    public String getCurrentActivityName() {
        if (currentActivityName == null) {
            currentActivityName = "";
        }
        return currentActivityName;
    }

    public void setCurrentActivityName(String currentActivityName) {
        this.currentActivityName = currentActivityName;
    }

}
