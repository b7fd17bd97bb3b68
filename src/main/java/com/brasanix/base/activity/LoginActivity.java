/*
 * Drives the forum login screen: it reads the target activity and its extras from the launching
 * intent, loads the current and stored accounts, and builds the email, password and open-platform
 * login widgets. Typing in the email field fills a suggestion list, either from email completions
 * or from stored account emails, and picking a stored email puts a marker in the password box that
 * stands for that account's saved password. Login, registration-permission and
 * platform-authorization calls run in AsyncTasks whose post-execute steps warn, open other
 * activities or finish with result 200. initData must run before initViews and initWidgetActions,
 * because both read the user models, the adapters and platshowFlag that it sets.
 */
package com.brasanix.base.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brasanix.base.activity.adapter.PlatformLoginAdapter;
import com.brasanix.base.activity.adapter.RegLoginListAdapter;
import com.brasanix.base.activity.application.ForumApplication;
import com.brasanix.base.activity.constant.EmailResourceConstant;
import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.constant.PlatFormResourceConstant;
import com.brasanix.base.activity.delegate.LoginReturnDelegate;
import com.brasanix.base.activity.delegate.RegLoginFinishDelegate;
import com.brasanix.base.activity.utils.MCForumErrorUtil;
import com.brasanix.forum.android.constant.UserConstant;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.SettingModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.os.service.helper.LocationOSServiceHelper;
import com.brasanix.forum.android.os.service.helper.MessageControllerHelper;
import com.brasanix.forum.android.service.MentionFriendService;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.MentionFriendServiceImpl;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.MCLogUtil;
import com.brasanix.forum.android.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Implements RegLoginFinishDelegate so that the registration and platform-login screens, which
 * receive this instance in initData, can close it through activityFinish.
 */
public class LoginActivity extends BaseFragmentActivity implements MCConstant, RegLoginFinishDelegate, UserConstant {

    private static final String TAG              = "LoginActivity";

    private Button              backBtn;
    private Button              regSubmitBtn, loginSubmitBtn;
    private EditText            loginEmailEdit, loginPwdEdit;
    /**
     * Activity to open after a successful login, taken from the "tag" intent extra; when null,
     * login just finishes this screen.
     */
    private Class<?>            goToActivityClass;
    /**
     * Extras copied one by one into the intent for goToActivityClass by goToTargetActivity.
     */
    private HashMap<String, Serializable> goParam;
    private UserInfoModel       userInfoModel;
    private List<UserInfoModel> userInfoModels;
    /**
     * Saved password of the stored account whose email was last matched by getPwdByEmail; used
     * when the password box still holds changeDefaultPwd.
     */
    private String              changedPwd;
    /**
     * Email input longer than this many characters is rejected before any login task starts.
     */
    private int                 emailMaxLen      = 64;
    private LoginAsyncTask      loginAsyncTask;
    private MentionFriendService friendService;
    private ForumApplication    application;
    private PlatformLoginAdapter platformLoginAdapter;
    private RegisterPermissionAsyncTask permissionAsyncTask;
    private PlatformUserInfoModelAsyncTask platformUserInfoModelAsyncTask;
    /**
     * Marker text put in the password box in place of the current user's saved password (held in
     * pwd); the submit handler swaps it back for the real value.
     */
    private String              defaultPwd       = "$%^ &*(";
    /**
     * Second marker, shown after an email typed or picked matches a stored account; stands for
     * changedPwd. Keeping two distinct markers lets the submit handler tell which saved password
     * to send.
     */
    private String              changeDefaultPwd = "(*& ^%$";
    private RegLoginListAdapter regLoginListAdapter;
    private RelativeLayout      regLoginBox, loginBox, loginEmailBox;
    private ListView            loginEmailList;
    /**
     * Set when Enter is pressed in the email field, so the Enter event that reaches the password
     * field after the focus move does not hide the keyboard.
     */
    private boolean             isKeyEnterFromEmail = false;
    /**
     * True only when at least one open platform is configured; controls whether the platform grid
     * gets an adapter and can be shown.
     */
    private boolean             platshowFlag     = false;
    /**
     * Saved password of the current user, paired with the defaultPwd marker.
     */
    private String              pwd;
    private GridView       gridView;

