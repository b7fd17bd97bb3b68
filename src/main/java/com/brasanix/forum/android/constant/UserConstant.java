package com.brasanix.forum.android.constant;

/**
 * Constants of the sign-in screens. The screens that implement it read no member of it.
 */
public interface UserConstant {
}
