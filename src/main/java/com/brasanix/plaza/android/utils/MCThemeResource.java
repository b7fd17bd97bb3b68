package com.brasanix.plaza.android.utils;

/**
 * The theme's resources as handed to ForumConfig.initNav. No caller reads a member of it.
 */
public class MCThemeResource {
}