    /**
     * Opens the platform login screen with request code 1; onActivityResult closes this screen
     * when that screen returns result code 1.
     */
    private PlatformLoginAdapter.PlatformLoginListener platLoginListener = new PlatformLoginAdapter.PlatformLoginListener() {

        @Override
        public void onPlatformLoginClick(long platformId) {
            Intent intent = new Intent(LoginActivity.this, PlatformLoginActivity.class);
            intent.putExtra("platformId", platformId);
            startActivityForResult(intent, 1);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Both extras are cast without a type check, so a caller passing another type under
            // "tag" or "goParam" gets a ClassCastException here.
            goToActivityClass = (Class<?>) intent.getSerializableExtra("tag");
            goParam = (HashMap<String, Serializable>) intent.getSerializableExtra("goParam");
        }
        PlatformLoginActivity.setLoginDelegate(this);
        RegActivity.setLoginDelegate(this);
        // The suggestion adapter starts with an empty list; the email text watcher and
        // getUsersByLimit replace its contents later.
        regLoginListAdapter = new RegLoginListAdapter(LoginActivity.this, new ArrayList<String>(),
                resource);
        UserService userService = new UserServiceImpl(this);
        // May be null when no user is stored; initViews checks for that before prefilling the
        // fields.
        userInfoModel = userService.getCurrUser();// 读取当前登录的用户信息。
        userInfoModels = userService.getAllUsers();

        // The platform adapter is created only for a non-empty platform list, so
        // platformLoginAdapter stays null whenever platshowFlag is false.
        if (!PlatFormResourceConstant.getMCResourceConstant(this).getPlatformInfos().isEmpty()) {
            platshowFlag = true;
            platformLoginAdapter = new PlatformLoginAdapter(this, PlatFormResourceConstant.getMCResourceConstant(this).getPlatformInfos(), platLoginListener);
        }

        friendService = new MentionFriendServiceImpl(this);
        application = ForumApplication.getInstance();
    }

