/*
 * Reads the report type and the target id from the intent and shows a user or a post title. The
 * user picks a reason from a dialog filled by a string array. On submit, the reason, joined with
 * any description on a new line, goes to ReportAsyncTask, which calls the user or the posts report
 * service depending on reportType. A null result closes the screen, and any other string is shown
 * as an error code. The task field is shared with onDestroy so a pending report can be cancelled.
 */
package com.brasanix.base.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.base.activity.utils.MCForumErrorUtil;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

/**
 * Reports a topic (reportType 1), a reply (2) or a user (3) whose id is oid: a reason picked from
 * the reason list, with an optional description, goes to the server.
 */
public class ReportActivity extends BaseFragmentActivity {

    private Button backBtn;
    private Button submitBtn;
    private TextView reportText;
    private RelativeLayout reasonBox;
    private EditText reasonEdit;
    private EditText descriptionEdit;
    private String[] reasons;
    private int reportType;
    private long oid;
    private ReportAsyncTask reportAsyncTask;

    @Override
    protected void initData() {
        super.initData();
        // Callers send the id as a long for every type.
        reportType = getIntent().getIntExtra("reportType", 1);
        oid = getIntent().getLongExtra("oid", 0);
        // The same array feeds the dialog items and the text put into reasonEdit, so the index
        // which always matches a row.
        reasons = getResources().getStringArray(resource.getArrayId("mc_forum_report_reason_array"));
    }

    @Override
    protected void initViews() {
        setContentView(resource.getLayoutId("mc_forum_report_activity"));
        backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));
        submitBtn = (Button) findViewById(resource.getViewId("mc_forum_report_submit_btn"));
        reportText = (TextView) findViewById(resource.getViewId("mc_forum_report_text"));
        reasonBox = (RelativeLayout) findViewById(resource.getViewId("mc_forum_report_reason_box"));
        reasonEdit = (EditText) findViewById(resource.getViewId("mc_forum_report_reason_edit"));
        descriptionEdit = (EditText) findViewById(resource.getViewId("mc_forum_report_detail_description_edit"));
        // Only type 3 gets the user title; types 1, 2 and any other value get the post title.
        if (reportType == 3) {
            reportText.setText(resource.getString("mc_forum_report_user_str"));
        } else {
            reportText.setText(resource.getString("mc_forum_report_post_str"));
        }
    }

    @Override
    protected void initWidgetActions() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        // One listener serves both the box and the edit text, so tapping either opens the reason
        // picker.
        View.OnClickListener selectReasonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(ReportActivity.this)
                        .setTitle(resource.getStringId("mc_forum_select_report_reason_str"))
                        .setItems(reasons, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the index of the tapped row in reasons, so the field
                                // only ever holds one of the listed reasons.
                                reasonEdit.setText(reasons[which]);
                            }
                        }).show();
            }
        };
        reasonBox.setOnClickListener(selectReasonListener);
        reasonEdit.setOnClickListener(selectReasonListener);

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String reason = reasonEdit.getText().toString().trim();
                String description = descriptionEdit.getText().toString().trim();
                if (StringUtil.isEmpty(reason)) {
                    // A reason is required, and the warning reuses the picker's title text.
                    warnMessageById("mc_forum_select_report_reason_str");
                } else {
                    if (!StringUtil.isEmpty(description)) {
                        // For example, the reason "Spam" with the description "ads" is sent as
                        // "Spam\nads"; an empty description sends the reason alone.
                        reason = reason + "\n" + description;
                    }
                    if (reportAsyncTask != null) {
                        // Cancelling the older report means only the newest one shows its result
                        // and closes the screen.
                        reportAsyncTask.cancel(true);
                    }
                    reportAsyncTask = new ReportAsyncTask();
                    reportAsyncTask.execute(reason);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (reportAsyncTask != null) {
            // This stops a pending report from calling back into a destroyed activity.
            reportAsyncTask.cancel(true);
        }
    }

    /**
     * A user goes to the user report, a topic or reply to the posts report. null means reported;
     * an error code (such as already reported) is shown as the server's text.
     */
    class ReportAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("mc_forum_warn_report", this);
        }

        @Override
        protected String doInBackground(String... params) {
            // Type 3 sends oid as a user id to reportUser; every other type passes reportType and
            // oid to reportPosts.
            if (reportType == 3) {
                return new UserServiceImpl(ReportActivity.this).reportUser(oid, params[0]);
            }
            return new PostsServiceImpl(ReportActivity.this).reportPosts(reportType, oid, params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            hideProgressDialog();
            // Any non-null string counts as an error, and the screen stays open so the user can
            // retry.
            if (result != null) {
                warnMessageByStr(MCForumErrorUtil.convertErrorCode(ReportActivity.this, result));
            } else {
                warnMessageById("mc_forum_report_succ");
                // back leaves the screen only after the success message has been queued.
                back();
            }
        }
    }
}
