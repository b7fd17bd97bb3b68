/*
 * Holds one login listener through a single eagerly created instance, so any caller can fetch the
 * registered listener and call changeLogin after the login state changes.
 */
package com.brasanix.base.activity.delegate;

/**
 * 登陆监听器，用于登陆后的相关操作
 * 
 */
public class LoginReturnDelegate {

    /**
     * Only one listener is kept; each set call replaces the previous one, and it is null until
     * set.
     */
    private OnLoginChannelListener onLoginChannelListener;

    private static final LoginReturnDelegate loginReturnDelegate = new LoginReturnDelegate();

    public static LoginReturnDelegate getInstance() {
        return loginReturnDelegate;
    }

    public OnLoginChannelListener getOnLoginChannelListener() {
        return onLoginChannelListener;
    }

    public void setOnLoginChannelListener(
            OnLoginChannelListener onLoginChannelListener) {
        this.onLoginChannelListener = onLoginChannelListener;
    } // 用于设置登陆后的监听器

    public interface OnLoginChannelListener {

        /**
         * 登陆状态改变时回调
         */
        public void changeLogin();
    }
}