    @Override
    protected void initViews() {
        setContentView(resource.getLayoutId("mc_forum_user_login_activity"));
        backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));
        loginSubmitBtn = (Button) findViewById(resource.getViewId("mc_forum_user_login_submit_btn"));
        regSubmitBtn = (Button) findViewById(resource.getViewId("mc_forum_user_reg_submit_btn"));
        loginEmailEdit = (EditText) findViewById(resource.getViewId("mc_forum_user_login_email_edit"));
        gridView = (GridView) findViewById(resource.getViewId("mc_forum_platform_grid"));
        // Prefills the email only when the current user has a non-empty email.
        if (userInfoModel != null && userInfoModel.getEmail() != null
                && !userInfoModel.getEmail().equals("")) {
            loginEmailEdit.setText(userInfoModel.getEmail());
        }
        loginPwdEdit = (EditText) findViewById(resource.getViewId("mc_forum_user_login_password_edit"));
        // The real password is never put in the box; the marker is shown and the value is kept in
        // pwd. With a saved password the box shows defaultPwd, and a submit without editing sends
        // pwd.
        if (userInfoModel != null && userInfoModel.getPwd() != null && !userInfoModel.getPwd().equals("")) {
            loginPwdEdit.setText(defaultPwd);
            pwd = userInfoModel.getPwd();
        }
        regLoginBox = (RelativeLayout) findViewById(resource.getViewId("mc_forum_user_login_register_login_box"));
        loginBox = (RelativeLayout) findViewById(resource.getViewId("mc_forum_user_login_box"));
        loginEmailBox = (RelativeLayout) findViewById(resource.getViewId("mc_forum_user_login_email_box"));
        loginEmailList = (ListView) findViewById(resource.getViewId("mc_forum_user_login_email_list"));
        loginEmailList.setAdapter(regLoginListAdapter);
       // The platform grid and its related views are shown only if platforms exist and the stored
       // forum type is not "phpwind", compared without case; otherwise all three views are hidden.
       if (platshowFlag && !SharedPreferencesDB.getInstance(getApplicationContext()).getForumType().equalsIgnoreCase("phpwind")) {
           gridView.setVisibility(View.VISIBLE);
               findViewById(resource.getViewId("mc_forum_open_platform_login_box")).setVisibility(View.VISIBLE);
               findViewById(resource.getViewId("mc_forum_user_warn_text")).setVisibility(View.VISIBLE);
       } else {
           gridView.setVisibility(View.GONE);
               findViewById(resource.getViewId("mc_forum_open_platform_login_box")).setVisibility(View.GONE);
               findViewById(resource.getViewId("mc_forum_user_warn_text")).setVisibility(View.GONE);
       }
    }

    @Override
    protected void initWidgetActions() {
        // Guarded because platformLoginAdapter is only built when platforms exist.
        if(platshowFlag){
            gridView.setAdapter(platformLoginAdapter);
            }
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                back();
            }
        });

        loginSubmitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String email = loginEmailEdit.getText().toString();
                // For example, a 65-character email shows the length warning and no task is
                // started; exactly 64 characters is accepted.
                if (email.length() > emailMaxLen) {
                    warnMessageById("mc_forum_user_email_length_error_warn");
                } else {
                    String password = loginPwdEdit.getText().toString();
                    // Swaps a marker left in the box for the saved password it stands for; any
                    // other text is sent as typed.
                    if (password.equals(defaultPwd)) {
                        password = pwd;
                    } else if (password.equals(changeDefaultPwd)) {
                        password = changedPwd;
                    }

                    // Cancels a login still running, so a second tap does not leave two tasks
                    // racing to finish the screen.
                    if (loginAsyncTask != null) {
                        loginAsyncTask.cancel(true);
                    }
                    loginAsyncTask = new LoginAsyncTask();
                    loginAsyncTask.execute(email, password);
                }
            }
        });

        // Tapping the box while it shows either marker clears it so the user types a new password,
        // and also hides the email suggestions.
        loginPwdEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String loginPwd = loginPwdEdit.getText().toString();
                if (loginPwd.equals(changeDefaultPwd) || loginPwd.equals(defaultPwd)) {
                    loginPwdEdit.setText("");
                    loginEmailBox.setVisibility(View.GONE);
                }

            }
        });

        loginPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same clearing as the click handler, but triggered by focus, for example when
                // Enter in the email field moves focus here.
                if (hasFocus) {
                    String loginPwd = loginPwdEdit.getText().toString();
                    if (loginPwd.equals(changeDefaultPwd) || loginPwd.equals(defaultPwd)) {
                        loginPwdEdit.setText("");
                        loginEmailBox.setVisibility(View.GONE);
                    }
                }
            }
        });

        loginPwdEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER/* 回车 */) {
                    // Hides the keyboard for Enter typed in the password field itself; the flag is
                    // reset either way so only one Enter event is skipped. Returning false lets
                    // the default handling go on.
                    if (!isKeyEnterFromEmail) {
                        hideSoftKeyboard();
                    }
                    isKeyEnterFromEmail = false;
                }
                return false;
            }
        });

        regSubmitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new task is created each time, since an AsyncTask can only be executed once.
                permissionAsyncTask = new RegisterPermissionAsyncTask();
                permissionAsyncTask.execute();
            }
        });

        loginEmailEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change re-shows the suggestion box: non-empty text lists email completions,
                // and empty text lists the stored account emails instead.
                String loginEmail = loginEmailEdit.getText().toString();
                int len = loginEmail.length();
                loginEmailBox.setVisibility(View.VISIBLE);
                if (len > 0) {
                    notifyData(loginEmail);
                } else if (len == 0) {
                    getUsersByLimit();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // After each change, an email matching a stored account puts the changeDefaultPwd
                // marker in the password box.
                if (loginEmailEdit.getText().toString().length() > 0) {
                    getPwdByEmail(loginEmailEdit.getText().toString());
                }
            }
        });

        loginEmailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Setting the text fires the watcher above, which shows the list again; hiding it
                // on the next line must come after the setText call. For a stored email, the
                // watcher also fills the password marker.
                loginEmailEdit.setText(regLoginListAdapter.getEmailSections().get(position));
                loginEmailBox.setVisibility(View.GONE);
            }
        });

        loginEmailEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Moves focus to the password field and sets the flag that the password key
                // listener reads; returning false keeps normal key handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER/* 回车 */) {
                    loginPwdEdit.requestFocus();
                    isKeyEnterFromEmail = true;
                }
                return false;
            }
        });

        // Tapping the surrounding layout dismisses the suggestion list.
        regLoginBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loginEmailBox.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Text that is not yet a full email and is non-empty gets completions; a complete email or
     * empty text shows the stored account emails.
     */
    private void showLoginEmailBox(String loginEmail) {
        if (!StringUtil.isEmail(loginEmail) && loginEmail.length() != 0) {
            notifyData(loginEmail);
        } else {
            getUsersByLimit();
        }
    }

    /**
     * The completions come from convertEmail on the typed text; both notify calls make the list
     * redraw with the new data.
     */
    private void notifyData(String loginEmail) {
        List<String> sections = new ArrayList<String>();
        ArrayList<String> emailSelections = EmailResourceConstant.getResourceConstant()
                .convertEmail(loginEmail);
        regLoginListAdapter.setEmailSections(emailSelections);
        regLoginListAdapter.notifyDataSetChanged();
        regLoginListAdapter.notifyDataSetInvalidated();
    }

    /**
     * With no stored users (null list), or a list that yields no emails, the suggestion box is
     * hidden; the adapter still receives the empty list in the second case.
     */
    private void getUsersByLimit() {
        if (userInfoModels == null) {
            loginEmailBox.setVisibility(View.GONE);
        } else {
            ArrayList<String> emailSelections = new ArrayList<String>();
            for (UserInfoModel model : userInfoModels) {
                String email = model.getEmail();
                emailSelections.add(email);
            }
            if (emailSelections.size() == 0) {
                loginEmailBox.setVisibility(View.GONE);
            }
            regLoginListAdapter.setEmailSections(emailSelections);
            regLoginListAdapter.notifyDataSetChanged();
            regLoginListAdapter.notifyDataSetInvalidated();
        }

    }

    /**
     * Compares the typed text with each stored email exactly, case included. If several entries
     * match, the last one sets changedPwd.
     */
    private void getPwdByEmail(String loginEmail) {
        if (userInfoModels != null) {
            for (UserInfoModel model : userInfoModels) {
                String email = model.getEmail();
                MCLogUtil.d(TAG, "email--->" + email);
                MCLogUtil.d(TAG, "str-->" + loginEmail);
                if (email.equals(loginEmail)) {
                    loginPwdEdit.setText(changeDefaultPwd);
                    changedPwd = model.getPwd();
                }
            }
        }
    }

    /**
     * For Back, backEventClickListener decides: false means it was consumed by hiding the
     * suggestion list. Any other key leaves flag false, so the method returns true without calling
     * the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            flag = backEventClickListener();
        }
        return flag ? super.onKeyDown(keyCode, event) : true;
    }

    private boolean backEventClickListener() {
        // Back only closes the suggestion list when both it and the login box are visible;
        // otherwise the normal Back behaviour runs.
        if (loginEmailBox.getVisibility() == View.VISIBLE && loginBox.getVisibility() == View.VISIBLE) {
            loginEmailBox.setVisibility(View.GONE);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Logs in off the main thread, expecting params[0] as email and params[1] as password. After a
     * login with no error code, it also loads mention friends and forum settings.
     */
    class LoginAsyncTask extends AsyncTask<String, Void, UserInfoModel> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("mc_forum_warn_login", this);
        }

        @Override
        protected UserInfoModel doInBackground(String... params) {
            UserService userService = new UserServiceImpl(LoginActivity.this);
            UserInfoModel result = null;
            // Skips the service call only when both email and password are null; a null password
            // alone still reaches loginUser.
            if (params[0] == null && params[1] == null) {
                result = null;
            } else {
                result = userService.loginUser(params[0], params[1]);
                // An empty error code marks success. Only then are mention friends fetched and
                // settings for "0" requested. Settings are cached only when they have no error
                // code and a non-null hash.
                if(result!=null&&StringUtil.isEmpty(result.getErrorCode())){
                    friendService.getFroumMentionFriend(result.getUserId());
                    PostsServiceImpl Service =  new PostsServiceImpl(LoginActivity.this);
                    SettingModel settingModel = Service.getSettingModel("0");
                    if(settingModel!=null&&StringUtil.isEmpty(settingModel.getErrorCode())){
                        if(settingModel.getSettingModelHash()!=null){
                            application.getForumCacheData().setSettingModel(settingModel);
                        }
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(UserInfoModel result) {
            hideProgressDialog();
            super.onPostExecute(result);
            // A null result only hides the progress dialog, with no message. A non-empty error
            // code is turned into a message, and anything else counts as success.
            if (result != null) {
                if (result.getErrorCode() != null && !"".equals(result.getErrorCode())) {
                    warnMessageByStr(MCForumErrorUtil.convertErrorCode(LoginActivity.this, result.getErrorCode()));
                } else {
                    // On success this refreshes messages, starts the location service, notifies
                    // any login listener, opens the target activity if one was given, and finishes
                    // with result 200.
                    MessageControllerHelper.getInstance().onRefreshMessage();
                    LocationOSServiceHelper.startLocationOSService(LoginActivity.this);
                    if(LoginReturnDelegate.getInstance().getOnLoginChannelListener()!=null){
                        LoginReturnDelegate.getInstance().getOnLoginChannelListener().changeLogin();
                    }
                    if (goToActivityClass != null) {
                        goToTargetActivity();
                    }
                    setResult(200);
                    LoginActivity.this.finish();
                }
            }
        }
    }

    /**
     * A null result from getRegisterPermission means registration may proceed and RegActivity
     * opens. Any non-null string is treated as an error code and shown as a warning.
     */
    class RegisterPermissionAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return new UserServiceImpl(LoginActivity.this).getRegisterPermission();
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                warnMessageByStr(MCForumErrorUtil.convertErrorCode(LoginActivity.this, result));
            } else {
                startActivity(new Intent(LoginActivity.this, RegActivity.class));
            }
        }

    }

    /**
     * Copies every goParam entry into the new intent as an extra. For example, a key "boardId"
     * mapped to 5L arrives as the extra "boardId" with value 5L.
     */
    protected void goToTargetActivity() {
        if (goToActivityClass != null) {
            Intent intent = new Intent(this, goToActivityClass);
            if (goParam != null) {
                Set<String> keys = goParam.keySet();
                for (Iterator<String> it = keys.iterator(); it.hasNext();) {
                    String key = it.next();
                    intent.putExtra(key, goParam.get(key));
                }
            }
            startActivity(intent);
        }
    }

    public Class<?> getGoToActivityClass() {
        return goToActivityClass;
    }

    public void setGoToActivityClass(Class<?> goToActivityClass) {
        this.goToActivityClass = goToActivityClass;
    }

    public HashMap<String, Serializable> getGoParam() {
        return goParam;
    }

    public void setGoParam(HashMap<String, Serializable> goParam) {
        this.goParam = goParam;
    }

    /**
     * Called by RegActivity or PlatformLoginActivity through the delegate set in initData;
     * finishes with the same result code 200 as a normal login.
     */
    @Override
    public void activityFinish() {
        setResult(200);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels background work still pending so it does not keep running for a screen that is
        // gone.
        if (loginAsyncTask != null && loginAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            loginAsyncTask.cancel(true);
        }
        if (permissionAsyncTask != null) {
            permissionAsyncTask.cancel(true);
        }
        if (platformUserInfoModelAsyncTask != null) {
            platformUserInfoModelAsyncTask.cancel(true);
        }
    }

    /**
     * Exchanges an open-platform identity for a forum user. The three parameters must be, in
     * order, a String open id, a Long platform id and a String OAuth token, or the casts throw.
     */
    class PlatformUserInfoModelAsyncTask extends AsyncTask<Object, Void, UserInfoModel> {
        long     paltformId = 0;
        String openId;
        String oauthToken;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("mc_forum_authorization_login", this);
        }

        @Override
        protected UserInfoModel doInBackground(Object... params) {
            openId = (String) params[0];
            // Unboxing a null platform id would throw a NullPointerException.
            paltformId = (Long)params[1];
            oauthToken = (String)params[2];
            UserService userService = new UserServiceImpl(LoginActivity.this);
            MCLogUtil.e("doInBackground", params[0] +"------>" +params[1]);
            UserInfoModel userInfoModel = userService.parseOpenplatformUserInfoModel(openId, paltformId, oauthToken);
            return userInfoModel;

        }

        @Override
        protected void onPostExecute(UserInfoModel userInfoModel) {
            super.onPostExecute(userInfoModel);
            hideProgressDialog();
            // A null model shows an authorization-failed warning, and a non-empty error code is
            // shown as a short toast. Otherwise a user flagged by isRegister goes to
            // AuthorizationSuccActivity with request code 2, and any other user simply closes this
            // screen.
            if(userInfoModel != null){
                if(!StringUtil.isEmpty(userInfoModel.getErrorCode())){
                    Toast.makeText(LoginActivity.this, MCForumErrorUtil.convertErrorCode(LoginActivity.this,
                            userInfoModel.getErrorCode()), Toast.LENGTH_SHORT).show();
                }else{
                    if (userInfoModel.isRegister()) {
                        Toast.makeText(LoginActivity.this, resource.getString("mc_forum_user_authorization_and_register_warn"),
                                Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(LoginActivity.this, AuthorizationSuccActivity.class);
                        intent.putExtra("userInfoModel", userInfoModel);
                        startActivityForResult(intent, 2);
                    } else {
                        LoginActivity.this.finish();
                    }
                }
            }else{
                warnMessageByStr(resource.getString("mc_forum_user_authorization_fail"));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 (platform login) with result code 1 ends this screen with result
        // 200; any other pair, including request code 2, leaves the screen open.
        if (requestCode == 1 && resultCode == 1) {
            setResult(200);
            finish();
        }
    }
}
