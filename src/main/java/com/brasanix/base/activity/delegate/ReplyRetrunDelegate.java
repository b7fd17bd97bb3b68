/*
 * Callback telling the implementer that a reply has been completed.
 */
package com.brasanix.base.activity.delegate;

/**
 * 回复贴完成接口
 * 
 */
public interface ReplyRetrunDelegate {

    public void replyReturn();
}
