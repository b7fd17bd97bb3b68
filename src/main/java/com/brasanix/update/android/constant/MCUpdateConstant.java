package com.brasanix.update.android.constant;

/**
 * Constants of the update check. NotificationUtil implements it but reads no member of it.
 */
public interface MCUpdateConstant {
}
