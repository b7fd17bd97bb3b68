/*
 * Lets a subclass get an image from the camera or gallery, optionally crop it, and then react
 * through doSomethingAfterSelectedPhoto with the result held in path. initData builds fixed temp
 * file paths under the base storage location and creates their directories; it replaces the base
 * initData, so the intent's moduleModel is not read. cameraPhotoListener and localPhotoListener
 * clear old temp files and launch the picker, and onActivityResult routes the result by request
 * code. The subclass sets uploadType to UPLOAD_ICON to have the image sent to CropImageActivity
 * before the callback.
 */
package com.brasanix.base.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.forum.android.util.MCLibIOUtil;

import java.io.File;

public abstract class BasePhotoActivity extends BaseFragmentActivity implements MCConstant{

  protected long boardId;
  protected File cameraFile;
  protected File compressFile;
  protected File selectedFile;
  protected File zoomFile;
  protected String fileDirPath;
  protected String compressPath;
  protected String cameraPath;
  protected String selectedPath;
  protected String zoomPath;
  
  protected String path = null;

  /**
   * Chosen by the subclass before a pick; onActivityResult may switch it to UPLOAD_IMAGE or
   * UPLOAD_IMAGE_GIF for gallery images.
   */
  protected int uploadType = UPLOAD_NONE;
  

  private static final int UPLOAD_NONE = 0;
  protected static final int UPLOAD_ICON = 1;
  protected static final int UPLOAD_IMAGE = 2;
  protected static final int UPLOAD_IMAGE_GIF = 3;

  protected int iconWidth = 150 ;
  
  protected abstract void doSomethingAfterSelectedPhoto();
  /**
   * Being private and declared here, this path is used within this class instead of the inherited
   * constant of the same name.
   */
  private static final String LOCAL_POSITION_DIR =  MCLibIOUtil.FS + "brasanix" + MCLibIOUtil.FS + "forum" +
      MCLibIOUtil.FS + "upload" + MCLibIOUtil.FS;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void initData() {
    // Each temp file has a fixed name, so every pick overwrites the same files rather than making
    // new ones.
    String baseLocation = MCLibIOUtil.getBaseLocalLocation(this);
    fileDirPath =  baseLocation + LOCAL_POSITION_DIR;
    compressPath = baseLocation + LOCAL_POSITION_DIR + "brasanix_gallery_compress_img.jpg";
    cameraPath = baseLocation + LOCAL_POSITION_DIR + "brasanix_gallery_camera_img.jpg";
    selectedPath = baseLocation + LOCAL_POSITION_DIR + "brasanix_gallery_selected_img.jpg";
    zoomPath = baseLocation + LOCAL_POSITION_DIR + "brasanix_pic_zoom_img.jpg";
    if (!MCLibIOUtil.isDirExist(fileDirPath)) {
      MCLibIOUtil.makeDirs(fileDirPath);
    }
    
    cameraFile = new File(cameraPath);
    if (!cameraFile.getParentFile().exists()) {
      cameraFile.getParentFile().mkdirs();
    }
    selectedFile = new File(selectedPath);
    if (!selectedFile.getParentFile().exists()) {
      selectedFile.getParentFile().mkdirs();
    }
    compressFile = new File(compressPath);
    if (!compressFile.getParentFile().exists()) {
      compressFile.getParentFile().mkdirs();
    }
    zoomFile = new File(zoomPath);
    if (!zoomFile.getParentFile().exists()) {
      zoomFile.getParentFile().mkdirs();
    }  
  }
  
  @Override
  protected void initViews() {
  }
  @Override
  protected void initWidgetActions() {
  }

