/*
 * Common base for the app's support-library fragments. onCreateView gathers shared services
 * (application, forum key, resources, preferences, image loader and a Handler), then calls
 * initData, the subclass's initViews and initWidgetActions in that order, and returns the inflated
 * view. Because initData runs before initViews, argument fields such as moduleModel are already
 * set when views are built. It also offers a progress dialog that can cancel a task, toasts, soft
 * keyboard control, and Back handling that closes the dialog before it finishes the activity.
 */
package com.brasanix.base.activity.fragment;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.brasanix.base.activity.application.ForumApplication;
import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.utils.ImageCache;
import com.brasanix.base.activity.utils.MCBitmapImageCache;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.forum.android.service.impl.ForumServiceImpl;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;

/**
 * Fragment的基类
 * 
 */
public abstract class BaseFragment extends Fragment {
  // 用于下载图片后，同步图片显示的
  protected Handler mHandler;
  /**
   * Fetched only after initViews returns, so the keyboard methods must not be called from initData
   * or initViews.
   */
  private InputMethodManager imm;
  /**
   * Holds the dialog most recently created by showProgressDialog; hideProgressDialog and back act
   * only on this one.
   */
  protected ProgressDialog myDialog;
  protected ForumApplication application;

  protected ModuleModel moduleModel;
  protected View view;
  protected Bundle args;
  protected MCResource mcResource;

  protected String appKey;

  protected AsyncTaskLoaderImage asyncTaskLoaderImage;
  protected SharedPreferencesDB sharedPreferencesDB;

  protected Activity activity;

  /**
   * Protected so subclasses can read or change it; it defaults to 20.
   */
  protected int pageSize        = 20;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Cached because later helpers such as the toasts and back use this field rather than calling
    // getActivity again.
    activity = getActivity();

    application = (ForumApplication) activity.getApplication();
    // A new ForumServiceImpl is created each time the view is created, only to read the forum key
    // for this activity.
    appKey = new ForumServiceImpl().getForumKey(activity);
    mcResource =  MCResource.getInstance(getActivity().getApplicationContext());
    sharedPreferencesDB = SharedPreferencesDB.getInstance(getActivity().getApplicationContext());
    // Created here on the main thread, so runnables posted to it later run on the UI thread.
    mHandler = new Handler();
    
    // Both image caches are pointed at the same local directory before the image loader is
    // obtained.
    ImageCache.setImageCacheDir(MCConstant.LOCAL_POSITION_DIR);
    MCBitmapImageCache.setImageCacheDir(MCConstant.LOCAL_POSITION_DIR);
    // Passes this fragment's toString as the key argument, a value specific to this fragment
    // instance.
    asyncTaskLoaderImage = AsyncTaskLoaderImage.getInstance(getActivity()
        .getApplicationContext(), this.toString());
    // initData runs before any view exists, so overrides must not touch view fields; the default
    // only reads the arguments bundle.
    initData();
    
    view = initViews(inflater, container, savedInstanceState);
    
    imm = (InputMethodManager) getActivity().getSystemService(
        Context.INPUT_METHOD_SERVICE);
    // Listeners are attached last, after initViews has created the widgets they refer to.
    initWidgetActions();
    return view;
  }

  /**
   * 有的对话框等待的时间会很长，如果高级用户想取消任务，只需把 AsynTask作为参数传进来即可
   * 
   * @param resString
   * @param asyncTask
   */
  protected void showProgressDialog(String resString, final AsyncTask asyncTask) {
    // Each call creates a new dialog; the title and message are looked up by resource name, so
    // resString is a resource key, not display text.
    myDialog = new ProgressDialog(getActivity());
    myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    myDialog.setTitle(mcResource.getString("mc_forum_dialog_tip"));
    myDialog.setMessage(mcResource.getString(resString));
    myDialog.setIndeterminate(false);
    // The key listener below consumes every key, Back included, so Back is handled there rather
    // than by the dialog's own cancel.
    myDialog.setCancelable(true);
    myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

      @Override
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // On Back the dialog is hidden, and a task that was passed and has not finished is
        // cancelled with interruption; with a null task only the dialog closes.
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
    // Does nothing when no dialog has been created yet.
    if (myDialog != null) {
      myDialog.cancel();
    }
  }

  /**
   * 根据对话框是否可见判断是否关闭其对话框
   */
  protected void back() {
    // One Back press closes a visible dialog; a press with no dialog showing finishes the host
    // activity.
    if (myDialog != null && myDialog.isShowing()) {
      hideProgressDialog();
    } else {
      activity.finish();
    }
  }
  
  /**
   * Does nothing in this base class; subclasses can override it.
   */
  public void loadDataByNet() {
  
  }

  protected void getActivityArguments() {
    // Reads the Serializable stored under the key moduleModel; with no arguments, moduleModel
    // stays null.
    args = getArguments();
    if (args != null) {
      moduleModel = (ModuleModel) args.getSerializable("moduleModel");
    }
  }

  /**
   * 初始化数据源
   */
  protected void initData() {
    getActivityArguments();
  }

  /**
   * 根据ID显示提示信息
   * 
   * @param warnMessId
   */
  protected void warnMessageById(String warnMessId) {
    // warnMessId is a resource name, turned into a string id by mcResource before the short toast
    // is shown.
    Toast.makeText(activity, mcResource.getStringId(warnMessId), Toast.LENGTH_SHORT).show();
  }

  protected void warnMessageByStr(String message) {
    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
  }

  /**
   * 初始化视图内容
   * 
   * @param inflater
   * @param container
   * @param savedInstanceState
   * @return
   */
  protected abstract View initViews(LayoutInflater inflater,
      ViewGroup container, Bundle savedInstanceState);

  /**
   * 初始化控件，加入动作监听器
   */
  protected abstract void initWidgetActions();

  @Override
  public void onDestroy() {
    super.onDestroy();
  }
  
  /**
   * 隐藏键盘
   */
  public void hideSoftKeyboard() {
    // Does nothing when no view has focus, because the window token is taken from the focused
    // view.
    if (getActivity().getCurrentFocus() != null) {
      imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
          .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
  }
  
  /**
   * 显示键盘
   */
  public void showSoftKeyboard() {
    // Needs a focused view; the keyboard is requested with SHOW_IMPLICIT for that view.
    if (getActivity().getCurrentFocus() != null) {
      imm.showSoftInput(getActivity().getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
    }
  }
  
  /**
   * 显示键盘
   * @param view
   */
  public void showSoftKeyboard(View view) {
    // Focus is requested first because the input method shows the keyboard for the focused view.
    view.requestFocus();
    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
  }
  
  /**
   * 清除通知
   */
  public void clearNotification() {
    // Cancels the notification posted with id 5 through the activity's NotificationManager.
    NotificationManager nm = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
    nm.cancel(5);
  }
  
  /**
   * This is not a Fragment callback, so it runs only if the host forwards key events here. It
   * returns true only for Back, after back() has run, and leaves other keys unhandled.
   */
  public boolean onKeyDown(int kyeCode, KeyEvent event) {
    boolean bln = false;
    if (kyeCode == KeyEvent.KEYCODE_BACK) {
      back();
      bln = true;
    }
    return bln;
  }

}
