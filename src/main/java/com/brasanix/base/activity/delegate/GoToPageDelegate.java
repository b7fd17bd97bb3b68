/*
 * Callback that asks its implementer to switch to the given page number.
 */
package com.brasanix.base.activity.delegate;

/**
 * 转页
 * 
 */
public interface GoToPageDelegate {

    public void goToPage(int page);
}
