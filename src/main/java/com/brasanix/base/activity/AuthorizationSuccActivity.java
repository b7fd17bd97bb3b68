/*
 * Collects profile details after an authorization step and saves them as a registration. The
 * launching intent's UserInfoModel fills the nickname, email, gender and icon fields. The user can
 * edit those, pick an email suggestion, choose a gender and take or pick a photo. Submitting sends
 * the updated model to UserServiceImpl.saveWebRegisteUser on an AsyncTask. initViews reads the
 * fields that initData fills, and initWidgetActions attaches listeners to the views that initViews
 * looks up, so those hooks must run in that order.
 */
package com.brasanix.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.brasanix.base.activity.adapter.RegLoginListAdapter;
import com.brasanix.base.activity.constant.EmailResourceConstant;
import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.utils.MCForumErrorUtil;
import com.brasanix.forum.android.constant.UserConstant;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.MCLogUtil;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;

public class AuthorizationSuccActivity extends BasePhotoPreviewActivity implements MCConstant, UserConstant {
    private Button saveInfoSubmitBtn;
    private Intent intent;
    private UserInfoModel userInfoModel;
    private Button takePhotoBtn;
    private Button localPhotoBtn;
    private String userEmail;
    private String userIcon;
    private String nickName;
    private LinearLayout maleBox;
    private LinearLayout femaleBox;
    private LinearLayout secrecyBox;
    private EditText nickNameEdit;
    private EditText userEmailText;
    /**
     * Gender code set by the three box handlers: 0 for secrecy, 1 for male, 2 for female. When the
     * screen is built, any value other than 0 or 1 highlights female.
     */
    private int userGender;
    private String userBaseUrl;
    private Button maleRadio;
    private Button femaleRadio;
    private Button secrecyRadio;
    private ListView regEmailList;
    private RelativeLayout regEmailBox;
    private RegLoginListAdapter regLoginListAdapter;
    private ImageView headerImg;
    /**
     * platformId, openId and autoToken are read from the incoming model in initData and written
     * back onto it unchanged at submit time, so the save request carries them even though the form
     * never shows them.
     */
    private long platformId;
    private String openId;
    private String autoToken;

    /**
     * The nickname length bounds passed to StringUtil's min and max checks before any save is
     * started.
     */
    private int nickNameMaxLen = 20;
    private int nickNameMinLen = 3;
    /**
     * The most recently started save, if any. It is cancelled when a new submit starts and in
     * onDestroy.
     */
    private UpdateAsyncTask updateAsyncTask;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void initData() {
        super.initData();
        
        uploadType = 1;
        intent = getIntent();
        
        // Precondition: the intent must carry a UserInfoModel under the "userInfoModel" key. The
        // following lines dereference it with no null check.
        userInfoModel = (UserInfoModel) intent.getSerializableExtra("userInfoModel");
        userEmail = userInfoModel.getEmail();
        userBaseUrl = userInfoModel.getBaseUrl();
        userIcon = userInfoModel.getIcon();
        userGender = userInfoModel.getGender();
        nickName = userInfoModel.getNickname();
        openId = userInfoModel.getOpenId();
        autoToken = userInfoModel.getAutoToken();
        platformId = userInfoModel.getPlatformId();
        
        // Starts with an empty suggestion list; notifyData swaps in real suggestions once the user
        // types into the email field.
        regLoginListAdapter = new RegLoginListAdapter(this, new ArrayList<String>(),
                resource);
    }

