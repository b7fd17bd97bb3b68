/*
 * Constants shared by the sharing code: numeric codes for content types, share kinds and layout
 * style, plus the string keys and values used for request parameters, resolution, exhibition name
 * and PHP content types.
 */
package com.brasanix.share.android.constant;

/*
 * 分享常量接口
 */
public interface MCShareConstant {

    /**
     * Content-type codes are not contiguous (4 and 6 are not defined here), so they cannot be
     * treated as a dense 1 to 7 range.
     */
    public static final int CONTENT_TYPE_FORUM = 1;
    public static final int CONTENT_TYPE_GALLERY = 2;
    public static final int CONTENT_TYPE_INFO = 3;
    public static final int CONTENT_TYPE_VIDEO = 5;
    public static final int CONTENT_TYPE_BAIKE= 7;
    
    public final static int STYLE_PIC_WORD = 1;

    public final static String RESOLUTION_320X480 = "320x480";

    public final static String EXHIBITION_SHARE = "share";

    /**
     * Any lookup by these keys compares the string values, not the constant names.
     */
    public final static String PARAM_FORUM_KEY = "forumKey";
    public final static String PARAM_CONTENT_TYPE = "contentType";
    public final static String PARAM_STYLE = "style";
    public final static String PARAM_SHARE_FROM = "shareFrom";
    public final static String PARAM_TOPIC_ID = "topicId";
    public final static String PARAM_REPLY_POSTS_ID = "replyPostsId";
    public static final String PARAM_BASE_URL = "baseUrl";
    /**
     * The SHARE_ codes 1 to 6 reuse the same numbers as the CONTENT_TYPE_ codes, and
     * SHARE_POSITION stands apart at 1002, so a bare int does not show which set it belongs to.
     */
    public final static int SHARE_PICTURE = 1;
    public final static int SHARE_INFO = 2;
    public final static int SHARE_TOPIC = 3;
    public final static int SHARE_MUSIC = 4;
    public final static int SHARE_VIDEO = 5;
    public final static int SHARE_APP = 6;
    public final static int SHARE_POSITION = 1002;

    public final static String FROM_PHP = "php";

    public final static String PHP_CONTENT_TYPE_TOPIC = "topic";
    public final static String PHP_CONTENT_TYPE_NEWS = "news";
}
