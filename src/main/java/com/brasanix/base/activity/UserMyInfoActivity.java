/*
 * Loads the signed-in user's profile from the server into an editable form, then sends the edited
 * form back. initViews starts a background load for the logged-in id, and a successful result
 * fills the nickname, the signature, the gender buttons and, when allowed, the icon. updateGender
 * keeps the gender in userGender, and the base class keeps the uploaded icon's address in
 * iconPath. The save task reads both fields when it runs instead of taking them as parameters.
 * Saving starts only after the nickname passes both length checks. A null result shows a success
 * message and calls back(); any other result is shown as an error.
 */
package com.brasanix.base.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brasanix.base.activity.utils.MCForumErrorUtil;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.StringUtil;

/**
 * The signed-in user's own profile: the icon (taken or picked, cropped and uploaded by the photo
 * base), nickname, gender and signature, saved together.
 */
public class UserMyInfoActivity extends BasePhotoPreviewActivity {

    private Button backBtn;
    private Button saveBtn;
    private Button takePhotoBtn;
    private Button localPhotoBtn;
    private ImageView iconImg;
    private EditText nickNameEdit;
    private EditText signatureEdit;
    private LinearLayout maleBox;
    private LinearLayout femaleBox;
    private LinearLayout secrecyBox;
    private Button maleRadio;
    private Button femaleRadio;
    private Button secrecyRadio;

    private UserService userService;
    /**
     * Current gender code, written only by updateGender (from the loaded profile or a tap) and
     * read by SaveAsyncTask in the background. It stays 0 until the profile arrives.
     */
    private int userGender;
    /**
     * Length bounds passed to the StringUtil nickname checks on save.
     */
    private int nickNameMaxLen = 20;
    private int nickNameMinLen = 3;
    /**
     * Both task references are kept so that onDestroy can cancel them and a newer save can cancel
     * an older one.
     */
    private UserInfoAsyncTask userInfoAsyncTask;
    private SaveAsyncTask saveAsyncTask;

    @Override
    protected void initData() {
        super.initData();
        // The icon goes through cropping and the icon upload.
        uploadType = UPLOAD_ICON;
        // initViews and both tasks use this service.
        userService = new UserServiceImpl(this);
    }

