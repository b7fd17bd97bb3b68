/*
 * Integer codes for display styles, home-page ids, tab ids and page-return marks. Groups reuse
 * small values, for example TAB_REPLY_ID and TAB_BOARD_ID are both 0, so a value has meaning only
 * within its own group.
 */
package com.brasanix.base.activity.constant;

/** 一级配置 */
public interface ConfigConstant {
    public static final int CARD_STYLE = 1;

    public static final int DISPLAY_STYLE1 = 1;
    public static final int DISPLAY_STYLE2 = 2;
    public static final int DISPLAY_STYLE3 = 3;
    public static final int DISPLAY_STYLE4 = 4;
    public static final int DISPLAY_STYLE5 = 5;
    /** 功能首页 */
    public static final int PORTAL_ID = 1;
    public static final int HOME_ID = 2;
    /** 画廊首页 */
    public static final int GALLERY_ID = 3;
    /** 消息首页 */
    public static final int MSG_ID = 4;
    /** 广场首页 */
    public static final int PLAZA_ID = 5;
    
    /** 消息页自带的Tab */
    public static final int TAB_REPLY_ID = 0;
    public static final int TAB_AT_ID = 1;
    /** 首页自带的Tab */
    public static final int TAB_BOARD_ID = 0;
    public static final int TAB_NEW_TOPIC_ID = 1;
    public static final int TAB_ESSENCE_TOPIC_ID = 2;
    public static final int TAB_GALLERY_ID = 3;
    /** 返回上个页面手动标记 */
    public static final int TAB_HOME = 1;
    /**
     * TAB_MSG is 3 while TAB_MSG_ID below is 2, so the two message-tab constants cannot be swapped
     * for each other.
     */
    public static final int TAB_MSG = 3;
    public static final int TAB_SURROUND_TOPIC_ID = 4;

    /** 返回上个页面的Tab */
    public static final int TAB_MSG_ID = 2;	
}