    @Override
    protected void initViews() {
        // The layout has to be in place before the findViewById lookups below, or they would find
        // nothing.
        setContentView(resource.getLayoutId("mc_forum_authorization_succ_activity"));
        
        super.initViews();

        saveInfoSubmitBtn = (Button) findViewById(resource.getViewId("mc_forum_user_save_info_submit_btn"));
        takePhotoBtn = (Button)findViewById(resource.getViewId("mc_forum_user_take_photo_btn"));
        localPhotoBtn = (Button) findViewById(resource.getViewId("mc_forum_user_local_photo_btn"));
        userEmailText = (EditText) findViewById(resource.getViewId("mc_forum_user_input_user_email_edit"));
        nickNameEdit = (EditText) findViewById(resource.getViewId("mc_forum_user_input_username_btn"));
        maleRadio = (Button) findViewById(resource.getViewId("mc_forum_gender_male_btn"));
        femaleRadio = (Button) findViewById(resource.getViewId("mc_forum_gender_female_btn"));
        secrecyRadio = (Button)findViewById(resource.getViewId("mc_forum_gender_secrecy_btn"));
        maleBox = (LinearLayout) findViewById(resource.getViewId("mc_forum_gender_male_box"));
        femaleBox = (LinearLayout) findViewById(resource.getViewId("mc_forum_gender_female_box"));
        secrecyBox = (LinearLayout) findViewById(resource.getViewId("mc_forum_gender_secrecy_box"));
        headerImg = (ImageView)findViewById(resource.getViewId("mc_forum_head_img"));
        regEmailBox = (RelativeLayout) findViewById(resource.getViewId("mc_forum_user_register_email_box"));
        regEmailList = (ListView)findViewById(resource.getViewId("mc_forum_user_register_email_list"));
        regEmailList.setAdapter(regLoginListAdapter);
        
        // Prefills only non-empty values and moves the cursor to the end so typing appends to the
        // prefilled text.
        if (!StringUtil.isEmpty(userEmail)) {
            userEmailText.setText(userEmail);
            Editable etext = userEmailText.getText();
            Selection.setSelection(etext, etext.length());
        }
        
        if (!StringUtil.isEmpty(nickName)) {
            nickNameEdit.setText(nickName);
            Editable etext = nickNameEdit.getText();
            Selection.setSelection(etext, etext.length());
        }
        
        // The selected gender gets the "_h" drawable and the other two get "_n". For example, a
        // model gender of 1 highlights male, while 2 or any other unexpected value falls to the
        // female branch.
        if (userGender == 0) {
            secrecyRadio.setBackgroundDrawable(getResources().getDrawable(resource
                    .getDrawableId("mc_forum_personal_set_icon3_h")));
            maleRadio.setBackgroundDrawable(getResources().getDrawable(resource
                    .getDrawableId("mc_forum_personal_set_icon3_n")));
            femaleRadio.setBackgroundDrawable(getResources().getDrawable(resource
                    .getDrawableId("mc_forum_personal_set_icon3_n")));
        } else if (userGender == 1){
            maleRadio.setBackgroundDrawable(getResources().getDrawable(resource
                    .getDrawableId("mc_forum_personal_set_icon3_h")));
            femaleRadio.setBackgroundDrawable(getResources().getDrawable(resource
                    .getDrawableId("mc_forum_personal_set_icon3_n")));
            secrecyRadio.setBackgroundDrawable(getResources().getDrawable(resource
                    .getDrawableId("mc_forum_personal_set_icon3_n")));
        } else {
            femaleRadio.setBackgroundDrawable(getResources().getDrawable(resource
                    .getDrawableId("mc_forum_personal_set_icon3_h")));
            maleRadio.setBackgroundDrawable(getResources().getDrawable(resource
                    .getDrawableId("mc_forum_personal_set_icon3_n")));
            secrecyRadio.setBackgroundDrawable(getResources().getDrawable(resource
                    .getDrawableId("mc_forum_personal_set_icon3_n")));
        }
        
        // Loaded after the views are bound, because the image callback sets headerImg's
        // background.
        showUserIcon();
    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();
        userEmailText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field's full text rather than the changed range. Any non-empty text
                // rebuilds the suggestion list and shows it, and clearing the field hides the box.
                final Editable text = userEmailText.getText();
                int len = text.length();
                if (len > 0) {
                    regEmailBox.setVisibility(View.VISIBLE);
                    notifyData(text.toString());
                } else {
                    regEmailBox.setVisibility(View.GONE);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        
        regEmailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the list last set by notifyData. Calling setText fires the
                // text watcher, which shows the box again, so the box must be hidden after
                // setText, not before.
                userEmailText.setText(regLoginListAdapter.getEmailSections().get(position));
                Editable etext = userEmailText.getText();
                Selection.setSelection(etext, etext.length());
                regEmailBox.setVisibility(View.GONE);
            }
        });

        saveInfoSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Both values are trimmed before validation and saving, so a nickname padded with
               // spaces is measured and saved without them.
               nickName = nickNameEdit.getText().toString().trim();
               userEmail = userEmailText.getText().toString().trim();
               MCLogUtil.e("tag", "userEmail="+userEmail);
               if (StringUtil.checkNickNameMinLen(nickName, nickNameMinLen) && 
                       StringUtil.checkNickNameMaxLen(nickName, nickNameMaxLen)) {
                   // iconPath comes from the photo-picking base class. When the user chose a new
                   // photo it replaces the original icon; otherwise the icon string from the
                   // incoming model is sent back unchanged.
                   if (iconPath != null) {
                       userIcon = iconPath;
                   }
                   userInfoModel.setIcon(userIcon);
                   userInfoModel.setNickname(nickName);
                   userInfoModel.setGender(userGender);
                   userInfoModel.setEmail(userEmail);
                   // The signature is always sent as an empty string, whatever the incoming model
                   // held.
                   userInfoModel.setSignature("");
                   userInfoModel.setOpenId(openId);
                   userInfoModel.setAutoToken(autoToken);
                   userInfoModel.setPlatformId(platformId);
                   
                   MCLogUtil.d("tag", "nickName3-->"+userInfoModel.getNickname());
                   
                   // Cancelling any earlier task keeps a double tap from finishing two saves. A
                   // cancelled AsyncTask skips onPostExecute, so only the newest task shows its
                   // result.
                   if (updateAsyncTask != null) {
                       updateAsyncTask.cancel(true);
                   }
                   
                   updateAsyncTask = new UpdateAsyncTask();
                   updateAsyncTask.execute(userInfoModel);
               } else {
                    // Reached when either length check fails; the model is left unchanged and
                    // nothing is sent.
                    warnMessageById("mc_forum_user_nickname_length_error");
               }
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
        
        // Each gender box stores its code and repeats the same highlight rule used in initViews,
        // so the stored code and the drawn selection stay in step.
        maleBox.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                userGender = 1;
                maleRadio.setBackgroundDrawable(getResources().getDrawable(resource
                        .getDrawableId("mc_forum_personal_set_icon3_h")));
                femaleRadio.setBackgroundDrawable(getResources().getDrawable(resource
                        .getDrawableId("mc_forum_personal_set_icon3_n")));
                secrecyRadio.setBackgroundDrawable(getResources().getDrawable(resource
                        .getDrawableId("mc_forum_personal_set_icon3_n")));
            }
        });
        
        femaleBox.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                userGender = 2;
                femaleRadio.setBackgroundDrawable(getResources().getDrawable(resource
                        .getDrawableId("mc_forum_personal_set_icon3_h")));
                maleRadio.setBackgroundDrawable(getResources().getDrawable(resource
                        .getDrawableId("mc_forum_personal_set_icon3_n")));
                secrecyRadio.setBackgroundDrawable(getResources().getDrawable(resource
                        .getDrawableId("mc_forum_personal_set_icon3_n")));
            }
        });
        
        secrecyBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userGender = 0;
                secrecyRadio.setBackgroundDrawable(getResources().getDrawable(resource
                        .getDrawableId("mc_forum_personal_set_icon3_h")));
                maleRadio.setBackgroundDrawable(getResources().getDrawable(resource
                        .getDrawableId("mc_forum_personal_set_icon3_n")));
                femaleRadio.setBackgroundDrawable(getResources().getDrawable(resource
                        .getDrawableId("mc_forum_personal_set_icon3_n")));
            }
        });
        
        nickNameEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter only hides the soft keyboard. Returning false lets the key event continue
                // to the field's default handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {       
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(nickNameEdit.getWindowToken(), 0);               
                }  
                return false;
            }
        });
    }
    
    /**
     * Does nothing unless the stored picture-mode flag is set, so the header keeps its default
     * background in that case.
     */
    private void showUserIcon() {
        if (SharedPreferencesDB.getInstance(this).getPicModeFlag()) {
            // The URL is baseUrl and icon joined with no separator, then formatted for the
            // "brasanixSmallPreview" size.
            asyncTaskLoaderImage.loadAsync(AsyncTaskLoaderImage.formatUrl(userBaseUrl + userIcon, "brasanixSmallPreview"), new AsyncTaskLoaderImage.BitmapImageCallback() {
                @Override
                public void onImageLoaded(final Bitmap image, String url) {
                    // The bitmap is applied through mHandler. If the activity is already finishing
                    // by then, the bitmap is recycled instead of being attached to a view that is
                    // going away.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                if (image != null && !image.isRecycled()) {
                                    headerImg.setBackgroundDrawable(new BitmapDrawable(image));
                                }
                            } else {
                                if (image != null && !image.isRecycled()) {
                                    image.recycle();
                                }
                            }
                        }
                    });
                }
            });
        }
    }
 
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key runs the base class's back handling and then back(). Returning true stops
        // the default back behaviour from also running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backEventClickListener();
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    private void notifyData(String  email){
        ArrayList<String> sections = new ArrayList<String>();
        // Builds suggestions from the typed text and replaces the adapter's whole list rather than
        // merging. Both notify calls then make the list redraw from the new data.
        ArrayList<String>  convertEmail = EmailResourceConstant.getResourceConstant().convertEmail(email);
        regLoginListAdapter.setEmailSections(convertEmail);
        regLoginListAdapter.notifyDataSetChanged();
        regLoginListAdapter.notifyDataSetInvalidated();
    }
    
    /**
     * Empty exit hooks. Combined with exitCheckChanged returning false, the screen reports no
     * unsaved changes, so the base class's exit handling is given nothing to save or discard.
     */
    @Override
    protected void exitNoSaveEvent() {
    }

    @Override
    protected void exitSaveEvent() {
    }

    @Override
    protected boolean exitCheckChanged() {
        return false;
    }
    
    /**
     * Called by the photo-upload flow. It shows the base class's bitmap only while that bitmap is
     * still usable, that is not null and not recycled.
     */
    @Override
    protected void updateUIAfterUpload() {
        if(bitmap != null && !bitmap.isRecycled()){
            headerImg.setBackgroundDrawable(new BitmapDrawable(bitmap));
        }
    }
    
    /**
     * Flow: a progress dialog is shown, the registration save runs off the UI thread, and then the
     * dialog is dismissed and the result is reported on the UI thread.
     */
    class UpdateAsyncTask extends AsyncTask<UserInfoModel, Void, UserInfoModel> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("mc_forum_warn_register", this);
        }
        
        @Override
        protected UserInfoModel doInBackground(UserInfoModel... params) {
            UserService userService = new UserServiceImpl(AuthorizationSuccActivity.this);
            // Logs the activity's own userInfoModel field rather than the parameter; both refer to
            // the same object when started from the submit handler.
            MCLogUtil.e("doInBackground", userInfoModel.getNickname());
            
            // A null argument returns null, which onPostExecute reports as a registration failure.
            if(params[0] == null){
                return null;
            }
            // The nickname is passed separately from the model, together with the platformId field
            // captured in initData.
            return userService.saveWebRegisteUser(params[0].getNickname(), params[0], platformId);
        }

        @Override
        protected void onPostExecute(UserInfoModel result) {
            hideProgressDialog();
            
            // Three outcomes: null shows the failure message; a non-empty error code is turned
            // into a message and the screen stays open; otherwise success is shown, result code 1
            // is set and the screen closes via back().
            if(result != null){
                if(!StringUtil.isEmpty(result.getErrorCode())){
                    warnMessageByStr(MCForumErrorUtil.convertErrorCode(AuthorizationSuccActivity.this, result.getErrorCode()));
                }else{
                    warnMessageById("mc_forum_user_register_succ");
                    setResult(1);
                    back();
                }
            }else{
                warnMessageById("mc_forum_user_register_fail");
            }
        }

    }
    
    @Override
        protected void onDestroy() {
            super.onDestroy();
            if (updateAsyncTask != null) {
                updateAsyncTask.cancel(true);
            }
        }

}
