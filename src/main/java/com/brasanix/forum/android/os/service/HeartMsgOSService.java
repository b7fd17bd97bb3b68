package com.brasanix.forum.android.os.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.HeartInfoModel;
import com.brasanix.forum.android.model.HeartModel;
import com.brasanix.forum.android.model.HeartMsgModel;
import com.brasanix.forum.android.model.HeartMsgUserModel;
import com.brasanix.forum.android.model.HeartPushModel;
import com.brasanix.forum.android.os.service.helper.MessageControllerHelper;
import com.brasanix.forum.android.service.HeartMsgService;
import com.brasanix.forum.android.service.impl.HeartMsgServiceImpl;
import com.brasanix.forum.android.util.DateUtil;
import com.brasanix.forum.android.util.MCLogUtil;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 心跳消息提醒服务
 */
public class HeartMsgOSService extends Service {

    public static final String SERVER_NOTIFICATION_MSG = ".forum.service.heart.beat.notify";

    public static final String REPLY_NOTICE_NUM = "reply_notice_num";

    public static final String MSG_NOTICE_NUM = "msg_notice_num";

    public static final String AT_NOTICE_NUM = "at_notice_num";

    public static final String APP_ICON_GET_INTENT = "service_app_icon";

    public static final String PUSH_NOTICE_NUM = "push_notice_num";

    private final String TAG = "HeartBeatOSService";

    private HeartThread heartThread;

    private HeartIMSDKThread heartImsdkThread;

    private HeartMsgService heartMsgService;

    private static boolean isHBTime = false;

    private static boolean isOpenMonitorServer = true;

    private long timeHeart;

    private int timePush;

    private int iconId = 0;

    private List<HeartMsgModel> heartList;

    private final Object _lock = new Object();

    private SharedPreferencesDB sharedPreferencesDB;
    private long lastRequestTime = 0;
    private boolean isTimeOut;

    public static void setHBTime(boolean isHBTime) {
        HeartMsgOSService.isHBTime = isHBTime;
    }

    /**
     * 设置是否继续运行心跳线程
     */
    public static void setOpenMonitorServer(boolean isOpenMonitorServer) {
        HeartMsgOSService.isOpenMonitorServer = isOpenMonitorServer;
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    private void setHeartList(List<HeartMsgModel> heartList) {
        synchronized (_lock) {
            this.heartList = heartList;
        }
    }

    public void onCreate() {
        super.onCreate();
        initService();
    }

    private void initService() {
        sharedPreferencesDB = SharedPreferencesDB.getInstance(getApplicationContext());
        heartMsgService = new HeartMsgServiceImpl(this);
        heartThread = new HeartThread();
        heartImsdkThread = new HeartIMSDKThread();
        timeHeart = HEART_INTERVAL;
    }

    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (intent != null) {
            // A null intent, as on a sticky restart, keeps the previous icon id.
            iconId = intent.getIntExtra(APP_ICON_GET_INTENT, 0);
        }

        startService();
    }

    /**
     * 上报间隔时间，默认20秒
     */
    public final int HEART_INTERVAL = 20 * 1000;

    /**
     * 超时判断时间，10分钟
     */
    public final int HEART_BEAT_TIME_OUT_10 = 10 * 60 * 1000;

    /**
     * 超时判断时间，5分钟
     */
    public final int HEART_BEAT_TIME_OUT_5 = 5 * 60 * 1000;

    /**
     * push间隔时间，默认20秒
     */
    public final int HEART_PUSH_INTERVAL = 20 * 1000;