  protected void cameraPhotoListener() {
    clearTempFile();
    File file = new File(cameraPath);
    if (!file.getParentFile().exists()) {
      file.getParentFile().mkdirs();
    }
    
    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
    intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(file));
    // The constant serves as a request code here: camera results arrive as UPLOAD_ICON, gallery
    // results as UPLOAD_IMAGE and crop results as UPLOAD_IMAGE_GIF.
    startActivityForResult(intent, UPLOAD_ICON);

  }

  protected void localPhotoListener() {
    clearTempFile();
    Intent intent = new Intent();
    intent.setType("image/*");
    intent.setAction(Intent.ACTION_GET_CONTENT);
    startActivityForResult(intent, UPLOAD_IMAGE);

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    try {
      // Example: with uploadType UPLOAD_IMAGE and a gallery pick ending in ".gif", checkPathName
      // is true, uploadType becomes UPLOAD_IMAGE_GIF and getImgSucc runs below.
      switch (requestCode) {
      case UPLOAD_ICON:
        path = cameraPath;
        if (!cameraFile.exists()){
          resetData();
          return;
        }
        if (uploadType == UPLOAD_ICON) {
          zoomPic(cameraPath, zoomPath);
        } 
        break;
      case UPLOAD_IMAGE:
        if (data.getData() == null){
          resetData();
          return;
        }
        path = selectedPath ;
        String selePath = getSelectedPath(resultCode, data);
        path = selePath ;
        if (uploadType == UPLOAD_ICON) {
          zoomPic(selePath, zoomPath);
        } else if (checkPathName(selePath)) {
          uploadType = UPLOAD_IMAGE_GIF;
        } else {
          uploadType = UPLOAD_IMAGE;
        }
        break;
      case UPLOAD_IMAGE_GIF:
        if (!zoomFile.exists()) {
          resetData();
          return;
        }
        path = zoomPath;
        getImgSucc();
        break;
      default:
        break;
      }
      // With UPLOAD_ICON the callback waits for the crop result instead of running on the raw
      // image.
      if (uploadType != UPLOAD_ICON && resultCode != 4) {
        getImgSucc();
      }
      
    } catch (Exception e) {
      e.printStackTrace();
      resetData();
      return ;
    }

    super.onActivityResult(requestCode, resultCode, data);
  }

  private void getImgSucc() {
    // Compared by reference, so only a path assigned from the field itself matches; a missing file
    // then clears path and the callback is skipped.
    if (path == cameraPath) {
      if (!cameraFile.exists()){
        resetData();
      }
    }else if (path == selectedPath) {
      if (!selectedFile.exists()) {
        resetData();
      }
    }
    if (path != null) {
      doSomethingAfterSelectedPhoto();
    }

    
  }

  private void resetData() {
    path = null;
    clearTempFile();
  }
  
  private String getSelectedPath(int resultCode, Intent data) {

    String selectedPath = null;
    // -1 is Activity.RESULT_OK; other result codes leave the path null.
    if (resultCode == -1) {
      Uri uri = data.getData();
      String[] proj = { MediaStore.Images.Media.DATA };
      Cursor cursor = managedQuery(uri, proj, null, null, null);
      int column_index = cursor
          .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
      cursor.moveToFirst();
      selectedPath = cursor.getString(column_index);
    }
    return selectedPath;

  }

  private boolean checkPathName(String imgPath) {
    // The check is case-sensitive, so ".GIF" is not treated as a GIF.
    if (imgPath != null && imgPath.endsWith(".gif")) {
      return true;
    }
    return false;
  }
  
  protected void zoomPic(String inputPath, String outPath) {

    // The crop screen reads the source and target paths and writes to zoomPath, which the
    // UPLOAD_IMAGE_GIF case checks for.
    Intent intent = new Intent(this, CropImageActivity.class);
    intent.putExtra("inputPath", inputPath);
    intent.putExtra("outPath", outPath);
    intent.putExtra("max_width", 200);
    startActivityForResult(intent, UPLOAD_IMAGE_GIF);
  }

  protected void clearTempFile() {
    // Nothing is deleted until initData has set the paths; zoomPath is not part of this check, but
    // zoomFile is null-checked on its own.
    if (cameraPath != null && compressPath != null && selectedPath != null) {
      if (cameraFile != null && cameraFile.exists()) {
        cameraFile.delete();
      }
      if (compressFile != null && compressFile.exists()){
        compressFile.delete();
      }
      if (selectedFile != null && selectedFile.exists()) {
        selectedFile.delete();
      }
      if(zoomFile!=null && zoomFile.exists())
      {
        zoomFile.delete();
      }
    }

  }

}
