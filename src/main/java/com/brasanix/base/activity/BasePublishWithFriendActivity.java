package com.brasanix.base.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.android.util.RecordMp3Util;
import com.brasanix.base.activity.delegate.MentionFriendReturnDelegate;
import com.brasanix.base.activity.utils.MCForumErrorUtil;
import com.brasanix.base.activity.utils.MCStringBundleUtil;
import com.brasanix.forum.android.model.UploadPictureModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.util.MCLibIOUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Composer with the two extras a topic or reply may carry besides text and pictures: friends
 * mentioned as "@nickname " (picked in MentionFriendActivity) and one recorded voice clip. A
 * subclass validates in publicTopic and, when there is a clip, runs UploadAudioFileAsyncTask;
 * the post itself is sent from uploadAudioSucc, which follows the clip's upload (or is called at
 * once when there is none).
 */
public abstract class BasePublishWithFriendActivity extends BasePublishTopicActivity {

    public static final String AUDIO_TEMP_FILE_NAME = "audio_record_publish_temp.mp3";

    /** A clip stops by itself after this many whole seconds. */
    public static final int MAX_RECORD_TIME = 59;

    /** At most this many friends may be mentioned in one post. */
    public static final int MAX_MENTION_NUM = 20;

    private static final int MAX_UV_VALUE = 10;

    private static final long RECORD_TICK = 200;

    private final char spaceChar = ' ';

    private final int sampleRateInHz = 8000;

    /** Users offered in the mention list besides the friends, e.g. the posters of the topic. */
    protected List<UserInfoModel> userInfoModels;

    /** The friends mentioned in the text, as getMentionedFriend last read them. */
    protected List<UserInfoModel> mentionedFriends;

    /** True while a recorded clip is waiting to be sent with the post. */
    protected boolean hasAudio = false;

    /** The address of the uploaded clip; empty until the upload succeeds. */
    protected String audioPath = "";

    /** Length of the recorded clip in whole seconds. */
    protected int audioDuration = 0;

    protected UploadAudioFileAsyncTask uploadAudioFileAsyncTask;

    private Button pressRecordBtn;
    private RelativeLayout recordBox;
    private ImageView recordImg;
    private TextView recordTimeText;
    private LinearLayout recordedBox;
    private TextView playTimeText;
    private Button reRecordBtn;

    private RecordMp3Util recordMp3;
    private boolean isRecording = false;
    private boolean isOverTime = false;
    private long startTime;
    private int maxAmplitude;

    /**
     * Shows the length and the level meter five times a second while recording, and stops the
     * recording at MAX_RECORD_TIME.
     */
    private Runnable recordTick = new Runnable() {
        @Override
        public void run() {
            if (!isRecording) {
                return;
            }
            int time = (int) ((System.currentTimeMillis() - startTime) / 1000);
            recordTimeText.setText(time + "\"");
            // The peak of a signed 16-bit sample is 32768; the meter has ten images.
            int uv = maxAmplitude * MAX_UV_VALUE / 32768;
            if (uv >= MAX_UV_VALUE) {
                uv = MAX_UV_VALUE - 1;
            }
            recordImg.setImageResource(resource.getDrawableId("mc_forum_recording_img1_" + (uv + 1)));
            if (time >= MAX_RECORD_TIME) {
                // The finger-up that follows must not stop the recording a second time.
                isOverTime = true;
                warnMessageById("mc_forum_warn_recorder_limit");
                recorded();
            } else {
                mHandler.postDelayed(this, RECORD_TICK);
            }
        }
    };

