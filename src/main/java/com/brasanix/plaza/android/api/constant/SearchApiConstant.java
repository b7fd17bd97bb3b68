package com.brasanix.plaza.android.api.constant;

/**
 * search api constant uses to search
 * {@link com.brasanix.plaza.android.service.SearchService} all api constant must
 * use this constant. must not use local constant.
 * 
 */
public interface SearchApiConstant {

    /**
     * key of param method.
     */
    public static final String PARAM_SEARCH_MODE = "searchMode";

    /**
     * key of param method.
     */
    public static final String PARAM_KEY_WORD = "keyword";

    /**
     * key of param method.
     */
    public static final String PARAM_USER_ID = "userId";

    /**
     * key of param method.
     */
    public static final String PARAM_BAIKE_TYPE = "baikeType";

    /**
     * key of param method, value must be {@link #PLAT_TYPE_VALUE}.
     */
    public static final String PLAT_TYPE = "platType";

    /**
     * value of {@link #PLAT_TYPE}.
     */
    public static final String PLAT_TYPE_VALUE = "1";

    /**
     * key of param method, value must be {@link #SDK_VERSION_VALUE}.
     */
    public static final String SDK_VERSION = "sdkVersion";

    /**
     * value of {@link #SDK_VERSION}.
     */
    public static final String SDK_VERSION_VALUE = "10304";

    /**
     * param method key.
     */
    public static final String PARAM_FORUM_ID = "forumId";

    /**
     * param method key.
     */
    public static final String PARAM_FORUM_KEY = "forumKey";

    /**
     * response message key.
     */
    public static final String LIST = "list";

    /**
     * response message key.
     */
    public static final String HAS_NEXT = "has_next";

    /**
     * response message key.
     */
    public static final String TOTAL_NUM = "total_num";

    /**
     * included in list key.
     */
    public static final String BOARD_ID = "board_id";

    /**
     * included in list key.
     */
    public static final String FORUM_ID = "forum_id";

    /**
     * included in list key.
     */
    public static final String TOPIC_ID = "topic_id";

    /**
     * included in list key.
     */
    public static final String USER_ID = "user_id";

    /**
     * included in list key.
     */
    public static final String BAIKE_TYPE = "baike_type";

    /**
     * included in list key.
     */
    public static final String TITLE = "title";

    /**
     * included in list key.
     */
    public static final String USER_NICK_NAME = "user_nick_name";

    /**
     * included in list key.
     */
    public static final String SUMMARY = "summary";

    /**
     * included in list key.
     */
    public static final String IMG_URL = "img_url";

    /**
     * included in list key.
     */
    public static final String PIC_PATH = "pic_path";

    /**
     * included in list key.
     */
    public static final String CLICK_URL = "click_url";

    /**
     * included in list key.
     */
    public static final String NUM_IID = "num_iid";

    /**
     * included in list key.
     */
    public static final String STATUS = "status";

    /**
     * included in list key.
     */
    public static final String RATIO = "ratio";

    /**
     * included in list key.
     */
    public static final String SINGER = "singer";

    /**
     * included in list key.
     */
    public static final String SOURCE_TYPE = "source_type";

    /**
     * included in list key.
     */
    public static final String LAST_REPLY_DATE = "last_reply_date";
    
    /**
     * included in list key.
     */
    public static final String IS_ESSENCE = "is_essence";
    
    /**
     * included in list key.
     */
    public static final String IS_FAVOR = "is_favor";
    
    /**
     * included in list key.
     */
    public static final String IS_TOP = "is_top";
    
    /**
     * included in list key.
     */
    public static final String IS_HOT = "is_hot";
    
    /**
     * Request parameter keys for the device identifiers; like the other keys here, callers must
     * use these constants, never local string literals.
     */
    public static final String IMEI = "imei";
    
    /**
     * Key for the subscriber identity sent with a search request.
     */
    public static final String IMSI = "imsi";
    
    /**
     * Key for the page number requested; the search service passes its currentPage value under
     * this key.
     */
    public static final String PAGE = "page";
    
    /**
     * Key for how many results one page holds. Its camelCase spelling follows the request keys
     * above, not the snake_case response keys such as has_next.
     */
    public static final String PAGE_SIZE = "pageSize";
}
