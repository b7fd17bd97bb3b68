/*
 * Callback that lets the implementer close its activity once login completes.
 */
package com.brasanix.base.activity.delegate;

/**
 * 登录完成接口
 * 
 */
public interface RegLoginFinishDelegate {

    public void activityFinish();
}