    private synchronized void startService() {
        setOpenMonitorServer(true);
        // A 5-minute interval means a thread backed off after 10 minutes in background; a new
        // start restarts both loops so the next poll happens promptly. The run loops exit once the
        // field no longer points at them, so the old thread stops even if the interrupt lands
        // outside sleep.
        if (timeHeart == HEART_BEAT_TIME_OUT_5 && heartThread.isAlive()) {
            heartThread.interrupt();
            heartThread = new HeartThread();
            heartThread.start();
        } else if (!heartThread.isAlive()) {
            try {
                // A finished Thread cannot be started again, so a fresh thread replaces it here.
                heartThread = new HeartThread();
                heartThread.start();
            } catch (Exception e) {
            }
        }

        if (timeHeart == HEART_BEAT_TIME_OUT_5 && heartImsdkThread.isAlive()) {
            heartImsdkThread.interrupt();
            heartImsdkThread = new HeartIMSDKThread();
            heartImsdkThread.start();
        } else if (!heartImsdkThread.isAlive()) {
            try {
                heartImsdkThread = new HeartIMSDKThread();
                heartImsdkThread.start();
            } catch (Exception e) {
            }
        }

    }

    public void onDestroy() {
        super.onDestroy();
        stopService();
        MCLogUtil.e("HeartMsgOSService", "HeartMsgOSService is destory");
    }

    private void stopService() {
        // startService switches the static flag on again when the service is started anew.
        setOpenMonitorServer(false);
        heartThread = null;
        heartImsdkThread = null;
    }

    public boolean stopService(Intent intent) {
        return super.stopService(intent);
    }

