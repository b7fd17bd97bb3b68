/*
 * Shows a chosen photo in an overlay preview box, lets the user rotate it, and uploads it when
 * confirmed. doSomethingAfterSelectedPhoto loads the bitmap from path into the preview, and the
 * rotate buttons replace that shared bitmap field. The confirm button starts UploadAsyncTask,
 * which for types other than 3 compresses into compressPath, uploads through the user or posts
 * service, and stores the result in an MCSelectImageHelper list before calling
 * updateUIAfterUpload. The back key first closes an open preview; otherwise it asks the subclass
 * through exitCheckChanged whether to show the exit dialog.
 */
package com.brasanix.base.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brasanix.base.activity.helper.MCSelectImageHelper;
import com.brasanix.forum.android.model.UploadPictureModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.ImageUtil;

/**
 * Base activity that previews a selected photo and uploads it.
 */
public abstract class BasePhotoPreviewActivity extends BasePhotoActivity{

    /**
     * Shared by preview, rotation, upload and cleanup; each rotation replaces it, and clearMemory
     * recycles it.
     */
    protected Bitmap bitmap;

    protected final int imageMaxWidth = 640;
    protected final int imageMaxHeight = 960;
    protected final int iconWidth = 150;
    protected final int imageWidth = 200;

    /**
     * Set from the server's picture path only after a successful upload.
     */
    protected String iconPath = null;

    protected boolean uploadSucc = true;

    /**
     * Assigned before the error code is checked, so it can also hold a failed result.
     */
    protected UploadPictureModel uploadPictureModel;

    /**
     * Overlay whose visibility backEventClickListener uses to decide whether a back press only
     * closes the preview.
     */
    private LinearLayout previewBox;

    private ImageView previewIconImg;
    private ImageView previewGifImg;
    private ImageView previewJPGImg;
    private ImageButton leftRotateBtn;
    private ImageButton rightRotateBtn;
    protected ImageButton closeBtn;
    private ImageButton sureBtn;

    /**
     * Built once in initViews and shown from onKeyDown when exitCheckChanged returns true.
     */
    protected AlertDialog.Builder exitAlertDialog;

    private UserService userService = null;
    private PostsService postsService = null;

    /**
     * Kept so onDestroy can check the task's status and cancel it.
     */
    private UploadAsyncTask uploadAsyncTask;

    private static final int leftDegrees = -90;
    private static final int rightDegrees = 90;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        super.initData();

