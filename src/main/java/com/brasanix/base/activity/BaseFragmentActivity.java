/*
 * Base activity that runs a fixed setup sequence in onCreate: window features, shared services,
 * intent data, then the subclass's initViews and initWidgetActions, then the onTheme hook and a
 * slide-in transition. It registers with the application's activity list and observable at
 * creation, and removes itself from the list in onDestroy. onResume and onPause register and
 * unregister the broadcast receiver and update the application's visible flag by checking whether
 * the front task's top activity belongs to this package. It also offers helpers that subclasses
 * use for toasts, a cancellable progress dialog, the soft keyboard and a list of async tasks.
 */
package com.brasanix.base.activity;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.brasanix.base.activity.application.ForumApplication;
import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.observable.ActivityObserver;
import com.brasanix.base.activity.receiver.MCForumReceiver;
import com.brasanix.base.activity.utils.ImageCache;
import com.brasanix.base.activity.utils.MCBitmapImageCache;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.forum.android.service.impl.ForumServiceImpl;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;

import java.util.List;

public abstract class BaseFragmentActivity extends FragmentActivity implements
    MCConstant {
  
  protected FragmentManager fragmentManager;
  protected ForumApplication application;
  protected Bundle savedInstanceState;
  protected MCResource resource;
  /**
   * Filled by addAsyncTask and emptied by clearAsyncTask; neither creates it, so a subclass must
   * assign it before either runs.
   */
  protected List<AsyncTask<?, ?, ?>> loadDataAsyncTasks;
  protected String appKey;
  protected ModuleModel moduleModel;
  protected ProgressDialog myDialog;
  protected Handler mHandler;
  protected SharedPreferencesDB sharedPreferencesDB;
  protected LayoutInflater inflater;
  protected AsyncTaskLoaderImage asyncTaskLoaderImage;
  /**
   * One observer per activity instance; the same object is passed to every notify call on the
   * application's observable, so create, save-state and back events can be matched to this
   * activity.
   */
  protected ActivityObserver activityObserver;
  private Intent intent;
  private MCForumReceiver forumReceiver;
  private InputMethodManager imm;
  protected int currentPosition = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Kept so the subclass hooks called later in onCreate can read the restore state without
    // needing it as a parameter.
    this.savedInstanceState = savedInstanceState;
    // The key is this instance's toString, so each activity instance asks for the loader under its
    // own key.
    asyncTaskLoaderImage = AsyncTaskLoaderImage.getInstance(
        getApplicationContext(), this.toString());

    ImageCache.setImageCacheDir(LOCAL_POSITION_DIR);
    MCBitmapImageCache.setImageCacheDir(LOCAL_POSITION_DIR);
    // The order matters: the window feature must be requested before any content is set, and
    // initBaseData fills resource, application and the other shared fields that initData,
    // initViews and the transition below rely on.
    initBaseViews(); 
    initBaseData(savedInstanceState);
    initData();
    initViews();
    initWidgetActions();
    onTheme();
    // Uses resource, which is only non-null after initBaseData has run.
    overridePendingTransition(resource.getAnimId("right_in"), resource.getAnimId("left_out"));
  }

  protected void initBaseViews() {
    requestWindowFeature(Window.FEATURE_NO_TITLE);
  }

  protected void initBaseData(Bundle savedInstanceState) {
    forumReceiver = new MCForumReceiver(this);
    imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    sharedPreferencesDB = SharedPreferencesDB.getInstance(getApplicationContext());
    application = ForumApplication.getInstance();
    // Paired with application.remove(this) in onDestroy.
    application.addAcitvity(this);
    appKey = new ForumServiceImpl().getForumKey(this);
    resource = MCResource.getInstance(getApplicationContext());
    mHandler = new Handler();
    inflater = LayoutInflater.from(this);
    
    activityObserver = new ActivityObserver(this);
    application.getActivityObservable().registerObserver(activityObserver);

    // Passes the restore bundle to the observable at creation, matching the bundle forwarded in
    // onSaveInstanceState.
    application.getActivityObservable().notifyActivityCreate(activityObserver, savedInstanceState);
  }

  public void clearNotification() {
    NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(
        Context.NOTIFICATION_SERVICE);
    // Cancels the notification posted under id 5 with no tag; others are left alone.
    mNotificationManager.cancel(5);
  }

  protected void initData() {
    intent = getIntent();
    moduleModel = (ModuleModel) intent.getSerializableExtra("moduleModel");
  }

  protected void onTheme() {
  }

  protected abstract void initViews();

  protected abstract void initWidgetActions();

  @Override
  protected void onResume() {
    super.onResume();
    forumReceiver.regBroadcastReceiver();
    // isAction is true when the front task's top activity is from this package, so returning to
    // the foreground marks the whole application visible again.
    if(isAction() && !application.isApplicationVisible()) {
      application.setApplicationVisible(true);
    }
  }  
  
  @Override
  protected void onPause() {
    super.onPause();
    forumReceiver.unregBroadcastReceiver();
    
    // When pausing because another app's activity is now on top, the application is marked
    // invisible; switching between this app's own activities keeps it visible.
    if (!isAction()) {
      application.setApplicationVisible(false);
    }
  }

  @Override
  public void startActivity(Intent intent) {
      super.startActivity(intent);
      overridePendingTransition(resource.getAnimId("right_in"), resource.getAnimId("left_out"));
  }

