package com.brasanix.forum.android.constant;

/**
 * Constants of mentioning friends. The adapter that implements it reads no member of it.
 */
public interface MentionFriendConstant {
}