    @Override
    protected void initData() {
        super.initData();
        userInfoModels = new ArrayList<UserInfoModel>();
        mentionedFriends = new ArrayList<UserInfoModel>();
        recordMp3 = new RecordMp3Util(getRecordAbsolutePath(), sampleRateInHz);
        recordMp3.setHandle(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == RecordMp3Util.MSG_MAX_AMPLITUDE) {
                    maxAmplitude = (Integer) msg.obj;
                }
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        takeUser = (ImageView) findViewById(resource.getViewId("mc_forum_take_user"));
        pressRecordBtn = (Button) findViewById(resource.getViewId("mc_forum_press_record_btn"));
        recordBox = (RelativeLayout) findViewById(resource.getViewId("mc_forum_record_layout"));
        recordImg = (ImageView) findViewById(resource.getViewId("mc_forum_record_img"));
        recordTimeText = (TextView) findViewById(resource.getViewId("mc_forum_record_time_text"));
        recordedBox = (LinearLayout) findViewById(resource.getViewId("mc_forum_recorded_layout"));
        playTimeText = (TextView) findViewById(resource.getViewId("mc_forum_play_time_text"));
        reRecordBtn = (Button) findViewById(resource.getViewId("mc_forum_re_record_btn"));
    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();

        takeVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keyboardState != AUDIO_STATE_SHOW) {
                    changeKeyboardState(AUDIO_STATE_SHOW);
                } else {
                    changeKeyboardState(KEYBOARD_STATE_HIDE);
                }
            }
        });

        takeUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MentionFriendReturnDelegate.getInstance().setOnLoginChannelListener(
                        new MentionFriendReturnDelegate.OnMentionChannelListener() {

                    @Override
                    public void changeMentionFriend(UserInfoModel mentionFriend) {
                        // The "@" is inserted even for the separator row (user id -1), which
                        // leaves the name to be typed.
                        contentEdit.getText().insert(contentEdit.getSelectionEnd(), "@");
                        if (mentionFriend.getUserId() > -1) {
                            getMentionedFriend();
                            if (mentionedFriends.size() < MAX_MENTION_NUM) {
                                // The trailing space ends the name for getMentionedFriend.
                                contentEdit.getText().insert(contentEdit.getSelectionEnd(),
                                        mentionFriend.getNickname() + spaceChar);
                                mentionedFriends.add(mentionFriend);
                            } else {
                                warnMessageByStr(MCStringBundleUtil.resolveString(
                                        resource.getStringId("mc_forum_mention_friend_count"),
                                        MAX_MENTION_NUM + "", BasePublishWithFriendActivity.this));
                            }
                        }
                    }
                });
                Intent intent = new Intent(BasePublishWithFriendActivity.this,
                        MentionFriendActivity.class);
                intent.putExtra("postsUserList", new ArrayList<UserInfoModel>(userInfoModels));
                startActivity(intent);
            }
        });

        pressRecordBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pressRecordBtn.setText(resource.getString("mc_forum_release_end"));
                    recordBox.setVisibility(View.VISIBLE);
                    recording();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    pressRecordBtn.setText(resource.getString("mc_forum_press_record"));
                    recordBox.setVisibility(View.GONE);
                    if (!isOverTime) {
                        recorded();
                    }
                }
                // Keeps the MOVE, UP and CANCEL events that follow the DOWN.
                return true;
            }
        });

        reRecordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAudio();
            }
        });
    }

    /**
     * Brings the text's mentions up to date: every "@name " in the content counts, with the
     * picked friend's model when the name is one of mentionedFriends and with user id 0 for a
     * name typed by hand. Names no longer in the text are dropped.
     */
    protected List<UserInfoModel> getMentionedFriend() {
        String content = contentEdit.getText().toString();
        List<UserInfoModel> tempList = new ArrayList<UserInfoModel>();
        if (content.contains("@")) {
            String[] parts = content.split("@");
            // The first part comes before any "@", so it names nobody.
            for (int i = 1; i < parts.length; i++) {
                int endIndex = parts[i].indexOf(spaceChar);
                if (endIndex > 0) {
                    String nickname = parts[i].substring(0, endIndex);
                    UserInfoModel user = getUserFromFriendsList(mentionedFriends, nickname);
                    if (user == null) {
                        user = new UserInfoModel();
                        user.setUserId(0);
                        user.setNickname(nickname);
                    }
                    tempList.add(user);
                }
            }
        }
        mentionedFriends = tempList;
        return mentionedFriends;
    }

    private UserInfoModel getUserFromFriendsList(List<UserInfoModel> friends, String name) {
        for (int i = 0; i < friends.size(); i++) {
            if (name.equals(friends.get(i).getNickname())) {
                return friends.get(i);
            }
        }
        return null;
    }

    /**
     * Reads the mentions from the text. Subclasses check their input after calling this and
     * start the clip's upload or call uploadAudioSucc.
     */
    @Override
    protected boolean publicTopic() {
        getMentionedFriend();
        return true;
    }

    /**
     * Called once the clip is uploaded (audioPath set), or directly when there is no clip. The
     * subclasses send the post from here.
     */
    protected void uploadAudioSucc() {
    }

    protected String getRecordAbsolutePath() {
        return MCLibIOUtil.getAudioCachePath(this) + AUDIO_TEMP_FILE_NAME;
    }

    private void recording() {
        File f = new File(getRecordAbsolutePath());
        if (f.exists()) {
            f.delete();
        }
        maxAmplitude = 0;
        isOverTime = false;
        isRecording = true;
        startTime = System.currentTimeMillis();
        recordTimeText.setText("0\"");
        recordMp3.start(1);
        mHandler.postDelayed(recordTick, RECORD_TICK);
    }

    /**
     * Stops the recording. A clip of a whole second or more is kept for the post and shown with
     * its length; a shorter one is refused.
     */
    private void recorded() {
        if (!isRecording) {
            return;
        }
        isRecording = false;
        mHandler.removeCallbacks(recordTick);
        recordMp3.stop();
        recordBox.setVisibility(View.GONE);
        int time = (int) ((System.currentTimeMillis() - startTime) / 1000);
        if (time < 1) {
            warnMessageById("mc_forum_warn_recorder_min_len");
            clearAudio();
        } else {
            hasAudio = true;
            audioDuration = time;
            audioPath = "";
            playTimeText.setText(time + "\"");
            pressRecordBtn.setVisibility(View.GONE);
            recordedBox.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Drops the recorded clip and offers the record button again.
     */
    private void clearAudio() {
        File f = new File(getRecordAbsolutePath());
        if (f.exists()) {
            f.delete();
        }
        hasAudio = false;
        audioDuration = 0;
        audioPath = "";
        recordedBox.setVisibility(View.GONE);
        pressRecordBtn.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isRecording) {
            isRecording = false;
            mHandler.removeCallbacks(recordTick);
            recordMp3.stop();
        }
        if (uploadAudioFileAsyncTask != null
                && uploadAudioFileAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            uploadAudioFileAsyncTask.cancel(true);
        }
        File f = new File(getRecordAbsolutePath());
        if (f.exists()) {
            f.delete();
        }
    }

    /**
     * Uploads the recorded clip; on success audioPath holds its address and uploadAudioSucc
     * sends the post. A failed upload shows the error and frees the publish button.
     */
    protected class UploadAudioFileAsyncTask extends AsyncTask<Void, Void, UploadPictureModel> {

        @Override
        protected void onPreExecute() {
            showProgressDialog("mc_forum_warn_update_recored", this);
        }

        @Override
        protected UploadPictureModel doInBackground(Void... params) {
            PostsService postsService = new PostsServiceImpl(BasePublishWithFriendActivity.this);
            String uploadJson = postsService.createUploadJson("audio", getRecordAbsolutePath(), boardId);
            return postsService.uploadAttachment(uploadJson, getRecordAbsolutePath());
        }

        @Override
        protected void onPostExecute(UploadPictureModel result) {
            hideProgressDialog();
            if (result != null) {
                String path = result.getPicPath();
                // A path starting with "#" carries the error code after it.
                if (path.startsWith("#")) {
                    publishIng = false;
                    warnMessageByStr(MCForumErrorUtil.convertErrorCode(
                            BasePublishWithFriendActivity.this, path.substring(1)));
                } else {
                    audioPath = path;
                    uploadAudioSucc();
                }
            } else {
                publishIng = false;
                warnMessageById("mc_forum_warn_update_fail");
            }
        }
    }
}
