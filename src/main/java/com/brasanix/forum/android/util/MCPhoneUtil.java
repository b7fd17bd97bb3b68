package com.brasanix.forum.android.util;

/**
 * The phone helpers under their other name; every member is PhoneUtil's.
 */
public class MCPhoneUtil extends PhoneUtil {
}