@Override
  public void startActivityForResult(Intent intent, int requestCode) {
      super.startActivityForResult(intent, requestCode);
      overridePendingTransition(resource.getAnimId("right_in"), resource.getAnimId("left_out"));
  }
  
  /**
   * getRunningTasks(1) returns at most the front task; a null or empty list is treated as not in
   * front.
   */
  private boolean isAction() {
    ActivityManager am = (ActivityManager) getApplicationContext()
        .getSystemService(Context.ACTIVITY_SERVICE);
    List<RunningTaskInfo> task = am
        .getRunningTasks(1);
    if (task != null && !task.isEmpty()) {
      ComponentName topActivity = task.get(0).topActivity;
      if (topActivity.getPackageName().equals(
          getApplicationContext().getPackageName())) {
        return true;
      }
    }
    return false;

  }
  
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Forwards the outgoing bundle so the observer can store its state, which then comes back
    // through notifyActivityCreate on recreation.
    application.getActivityObservable().notifyActivitySaveInstanceState(
        activityObserver, outState);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    application.remove(this);
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
    System.gc();
  }

  protected void warnMessageById(String warnMessId) {
    Toast.makeText(this, resource.getStringId(warnMessId), Toast.LENGTH_SHORT)
        .show();
  }

  protected void warnMessageByStr(String message) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
  }

  protected void showProgressDialog(String messageId,
      final AsyncTask asyncTask) {
    myDialog = new ProgressDialog(this);
    myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    myDialog.setTitle(getResources().getString(
        resource.getStringId("mc_forum_dialog_tip")));
    myDialog.setMessage(getResources().getString(
        resource.getStringId(messageId)));
    myDialog.setIndeterminate(false);
    myDialog.setCancelable(true);
    // This listener consumes every key, so the dialog's own back handling never runs; back instead
    // hides the dialog and cancels the task if it has not finished.
    myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          hideProgressDialog();
          if (asyncTask != null
              && asyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            asyncTask.cancel(true);
          }
        }
        return true;
      }
    });
    myDialog.show();
  }

  protected void hideProgressDialog() {
    if(myDialog != null) {
      myDialog.cancel();
    }
  }

  public void hideSoftKeyboard() {
    if (getCurrentFocus() != null) {
      imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
              InputMethodManager.HIDE_NOT_ALWAYS);
    }

  }

  public void showSoftKeyboard() {
    if (getCurrentFocus() != null) {
      imm.showSoftInput(getCurrentFocus(),
              InputMethodManager.SHOW_IMPLICIT);
    }
  }

  public void showSoftKeyboard(View view) {
    view.requestFocus();
    imm.showSoftInput(view,
            InputMethodManager.SHOW_IMPLICIT);
  }

  protected void back() {
    // A first back press with a visible dialog only closes the dialog; the activity finishes on a
    // later call.
    if (myDialog != null && myDialog.isShowing()) {
      hideProgressDialog();
    } else {
    finish();
    }
  }

  protected void clearAsyncTask() {
    // The size is read once, then each task is cancelled with interruption before the list is
    // emptied.
    int size = loadDataAsyncTasks.size();
    for (int i = 0; i < size; i++) {
      loadDataAsyncTasks.get(i).cancel(true);
    }
    loadDataAsyncTasks.clear();
  }

  protected void addAsyncTask(AsyncTask<?, ?, ?> asyncTask) {
    loadDataAsyncTasks.add(asyncTask);
  }

  @Override
  public void onBackPressed() {
    // This class returns 1, so the else branch runs unless a subclass returns 0; then the
    // observable may intercept back, and a true result suppresses the default handling.
    if(getActivityDialogPattern() == 0) {
      boolean isInterceptBack = application
          .getActivityObservable().notifyActivityDestory(activityObserver);

      if (!isInterceptBack) {
        super.onBackPressed();
      }
    } else {
      super.onBackPressed();
      overridePendingTransition(resource.getAnimId("left_in"), resource.getAnimId("right_out"));

      
    }

  }
  
  @Override
public void finish() {
   super.finish();
   overridePendingTransition(resource.getAnimId("left_in"), resource.getAnimId("right_out"));
  
}

  /**
   * activity dialog模式
   */
  protected int getActivityDialogPattern() {

    // Non-zero means back always falls through to the default behaviour with the reverse slide
    // transition.
    return 1;
  }
}
