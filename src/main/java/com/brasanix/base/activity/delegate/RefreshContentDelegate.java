/*
 * Callback asking its implementer to reload the content it shows.
 */
package com.brasanix.base.activity.delegate;

/**
 * 内容刷新接口
 * 
 */
public interface RefreshContentDelegate {

    public void refreshContent();
}
