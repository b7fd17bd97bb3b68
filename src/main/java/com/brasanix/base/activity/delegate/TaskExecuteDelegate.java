/*
 * Task result callback with two success overloads, one taking an event id string and one a
 * permission model, plus a failure method.
 */
package com.brasanix.base.activity.delegate;

import com.brasanix.forum.android.model.UserInfoPermModel;

/**
 * @Description：任务执行接口，操作成功执行成功的接口，失败执行失败的接口
 */
public interface TaskExecuteDelegate {

    public void executeSuccess(String eventId);

    public void executeSuccess(UserInfoPermModel perm);

    public void executeFail();
}
