/*
 * String keys plus integer request, result and dialog codes for moving between pages. Request
 * codes are 100 and 101 and result codes are 200 and 201, which keeps the two sets apart. The keys
 * are plain names, so two constants holding the same string address the same entry.
 */
package com.brasanix.base.activity.constant;

/** 页面跳转常量 */
public interface IntentConstant {
    
    /** 请求码 */
    public static final int REQUEST_CODE_HOME = 100;
    public static final int REQUEST_CODE_SET = 101;
    
    /** 结果码 */
    public static final int RESULT_CODE_HOME = 200;
    public static final int RESULT_CODE_SET = 201;
    
    public static final String INTENT_START_HOMEACTIVITY = "startHomeActivity";
    /** 跳转首页选定Tab */
    public static final String INTENT_SELECT_TAB = "selectTab";
    
    

    /**
     * Holds the same string as BUNDLE_MODULEMODEL, so either constant reaches the same entry.
     */
    public static final String INTENT_MODULEMODEL = "moduleModel";
    
    public static final String BUNDLE_BOARD_ID = "boardId";
    public static final String BUNDLE_BOARD_NAME = "boardName";
    public static final String BUNDLE_MODULEMODEL = "moduleModel";
    public static final String BUNDLE_MODULE_ID = "moduleId";
    public static final String BUNDLE_TOPIC_TYPE = "topicType";
    public static final String BUNDLE_IS_PICLIST = "picList";

    public static final String USER_TOPIC = "user_topic";
    
    /** 对话框样式 */
    public static final String INTENT_DIALOG_PATTERN = "pattern";
    public static final int DIALOG_PATTERN_CANNOT = 0;
    public static final int DIALOG_PATTERN_CAN = 1;
    
    /**---------------以下均为Bundle中的Key值----------------------*/
    public static final String SAVE_INSTANCE_CONFIG_MODEL = "configModel";
    public static final String SAVE_INSTANCE_FORUM_CACHE = "forumCache";

}