        // The background upload uses both services, so initData must run before any upload starts.
        userService = new UserServiceImpl(this);
        postsService = new PostsServiceImpl(this);
    }

    @Override
    protected void initViews() {
        super.initViews();

        previewBox = (LinearLayout) findViewById(resource.getViewId("mc_forum_user_preview_box"));
        previewJPGImg = (ImageView) findViewById(resource.getViewId("mc_forum_user_preview_jpg_img"));
        previewIconImg = (ImageView) findViewById(resource.getViewId("mc_forum_user_preview_icon_img"));
        previewGifImg = (ImageView) findViewById(resource.getViewId("mc_forum_user_preview_gif_img"));

        leftRotateBtn = (ImageButton) findViewById(resource.getViewId("mc_forum_rotate_left_btn"));
        rightRotateBtn = (ImageButton) findViewById(resource.getViewId("mc_forum_rotate_right_btn"));

        closeBtn = (ImageButton) findViewById(resource.getViewId("mc_forum_close_btn"));
        sureBtn = (ImageButton) findViewById(resource.getViewId("mc_forum_sure_btn"));

        initExitAlertDialog();
    }

    /**
     * The positive button runs exitSaveEvent and the negative one runs exitNoSaveEvent, so
     * subclasses decide what each choice does.
     */
    protected void initExitAlertDialog(){
        exitAlertDialog = new AlertDialog.Builder(this).setTitle(resource
                .getStringId("mc_forum_dialog_tip")).setMessage(resource
                .getStringId("mc_forum_warn_photo_title"));

        exitAlertDialog.setPositiveButton(resource
                        .getStringId("mc_forum_warn_photo_ok"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        exitSaveEvent();
                    }
                });

        exitAlertDialog.setNegativeButton(resource
                        .getStringId("mc_forum_warn_photo_cancel"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        exitNoSaveEvent();
                    }
                });

    }

    /**
     * Returning true makes the back key show the exit dialog instead of the default handling.
     */
    protected abstract boolean exitCheckChanged();

    protected abstract void exitSaveEvent();

    protected abstract void exitNoSaveEvent();

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();

        // swallow clicks so they don't reach the views behind the preview
        previewBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            }
        });

        leftRotateBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The field is reassigned before the null check; if rotateBitmap returns null, the
                // field becomes null and the view keeps its old image.
                bitmap = ImageUtil.rotateBitmap(bitmap, leftDegrees);
                if(bitmap != null && !bitmap.isRecycled()){
                	// Type 1 uses the icon view and every other type uses the JPG view, the same
                	// split doSomethingAfterSelectedPhoto uses.
                	if(uploadType == 1){
                        previewIconImg.setImageBitmap(bitmap);
                    }else{
                        previewJPGImg.setImageBitmap(bitmap);
                    }
                }
            }
        });

        rightRotateBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bitmap = ImageUtil.rotateBitmap(bitmap, rightDegrees);
                if(bitmap != null && !bitmap.isRecycled()){
                	if(uploadType == 1){
                        previewIconImg.setImageBitmap(bitmap);
                    }else{
                        previewJPGImg.setImageBitmap(bitmap);
                    }
                }
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Unlike the back key path, closing deletes the temp file but leaves the bitmap
                // unrecycled in the field.
                previewBox.setVisibility(View.GONE);
                clearTempFile();
            }
        });

        sureBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new task is made on every click because an AsyncTask instance can be executed
                // only once.
                uploadAsyncTask = new UploadAsyncTask();
                uploadAsyncTask.execute();
            }
        });
    }

    class UploadAsyncTask extends AsyncTask<String, Void, Object>{

        @Override
        protected void onPreExecute() {
            showProgressDialog("mc_forum_warn_upload_img",this);
        }

        @Override
        protected Object doInBackground(String... paras) {
            // Built from the original path first; for types other than 3 it is rebuilt after
            // compression so the request describes the compressed file.
            String json = postsService.createUploadJson("image",path,boardId);
            if(uploadType != 3){
                // Writes the current, possibly rotated, bitmap to compressPath, then points path
                // at that file, so rotation only reaches the server for these types.
                getUploadingBitmap(bitmap);
                path = compressPath;
                json = postsService.createUploadJson("image",path,boardId);
            }

            Object obj = null;
            // Type 1 goes to uploadIcon with the logged-in user id; every other type goes to
            // uploadImage with the JSON and boardId.
            if(uploadType == 1){
                obj = userService.uploadIcon(path, userService.getLoginUserId());
            }else if (uploadType != 2 && uploadType != 3){
                obj = postsService.uploadImage(path, json,userService.getLoginUserId(),boardId);
            }else{
                obj = postsService.uploadImage(path, json, userService.getLoginUserId(), boardId);
            }
            return obj;
        }

        @Override
        protected void onPostExecute(Object obj) {
            hideProgressDialog();
            // A null result counts as failure and goes through uploadIconFail.
            if (obj != null) {
                if (obj instanceof UploadPictureModel) {

                    uploadPictureModel = (UploadPictureModel) obj;

                    String errorCode = uploadPictureModel.getErrorCode();
                    // A null error code means success; a non-empty one warns, deletes the temp
                    // file and recycles the bitmap; an empty string does neither, and only the
                    // preview is hidden.
                    if (errorCode != null) {
                        if (!errorCode.equals("")) {
                            warnMessageByStr(errorCode);
                            clearTempFile();
                            clearMemory();
                        }
                    } else {
                        uploadPictureModel = (UploadPictureModel)obj;

                        // The target list is picked by the helper's current activity name:
                        // "publish", then "reply", else the general upload list.
                        if(MCSelectImageHelper.getInstance().getCurrentActivityName().equals("publish")){
                            MCSelectImageHelper.getInstance().getUploadPublishTotalList().add(uploadPictureModel);
                        }else if(MCSelectImageHelper.getInstance().getCurrentActivityName().equals("reply")){
                            MCSelectImageHelper.getInstance().getUploadReplyTotalList().add(uploadPictureModel);
                        }else{
                            MCSelectImageHelper.getInstance().getUploadList().add(uploadPictureModel);
                        }

                        // Only types 1, 2 and 3 show a success message.
                        if (uploadType == 1) {
                            warnMessageById("mc_forum_user_photo_upload_succ");
                        } else if (uploadType == 2 || uploadType == 3) {
                            warnMessageById("mc_forum_user_photo_upload_image_succ");
                        }

                        previewBox.setVisibility(View.GONE);
                        // For types other than 1, the bitmap is swapped for a compressed copy
                        // before updateUIAfterUpload reads it.
                        if(uploadType!=1){
                            bitmap = getUploadedBitmap(bitmap);
                        }
                        iconPath = ((UploadPictureModel)obj).getPicPath();
                        updateUIAfterUpload();
                    }
                }
            }else{
                uploadIconFail();
            }
            previewBox.setVisibility(View.GONE);
        }
    }

    protected abstract void updateUIAfterUpload();

    /**
     * Shared failure path: warns, deletes the temp file and recycles the bitmap.
     */
    private void uploadIconFail(){
        warnMessageById("mc_forum_user_photo_select_error");
        clearTempFile();
        clearMemory();
    }

    @Override
    protected void doSomethingAfterSelectedPhoto(){
    	// A null bitmap from the selected path is handled as a failed selection.
    	bitmap = getPreviewBitmap(path);
    	if(bitmap != null){
    		if(!bitmap.isRecycled()){
            	previewBox.setVisibility(View.VISIBLE);
                if (uploadType == 1) {
                    previewIconImg.setVisibility(View.VISIBLE);
                    previewIconImg.setImageBitmap(bitmap);
                } else{
                    previewJPGImg.setVisibility(View.VISIBLE);
                    previewJPGImg.setImageBitmap(bitmap);
                }

                // Type 3 uploads the original file at path without recompressing, so rotating
                // would not change what gets uploaded and the buttons are hidden.
                if(uploadType == 3){
                    leftRotateBtn.setVisibility(View.GONE);
                    rightRotateBtn.setVisibility(View.GONE);
                }else{
                    leftRotateBtn.setVisibility(View.VISIBLE);
                    rightRotateBtn.setVisibility(View.VISIBLE);
                }
            }
    	}else{
    		uploadIconFail();
    	}
    }

	/**
	 * Returns false when it consumed the back press by closing an open preview; true tells the
	 * caller to continue its own handling.
	 */
	protected boolean backEventClickListener() {
		if(previewBox != null && previewBox.getVisibility() == View.VISIBLE){
			previewBox.setVisibility(View.GONE);
			clearTempFile();
			clearMemory();
			return false;
		}
		return true;
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Order matters: an open preview is closed first, then unsaved changes trigger the dialog,
        // and only otherwise does the default back handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(!backEventClickListener()){
            	return true;
            }else{
                if(exitCheckChanged()){
                    exitAlertDialog.show();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取预览图
     */
    protected Bitmap getPreviewBitmap(String path){
    	// Loads the bitmap for the media at path; subclasses can override how the preview is made.
    	return ImageUtil.getBitmapFromMedia(this, path);
    }

    /**
     * 压缩待上传的图片
     */
    protected void getUploadingBitmap(Bitmap bitmap){
    	 // Compresses the given bitmap into the file at compressPath; doInBackground then uploads
    	 // that file.
    	 ImageUtil.compressBitmap(compressPath, bitmap, 100,
                 3, this);
    }

    /**
     * 上传后压缩照片
     */
    protected Bitmap getUploadedBitmap(Bitmap bitmap){
    	// Returns a compressed copy of the bitmap, used only after a successful non-type-1 upload.
    	return ImageUtil.compressBitmap(bitmap, 3,this);
    }

    private void clearMemory(){
    	// The isRecycled check lets this run more than once without recycling the same bitmap
    	// twice.
    	if(bitmap != null && !bitmap.isRecycled()){
    		bitmap.recycle();
    	}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A bitmap still being compressed by a running upload is left to the garbage collector.
        boolean uploading = uploadAsyncTask != null
                && uploadAsyncTask.getStatus() == AsyncTask.Status.RUNNING;
        if(!uploading){
            clearMemory();
        }
        // The temp file is deleted whether or not an upload is still running.
        clearTempFile();

        // A task that is pending or running is cancelled with interruption; a cancelled AsyncTask
        // does not run onPostExecute, so no UI work happens after destruction.
        if(uploadAsyncTask != null
                && uploadAsyncTask.getStatus() != AsyncTask.Status.FINISHED){
            uploadAsyncTask.cancel(true);
        }
    }
}