    private class HeartIMSDKThread extends Thread {
        @Override
        public void run() {
            try {
                // Same exit rule as HeartThread: a replaced or cleared field ends this loop on its
                // next check.
                while (isOpenMonitorServer && heartImsdkThread == currentThread()) {
                    // Both threads write lastRequestTime, timeHeart and isTimeOut without locking,
                    // so either thread's foreground check can reset the other's background timer.
                    if (isAction()) {//应用在前台时将最后请求时间设为0
                        lastRequestTime = 0;
                    } else {
                        if (lastRequestTime == 0) {//应用在后台时并等于0时将当前时间设为最后请求时间
                            lastRequestTime = DateUtil.getCurrentTime();
                        }
                    }

                    // Example: background since 12:00, so at 12:10 or later the interval becomes
                    // 300000 ms and isTimeOut stays true until the app returns to the foreground
                    // and the elapsed time falls back under 10 minutes.
                    if (lastRequestTime > 0 && DateUtil.getCurrentTime() - lastRequestTime >= HEART_BEAT_TIME_OUT_10) {//如果最后请求时间不为0且当前时间减去最后请求时间大于10分钟，设置请求间隔在，并命名为超时
                        timeHeart = HEART_BEAT_TIME_OUT_5;
                        isTimeOut = true;
                    } else {
                        isTimeOut = false;
                    }

                    getHeartImsdk();
                    sleep(timeHeart);
                }
            } catch (InterruptedException inte) {
                inte.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void getHeartImsdk() {
        List<HeartPushModel> pushList = heartMsgService.getIMSDKHeart(sharedPreferencesDB.getUserId());
        // Any IMSDK heart entries are reported through the push count slot, with their number as
        // the count.
        if (pushList.size() > 0) {
            boardcastToReceiver(0, 0, 0, pushList.size());
        }
    }


    private class HeartThread extends Thread {
        @Override
        public void run() {
            try {
                // The loop ends when monitoring is switched off or when startService or
                // stopService has replaced or cleared the field, so only the current thread keeps
                // polling.
                while (isOpenMonitorServer && heartThread == currentThread()) {
                    if (isAction()) {//应用在前台时将最后请求时间设为0
                        lastRequestTime = 0;
                    } else {
                        if (lastRequestTime == 0) {//应用在后台时并等于0时将当前时间设为最后请求时间
                            lastRequestTime = DateUtil.getCurrentTime();
                        }
                    }

                    // Once set to the 5-minute value, timeHeart is not restored here; getHeart
                    // only replaces it with a server value while not timed out.
                    if (lastRequestTime > 0 && DateUtil.getCurrentTime() - lastRequestTime >= HEART_BEAT_TIME_OUT_10) {//如果最后请求时间不为0且当前时间减去最后请求时间大于10分钟，设置请求间隔在，并命名为超时
                        timeHeart = HEART_BEAT_TIME_OUT_5;
                        isTimeOut = true;
                    } else {
                        isTimeOut = false;
                    }

                    getHeart();
                    sleep(timeHeart);
                }
            } catch (InterruptedException inte) {
                inte.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void getHeart() {
        HeartModel heartModel = heartMsgService.getHeartModel();

        // A server-supplied heart time overrides the interval only on a successful response and
        // only while not in background timeout, so the 5-minute back-off is not undone by the
        // server.
        if (null != heartModel && StringUtil.isEmpty(heartModel.getErrorCode()) && !isTimeOut) {
            long hBTime = heartModel.getHeartTime();
            if (hBTime > 0) {
                timeHeart = hBTime;
            }
        }

        long userId = sharedPreferencesDB.getUserId();
        if (heartModel != null && StringUtil.isEmpty(heartModel.getErrorCode())) {
            HeartInfoModel atMeModel = heartModel.getAtMeInfo();
            HeartInfoModel replyModel = heartModel.getReplyInfo();

            // Counts are broadcast only when the server time is newer than the stored one, so
            // repeated polls with the same data do not re-notify.
            if (atMeModel.getTime() > sharedPreferencesDB.getAtMeTime(userId)) {
                sharedPreferencesDB.setAtMeModel(atMeModel.getTime(), atMeModel.getCount(), userId);
                // The at-me count goes in the third argument and the reply count in the first; the
                // order matches the extra names in boardcastToReceiver.
                boardcastToReceiver(0, 0, sharedPreferencesDB.getAtMeCount(userId), 0);

                MessageControllerHelper.getInstance().updateMsgNum(this.getApplicationContext(), 1, atMeModel.getCount(), userId);
            }

            if (replyModel.getTime() > sharedPreferencesDB.getReplyTime(userId)) {
                sharedPreferencesDB.setReplyModel(replyModel.getTime(), replyModel.getCount(), userId);
                boardcastToReceiver(sharedPreferencesDB.getReplyCount(userId), 0, 0, 0);

                MessageControllerHelper.getInstance().updateMsgNum(this.getApplicationContext(), 2, replyModel.getCount(), userId);
            }

            List<HeartInfoModel> pmInfos = heartModel.getPmInfos();
            List<HeartInfoModel> createInfos = new ArrayList<HeartInfoModel>();
            if (pmInfos != null && !pmInfos.isEmpty()) {
                for (int i = 0; i < pmInfos.size(); i++) {
                    HeartInfoModel model = pmInfos.get(i);
                    boolean isCreate = heartMsgService.createTable(model.getFromUid(), userId);
                    if (isCreate) {
                        long time = heartMsgService.getMsgListTime(model.getFromUid(), userId);
                        long startTime = sharedPreferencesDB.getStartTime();
                        MCLogUtil.e("test", "startTime===" + startTime);

                        // Only senders with messages newer than the local list time are fetched;
                        // with no local history, fetching starts from the stored start time, and
                        // messages older than that just move the list time forward.
                        if (model.getTime() > time) {
                            if (time == 0) {
                                if (model.getTime() > startTime) {
                                    HeartInfoModel heartInfoModel = new HeartInfoModel();
                                    heartInfoModel.setFromUid(model.getFromUid());
                                    heartInfoModel.setStartTime(startTime);
                                    heartInfoModel.setStopTime(0);
                                    createInfos.add(heartInfoModel);
                                } else {
                                    heartMsgService.updateTime(model.getTime(), model.getFromUid(), userId);
                                }

                            } else {
                                HeartInfoModel heartInfoModel = new HeartInfoModel();
                                heartInfoModel.setFromUid(model.getFromUid());
                                heartInfoModel.setStartTime(time);
                                heartInfoModel.setStopTime(0);
                                createInfos.add(heartInfoModel);
                            }
                        }
                    }
                }

                // All pending senders go into one request, so one network call serves every
                // conversation in this beat.
                if (!createInfos.isEmpty()) {
                    String createPMStr = heartMsgService.createJson(createInfos);
                    createInfos.clear();
                    HeartModel msgModel = heartMsgService.getHeartMsgModel(createPMStr);
                    if (msgModel != null) {
                        HeartMsgUserModel loginUserModel = msgModel.getUserModel();
                        List<HeartMsgUserModel> pmList = msgModel.getPmList();
                        boolean isSave = false;
                        if (pmList != null && !pmList.isEmpty() && loginUserModel != null) {

                            for (int i = 0; i < pmList.size(); i++) {
                                HeartMsgUserModel model = pmList.get(i);
                                List<HeartMsgModel> msgList = model.getMsgList();
                                if (msgList != null && !msgList.isEmpty()) {
                                    isSave = heartMsgService.saveMessageInfo(loginUserModel.getUid(), model.getFromUid(), msgList);
                                    if (isSave) {
                                        MessageControllerHelper.getInstance().updateMsgNum(
                                                this.getApplicationContext(),
                                                3,
                                                heartMsgService.getMsgListCount(model.getFromUid(), userId),
                                                model.getFromUid());


                                        MessageControllerHelper.MessageControllerChatListener messageControllerChatListener = MessageControllerHelper.getInstance().getMessageControllerChatListener();
                                        if (messageControllerChatListener != null) {
                                            messageControllerChatListener.showChatRoomData(model.getFromUid());
                                        }
                                    }
                                }
                            }

                            // isSave holds only the last sender's save result, so an earlier
                            // successful save followed by a failed one skips the broadcast below.
                            MCLogUtil.e("isSave", "" + isSave);
                            if (isSave) {
                                for (int i = 0; i < pmList.size(); i++) {
                                    HeartMsgUserModel model = pmList.get(i);
                                    MessageControllerHelper.MessageControllerChatListener messageControllerChatListener = MessageControllerHelper.getInstance().getMessageControllerChatListener();
                                    // If any sender in this batch is the user currently open in
                                    // chat, the whole message broadcast is skipped, since the chat
                                    // screen already shows the new data.
                                    if (messageControllerChatListener != null && model.getFromUid() == messageControllerChatListener.getCurrentChatUserId()) {
                                        return;
                                    }
                                }
                                boardcastToReceiver(0, 1, 0, 0);
                            }
                        }
                    }
                }
            }
        }
    }

    private void getPush() {
        MCLogUtil.e("sharedPreferencesDB.getPushMsgListJson()", sharedPreferencesDB.getPushMsgListJson());
        int pushMsNum = 0;
        // Any non-empty stored push JSON counts as exactly one push, whatever it contains.
        if (sharedPreferencesDB.getPushMsgListJson() != null && !sharedPreferencesDB.getPushMsgListJson().equals("")) {
            pushMsNum = 1;
        }
        if (pushMsNum > 0) {
            boardcastToReceiver(0, 0, 0, pushMsNum);
        }
    }

    private void boardcastToReceiver(int replyNoticeNum, int msgTotalNum, int relationalNoticeNum, int pushNum) {
        // The action is prefixed with the package name so each app using this library only gets
        // its own broadcasts.
        Intent intent = new Intent(getPackageName() + SERVER_NOTIFICATION_MSG);
        intent.putExtra(REPLY_NOTICE_NUM, replyNoticeNum);
        intent.putExtra(MSG_NOTICE_NUM, msgTotalNum);
        intent.putExtra(AT_NOTICE_NUM, relationalNoticeNum);
        // The icon id passed to onStart is forwarded so the receiver can build its notification
        // with the app's icon; it is 0 if no start intent carried one.
        intent.putExtra(APP_ICON_GET_INTENT, iconId);
        intent.putExtra(PUSH_NOTICE_NUM, pushNum);

        sendBroadcast(intent);
    }


    public boolean isAction() {
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is checked; the app counts as foreground only when its package owns
        // that task's top activity.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (topActivity.getPackageName().equals(getApplicationContext().getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
