package com.brasanix.forum.android.constant;

/**
 * Constants of the topic and post screens. The screens that implement it read no member of it.
 */
public interface PostsApiConstant {
}
