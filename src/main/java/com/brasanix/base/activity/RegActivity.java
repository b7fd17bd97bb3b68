/*
 * Collects an email, a nickname and a password, checks them on the device in a fixed order, and
 * starts a background registration only when every check passes. RegAsyncTask sends the request on
 * a worker thread. On success it refreshes messages, starts the location service, tells any
 * login-channel listener, and closes both the login screen (through the static delegate) and this
 * one. The regAsyncTask field is shared by the submit handler and onDestroy, so a pending request
 * can always be cancelled.
 */
package com.brasanix.base.activity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brasanix.base.activity.delegate.LoginReturnDelegate;
import com.brasanix.base.activity.delegate.RegLoginFinishDelegate;
import com.brasanix.base.activity.utils.MCForumErrorUtil;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.os.service.helper.LocationOSServiceHelper;
import com.brasanix.forum.android.os.service.helper.MessageControllerHelper;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

/**
 * Registers a new account with email, nickname and password. A registration that succeeds signs
 * the new user in and closes the login screen that opened this one.
 */
public class RegActivity extends BaseFragmentActivity {

    /**
     * Static, so LoginActivity sets it before it starts this screen; called on success to close
     * the login screen.
     */
    private static RegLoginFinishDelegate loginDelegate;

    private Button backBtn;
    private Button submitBtn;
    private EditText emailEdit;
    private EditText nickNameEdit;
    private EditText pwdEdit;
    private RegAsyncTask regAsyncTask;

    /**
     * Limits are in characters. The email has only an upper bound, while the password must lie in
     * a range: a 5-character password fails pwdMinLen 6 and a 21-character one fails pwdMaxLen 20.
     */
    private int emailMaxLen = 64;
    private int nickNameMinLen = 3;
    private int nickNameMaxLen = 20;
    private int pwdMinLen = 6;
    private int pwdMaxLen = 20;

    @Override
    protected void initViews() {
        // Layout and views are found by resource name, so these names must match the entries in
        // the layout.
        setContentView(resource.getLayoutId("mc_forum_user_register_activity"));
        backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));
        submitBtn = (Button) findViewById(resource.getViewId("mc_forum_user_register_submit_btn"));
        emailEdit = (EditText) findViewById(resource.getViewId("mc_forum_user_register_email_edit"));
        nickNameEdit = (EditText) findViewById(resource.getViewId("mc_forum_nickname_edit"));
        pwdEdit = (EditText) findViewById(resource.getViewId("mc_forum_user_register_password_edit"));
    }

    @Override
    protected void initWidgetActions() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Email and nickname are trimmed but the password is not, so spaces around it
                // count toward its length and are sent as typed.
                String email = emailEdit.getText().toString().trim();
                String nickName = nickNameEdit.getText().toString().trim();
                String pwd = pwdEdit.getText().toString();
                // The checks stop at the first failure, so only one warning shows. For example, an
                // empty email is reported even when the password is empty as well.
                if (StringUtil.isEmpty(email)) {
                    warnMessageById("mc_forum_user_email_not_null");
                } else if (email.length() > emailMaxLen) {
                    warnMessageById("mc_forum_user_email_length_error_warn");
                } else if (!StringUtil.isEmail(email)) {
                    warnMessageById("mc_forum_user_email_format_error_warn");
                } else if (!StringUtil.checkNickNameMinLen(nickName, nickNameMinLen)
                        || !StringUtil.checkNickNameMaxLen(nickName, nickNameMaxLen)) {
                    // The nickname must pass both the minimum (3) and the maximum (20) check, and
                    // failing either gives this same warning.
                    warnMessageById("mc_forum_user_nickname_length_error");
                } else if (StringUtil.isEmpty(pwd)) {
                    warnMessageById("mc_forum_user_password_not_null");
                } else if (pwd.length() < pwdMinLen || pwd.length() > pwdMaxLen) {
                    warnMessageById("mc_forum_user_password_length_error_warn");
                } else {
                    // Only the newest request may report back.
                    if (regAsyncTask != null) {
                        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the
                        // old task's result cannot overwrite the new one's.
                        regAsyncTask.cancel(true);
                    }
                    regAsyncTask = new RegAsyncTask();
                    // The argument order must match doInBackground, which reads params[0..2] as
                    // email, nickname, password.
                    regAsyncTask.execute(email, nickName, pwd);
                }
            }
        });
    }

    public static void setLoginDelegate(RegLoginFinishDelegate loginDelegate) {
        // The success path in RegAsyncTask calls the delegate stored here.
        RegActivity.loginDelegate = loginDelegate;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (regAsyncTask != null) {
            // Cancelling here keeps onPostExecute from running against an activity that has
            // already been destroyed.
            regAsyncTask.cancel(true);
        }
    }

    /**
     * params: email, nickname, password. A result with an error code (a taken name or email, or
     * registration closed) is shown as the server's text; success does what a login does.
     */
    class RegAsyncTask extends AsyncTask<String, Void, UserInfoModel> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // hideProgressDialog at the start of onPostExecute closes this dialog whether the
            // registration failed or succeeded.
            showProgressDialog("mc_forum_warn_register", this);
        }

        @Override
        protected UserInfoModel doInBackground(String... params) {
            // This runs on a worker thread, and it builds a new service with this activity as its
            // context on every request.
            return new UserServiceImpl(RegActivity.this).register(params[0], params[1], params[2]);
        }

        @Override
        protected void onPostExecute(UserInfoModel result) {
            hideProgressDialog();
            // An empty error code is the only sign of success; any other code is turned into the
            // server's text and the screen stays open.
            if (!StringUtil.isEmpty(result.getErrorCode())) {
                warnMessageByStr(MCForumErrorUtil.convertErrorCode(RegActivity.this, result.getErrorCode()));
            } else {
                warnMessageById("mc_forum_user_register_succ");
                // These refresh messages and start location for the newly signed-in user before
                // any screen closes.
                MessageControllerHelper.getInstance().onRefreshMessage();
                LocationOSServiceHelper.startLocationOSService(RegActivity.this);
                if (LoginReturnDelegate.getInstance().getOnLoginChannelListener() != null) {
                    LoginReturnDelegate.getInstance().getOnLoginChannelListener().changeLogin();
                }
                // The login screen is closed before this one, so the user does not land back on
                // it.
                loginDelegate.activityFinish();
                finish();
            }
        }
    }
}