    @Override
    protected void initViews() {
        // The layout must be set before super.initViews(), which looks up the preview views.
        setContentView(resource.getLayoutId("mc_forum_user_info_setting_activity"));
        super.initViews();

        backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));
        saveBtn = (Button) findViewById(resource.getViewId("mc_forum_user_save_info_submit_btn"));
        takePhotoBtn = (Button) findViewById(resource.getViewId("mc_forum_user_take_photo_btn"));
        localPhotoBtn = (Button) findViewById(resource.getViewId("mc_forum_user_local_photo_btn"));
        iconImg = (ImageView) findViewById(resource.getViewId("mc_forum_icon_img"));
        nickNameEdit = (EditText) findViewById(resource.getViewId("mc_forum_nickname_edit"));
        signatureEdit = (EditText) findViewById(resource.getViewId("mc_forum_user_sign_edit"));
        maleRadio = (Button) findViewById(resource.getViewId("mc_forum_gender_male_btn"));
        femaleRadio = (Button) findViewById(resource.getViewId("mc_forum_gender_female_btn"));
        secrecyRadio = (Button) findViewById(resource.getViewId("mc_forum_gender_secrecy_btn"));
        maleBox = (LinearLayout) findViewById(resource.getViewId("mc_forum_gender_male_box"));
        femaleBox = (LinearLayout) findViewById(resource.getViewId("mc_forum_gender_female_box"));
        secrecyBox = (LinearLayout) findViewById(resource.getViewId("mc_forum_gender_secrecy_box"));

        // The load starts only after every form view is found, because its onPostExecute writes
        // into them.
        userInfoAsyncTask = new UserInfoAsyncTask();
        userInfoAsyncTask.execute(userService.getLoginUserId());
    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        takePhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraPhotoListener();
            }
        });

        localPhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                localPhotoListener();
            }
        });

        // The whole row box takes the tap and selects its code; the button inside it is only
        // repainted.
        maleBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateGender(1);
            }
        });

        femaleBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateGender(2);
            }
        });

        secrecyBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateGender(0);
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The nickname is trimmed, so leading and trailing spaces count neither in the
                // length checks nor in the saved value; for example "  ab  " is checked and saved
                // as "ab".
                String nickName = nickNameEdit.getText().toString().trim();
                if (StringUtil.checkNickNameMinLen(nickName, nickNameMinLen)
                        && StringUtil.checkNickNameMaxLen(nickName, nickNameMaxLen)) {
                    // A save that is still running is cancelled first. Under AsyncTask's rules its
                    // onPostExecute then never runs, so only the latest save can show a message or
                    // call back().
                    if (saveAsyncTask != null) {
                        saveAsyncTask.cancel(true);
                    }
                    saveAsyncTask = new SaveAsyncTask();
                    // The signature is trimmed too; the task reads gender and iconPath itself in
                    // its background step.
                    saveAsyncTask.execute(nickName, signatureEdit.getText().toString().trim());
                } else {
                    // The nickname failed a length check, so no request is sent and the form stays
                    // as typed.
                    warnMessageById("mc_forum_user_nickname_length_error");
                }
            }
        });
    }

    /**
     * Gender codes: 1 male, 2 female, 0 secret; the chosen one shows the selected drawable.
     */
    private void updateGender(int gender) {
        // The code is stored first, so a save started later sends it. Exactly one of the three
        // buttons then gets the _h drawable for codes 0, 1 or 2; any other code leaves all three
        // with _n.
        userGender = gender;
        maleRadio.setBackgroundDrawable(getResources().getDrawable(resource.getDrawableId(
                gender == 1 ? "mc_forum_personal_set_icon3_h" : "mc_forum_personal_set_icon3_n")));
        femaleRadio.setBackgroundDrawable(getResources().getDrawable(resource.getDrawableId(
                gender == 2 ? "mc_forum_personal_set_icon3_h" : "mc_forum_personal_set_icon3_n")));
        secrecyRadio.setBackgroundDrawable(getResources().getDrawable(resource.getDrawableId(
                gender == 0 ? "mc_forum_personal_set_icon3_h" : "mc_forum_personal_set_icon3_n")));
    }

    /**
     * Loads the icon only when the picture-mode preference is on; otherwise the layout's default
     * stays.
     */
    private void showUserIcon(String icon) {
        // An empty icon string also skips the load, so no request is made for a profile without an
        // icon.
        if (sharedPreferencesDB.getPicModeFlag() && !StringUtil.isEmpty(icon)) {
            // The address goes through formatUrl with the brasanixSmallPreview size before it is
            // loaded.
            asyncTaskLoaderImage.loadAsync(AsyncTaskLoaderImage.formatUrl(icon, "brasanixSmallPreview"),
                    new AsyncTaskLoaderImage.BitmapImageCallback() {
                        @Override
                        public void onImageLoaded(final Bitmap image, String url) {
                            // The callback may arrive off the UI thread.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The image can arrive after the screen has started finishing,
                                    // and a recycled bitmap cannot be drawn, so in both cases the
                                    // icon is left as it is.
                                    if (!isFinishing() && image != null && !image.isRecycled()) {
                                        iconImg.setBackgroundDrawable(new BitmapDrawable(image));
                                    }
                                }
                            });
                        }
                    });
        }
    }

    /**
     * The uploaded icon is shown at once; its address (iconPath) is saved with the profile.
     */
    @Override
    protected void updateUIAfterUpload() {
        // A recycled bitmap cannot be drawn, so it is skipped and the previous icon stays.
        if (bitmap != null && !bitmap.isRecycled()) {
            iconImg.setBackgroundDrawable(new BitmapDrawable(bitmap));
        }
    }

    /**
     * Returns false whatever the form holds; the two exit hooks after it do nothing.
     */
    @Override
    protected boolean exitCheckChanged() {
        return false;
    }

    @Override
    protected void exitSaveEvent() {
    }

    @Override
    protected void exitNoSaveEvent() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps a task that finishes after destruction from running onPostExecute,
        // which would write into the form, show messages or call back().
        if (userInfoAsyncTask != null) {
            userInfoAsyncTask.cancel(true);
        }
        if (saveAsyncTask != null) {
            saveAsyncTask.cancel(true);
        }
    }

    /**
     * Fills the form with the user's profile as the server has it.
     */
    class UserInfoAsyncTask extends AsyncTask<Long, Void, UserInfoModel> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("mc_forum_warn_load", this);
        }

        @Override
        protected UserInfoModel doInBackground(Long... params) {
            // Runs off the UI thread; params[0] is the id from getLoginUserId.
            return userService.getUserInfo(params[0]);
        }

        @Override
        protected void onPostExecute(UserInfoModel result) {
            hideProgressDialog();
            // A non-empty error code means the load failed. The code is turned into a message, and
            // the form keeps its layout defaults.
            if (!StringUtil.isEmpty(result.getErrorCode())) {
                warnMessageByStr(MCForumErrorUtil.convertErrorCode(UserMyInfoActivity.this,
                        result.getErrorCode()));
            } else {
                nickNameEdit.setText(result.getNickname());
                signatureEdit.setText(result.getSignature());
                updateGender(result.getGender());
                showUserIcon(result.getIcon());
            }
        }
    }

    /**
     * params: nickname, signature. A taken nickname comes back as the server's error text.
     */
    class SaveAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("mc_forum_warn_update", this);
        }

        @Override
        protected String doInBackground(String... params) {
            // userGender and iconPath are read at this moment in the background, so the request
            // sends their values as of when this step runs, not when the button was tapped.
            return userService.updateUser(params[0], userGender, params[1], iconPath);
        }

        @Override
        protected void onPostExecute(String result) {
            hideProgressDialog();
            // Null means success. Any non-null string is an error code or the server's text;
            // MCForumErrorUtil turns it into a message, and the screen stays open for another try.
            if (result != null) {
                warnMessageByStr(MCForumErrorUtil.convertErrorCode(UserMyInfoActivity.this, result));
            } else {
                warnMessageById("mc_forum_user_update_succ");
                back();
            }
        }
    }
}
