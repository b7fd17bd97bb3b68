package com.brasanix.forum.android.util;

/**
 * The forum's name for the shared file helpers; every member is
 * com.brasanix.android.utils.MCLibIOUtil's.
 */
public class MCLibIOUtil extends com.brasanix.android.utils.MCLibIOUtil {
}
