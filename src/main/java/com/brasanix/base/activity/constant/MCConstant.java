/*
 * Shared constants for the forum code: string keys, file names, two directory paths, page sizes
 * and integer codes for list types, poll states, user status, gender, load modes and input kinds.
 * As interface fields, all are implicitly public, static and final. Most are compile-time
 * constants, but the two directory paths and POLL_DEADLINE are computed when the interface is
 * initialized, so POLL_DEADLINE is fixed at that moment rather than each time it is read. Many
 * integer codes reuse the same small values across groups, so a number has meaning only within its
 * own group.
 */
package com.brasanix.base.activity.constant;

import com.brasanix.forum.android.util.MCLibIOUtil;

public interface MCConstant {

    /**
     * Holds a key name, not a size; the numeric default size is DEFAULT_PAGE_SIZE (20).
     */
    public static final String PAGE_SIZE = "pageSize";
    public static final String DISPLAY_STYLE = "displayStyle";
    public static final String GO_PARAM = "goParam";
    public static final String PAGE_FROM = "pageFrom";
    public static final String DISCUZ = "discuz";
    public static final String PHPWIND = "phpwind";

    public static final String ZOOM_MAX_WIDTH = "max_width";

    /**
     * Built once, at class load, from MCLibIOUtil.FS: FS, "brasanix", FS, "forum", FS,
     * "imageCache", FS. The result starts and ends with the separator, so a file name is appended
     * directly.
     */
    public static final String LOCAL_POSITION_DIR =
            MCLibIOUtil.FS + "brasanix" + MCLibIOUtil.FS + "forum" + MCLibIOUtil.FS
            + "imageCache" + MCLibIOUtil.FS;

    /**
     * Built the same way as LOCAL_POSITION_DIR from the same MCLibIOUtil.FS pieces, with "publish"
     * in place of "imageCache", so the two paths differ only in their last segment.
     */
    public static final String LOCAL_PUBLISH_POSITION_DIR =
            MCLibIOUtil.FS + "brasanix" + MCLibIOUtil.FS + "forum" + MCLibIOUtil.FS
            + "publish" + MCLibIOUtil.FS;

    /**
     * These file names carry no directory part and no MCLibIOUtil.FS, so a directory string that
     * already ends with it, such as LOCAL_POSITION_DIR, can be put directly in front.
     */
    public static final String MOB_SELECTED_FILE_NAME = "brasanix_gallery_selected_img.jpg";
    public static final String MOB_COMPRESS_FILE_NAME = "brasanix_gallery_compress_img.jpg";
    public static final String MOB_CAMERA_FILE_NAME = "brasanix_gallery_camera_img.jpg";

    public static final String MOB_ZOOM_FILE_NAME = "brasanix_pic_zoom_img.jpg";

    public static final String IS_QUOTE_TOPIC = "isQuoteTopic";

    public static final String IS_STAR_HEAR_BEAT_SERVICE = "isStartHeartBeatService";

    /**
     * 版本
     */
    public static final String VERSION = "1.0.1";

    public static final String BOARD_CONTENT = "boardContent";

    public static final String TOP_TOPIC = "top";

    public static final String BASE_URL = "baseUrl";

    public static final String AUTHORID = "authorId";

    /**
     * 主看点话题列表
     */
    public static final int ALL_TOPIC_LIST = 0;

    /**
     * 最新话题列表
     */
    public static final int NEW_TOPIC_LIST = 1;

    /**
     * 精华话题列表
     */
    public static final int ENNESCE_TOPIC_LIST = 2;

    /**
     * 置顶话题列表
     */
    public static final int TOP_TOPIC_LIST = 3;

    /**
     * 普通话题
     */
    public static final String NORMAL_TOPIC = "normal";

    /**
     * 精华 话题
     */
    public static final String ESSENCE_TOPIC = "essence";

    /**
     * 分类话题
     */
    public static final int CLASSFIY_TOPIC = 2 ;

    /**
     * 投票话题
     */
    public static final String VOTE = "vote";

    /**
     * 图片 ;
     */
    public static final int IMAGE = 6 ;

    /**
     * 投票类型 普通投票
     */
    public static final int POLL_TYPE_SINGLE = 1;

    /**
     * 投票状态
     */
    public static final int POLLED = 1;
    /**
     * POLLED, NOT_POLL and DEAD_POLL take 1, 2 and 3; 0 is not a state in this set.
     */
    public static final int NOT_POLL = 2;
    public static final int DEAD_POLL = 3;
    
    /**
     * 投票参数
     */
    public static final int POLL_VISIBLE = 0 ;
    /**
     * POLL_VISIBLE is 0 and POLL_INVISIBLE is 1, the reverse of the 1-for-set pattern used by
     * flags such as BLACK_STATE.
     */
    public static final int POLL_INVISIBLE = 1 ;

    /**
     * 发表新投票
     */
    public static final int PUBLISH_POLL_TYPE = 3;

    /**
     *  投票截止
     */
    public static final long POLL_DEADLINE = System.currentTimeMillis() + 1187194880L;

    /**
     * 回复类型常量
     */
    public static final int REPLY_TYPE_CONSTANCE = 2;

    /**
     * The reply, user and topic type codes are 2, 3 and 1, all distinct, so they can sit together
     * as case labels in one switch.
     */
    public static final int USER_TYPE_CONSTANCE = 3;

    public static final int TOPIC_TYPE_CONSTANCE = 1;

    public static final String SORT = "sort";

    public static final String USER = "user";

    public static final String TOPIC_ID = "topicId";

    public static final String TOPICMODEL = "topicmodel";

    public static final String TO_REPLYID = "toReplyId";

    public static final String PAGE = "page";

    public static final String ACITIVY_TOPIC = "activityTopic";

    /**
     * Same string as IntentConstant.BUNDLE_BOARD_ID, so a value stored under either name is read
     * back under the other; BOARD_NAME likewise matches IntentConstant.BUNDLE_BOARD_NAME.
     */
    public static final String BOARD_ID = "boardId";

    public static final String USER_ID = "userId";

	public static final String BOARD_NAME = "boardName";

	public static final String SELECT_BOARD_NAME = "select_board_name";

    public static final int SIGN_PERM = 1;

    /**
     * REFRESH (1) and MORE (2) have the same values as LOAD_NEW_STATE (1) and LOAD_CACHE_STATE
     * (2), but the two pairs belong to separate groups.
     */
    public static final int REFRESH = 1;

    public static final int MORE = 2;

    public static final int LOAD_NEW_STATE = 1;

    public static final int LOAD_CACHE_STATE = 2;
    
    /**
     * BLACK_STATE is 1 and UN_BLACK_STATE is 0, so the pair reads like a boolean with 1 meaning
     * set.
     */
    public static final int BLACK_STATE = 1 ;
    public static final int UN_BLACK_STATE = 0 ;

    /**
     * LEVEL_NOW is 0 and LEVEL_NOWRAP is 1; no other level value is defined here.
     */
    public static final int LEVEL_NOW = 0;

    public static final int LEVEL_NOWRAP = 1;
    public static final String LOGIN = "login";
    public static final String PUBLISH = "publish";

    public static final int DATA_HAS_NEXT = 1;
    public static final String CANCEL = "cancel";
    /** 
     * TOPIC_OR_REPLY_DELETE = 1 删除操作
     * TOPIC_OR_REPLY_UPDTE = 5 更新操作
     */
    public static final int TOPIC_OR_REPLY_DELETE = 1;
    
    public static final int TOPIC_OR_REPLY_UPDTE = 5;
    
    public static final int AT_NOTICE_ID = 1;

	public static final String BLACK_USER_STATUS = "blackUserStatus";

	public static final int MAX_AT_COUNT = 20;
	/**搜索关键字最大个数**/
	public static final int SEARCH_KEYWORD_MAX_NUM = 10;

	/** 分享微博 微信内容分享最大长度 **/
	public static final int SHARE_CONTENT_LENGTH = 140;

	public static final String CURRENT_PATH = "currentPath";

	public static final String AD_POSTION = "adPosition";

	public static final String APPLY = "apply";

	public static final String RICH_IMAGE_LIST = "richImageList";

	public static final String REPOR_OBJECT_ID = "oid";

	public static final String REPORT_TYPE = "reportType";

	public static final String REPORT_REASON = "reason";
	
	public static final String USER_EMAIL = "email";
	
	public static final String USER_NICK_NAME = "nickname";
	
	/**
	 * Only success is zero, and both the loading and failed codes are negative, so a sign test
	 * alone cannot tell -1 from -2.
	 */
	public static final int SEND_MESSAGE_LOADING = -1;
	
	public static final int SEND_MESSAGE_FAIL = -2;
	
	public static final int SEND_MESSAGE_SUCC = 0;
	
	public static final String LOCATION_MODEL = "locationModel";
	
	public static final String WEB_VIEW_URL = "webViewUrl";
	
	public static final String WEB_TYPE = "webType";

	public static final String WEB_TITLE = "webTitle";
	
	public static final String TAG = "tag";
	
	public static final String POSTS_USER_LIST = "postsUserList";
	
	/** 关注或者粉丝 */
	public static final int USER_FOLLOW = 2 ;
	/**
	 * USER_FAN is 1 and USER_FOLLOW is 2, so the numeric order is the reverse of the declaration
	 * order.
	 */
	public static final int USER_FAN = 1 ;
	
	/** 发表图片话的常量 */
	public static final int TAKE_PHOTO = 1 ;
	/**
	 * TAKE_PHOTO, LOCAL_PHOTO and ZOOM_PHOTO take 1, 2 and 3, distinct within their group.
	 */
	public static final int LOCAL_PHOTO = 2 ;
	public static final int ZOOM_PHOTO = 3 ;
	public static final String USER_INFO_MODEL = "userInfoModel";
	
	public static final String ANNOUNCE_ID = "announceId";
	
	/**
	 * Evaluated as 1000 * 60 * 60 * 24 = 86,400,000 in int arithmetic and then widened to long;
	 * the product stays under Integer.MAX_VALUE (2,147,483,647), so it does not overflow.
	 */
	public static final long DAY_TIME = 1000 * 60 * 60 * 24 ;
	
	public static final String PHOTO_IMG = "img";
	public static final String PHOTO_LIST = "list";
	
	public static final String PIC_GIF = "gif";
	
	public static final String BOARD_CHILD = "boardChild";

	public static final String IS_MY_FRIENDS = "my_friedns";
	
	public static final String CLASSFICATION_MODEL_TYPE_LIST_STR = "classficationModelTypeListStr";
	
	/**
	 * COMMON (0), TYPE (1) and TOP (2) are mode codes, while CLASSIFICATION_MODLE_OF_COMMON_ID is
	 * -1, an id value outside that 0 to 2 range.
	 */
	public static final int CLASSIFICATION_MODLE_OF_COMMON = 0;
	
	public static final int CLASSIFICATION_MODLE_OF_TYPE = 1;
	
	public static final int CLASSIFICATION_MODLE_OF_COMMON_ID = -1;
	
	public static final int CLASSIFICATION_MODLE_OF_TOP = 2;
	
	/**
	 * Three page sizes are defined, 10, 20 and 50, and the default is the 20 one.
	 */
	public static final int DEFAULT_PAGE_SIZE = 20;
	
	public static final int PAGE_SIZE_50 = 50;
	
	public static final int PAGE_SIZE_10 = 10;
	
	/**
	 * 男性 数字常量
	 */
	public static final int GENDER_MALE = 1;
	
	/**
	 * 女性 数字常量
	 */
	public static final int GENDER_FEMALE = 2;
	
	/**
	 * discuz 无性别
	 */
	public static final int GENDER_DESCUZ_NONE = 0 ;
	
	/**
	 * 无性别
	 */
	public static final int GENDER_NONE = -1;

	/** 用户状态 */
	public static final int USER_DELETED = -1;
	
	/**
	 * USER_DELETED (-1), USER_ANONYMITY (0) and USER_NORMAL (1) form one group, and USER_HIDDEN
	 * (0) and USER_ONLINE (1) reuse 0 and 1, so the two groups can be told apart only by context,
	 * not by value.
	 */
	public static final int USER_ANONYMITY = 0;
	
	public static final int USER_NORMAL = 1;
	
	public static final int USER_HIDDEN = 0;
	
	public static final int USER_ONLINE = 1;
	
	/**
     * 好友类型
     */
    public static final String FRIEND_TYPE = "friendType";
    
    public static final String TOPIC_USER_ID = "topicUserId";
    
    public static final String CHAT_USER_ID = "chatUserId";
    
    public static final String CHAT_USER_ICON = "chatUserIcon";
    
    public static final String CHAT_USER_NICKNAME = "chatUserNickname";
    
    public static final String TIPS = "tips";
    
    public static final String UPDATE_PUBLISH = "update_publish";
    
    public static final String UPDATE_REPLY = "update_reply";
    
    public static final String REPLY = "reply";
    
    public static final String REPLY_MODEL = "replyModel";
    
    public static final String IMAGE_URL = "imageUrl";
    
    public static final String THUMBNAIL_IMAGE_URL = "thumbnailImageUrl";
    
    /**
     * 一般主题投票  常量  
     **/
    public static final int POLL_TYPE_DOUBLE = 2;
    
    public static final String TOPIC_TYPE = "type";
    
    /**
     * Has the same value 4 as SELECT_BOARD, so using both as case labels in one switch would not
     * compile.
     */
    public static final int SELECT = 4;
    
    public static final String SHOW_CROP = "showCrop";
    
    public static final String AID = "aid";
    
    public static final String UPLOAD_TYPE = "uploadType";
    
    /**
     * Shares the value 3 with PUBLISH_POLL_TYPE and CHECKBOX.
     */
    public static final int POLL_TOPIC = 3;
    
    public static final String IS_ACTIVITY_TOPIC = "IsActivitionTopic";
    
	/**
	 * TEXT, RADIO, CHECKBOX, SELECT_BOARD and TEXTAREA run from 1 to 5, and MULTIPLE_CHOICE below
	 * takes 7, skipping 6.
	 */
	public static final int TEXT = 1;
	
	public static final int RADIO = 2;
	
	public static final int CHECKBOX = 3;
	
	public static final int SELECT_BOARD = 4;
	
	public static final int TEXTAREA = 5;
	
	public static final String INPUT_PATH = "inputPath";
	
	public static final String MESSAGE_TAP = "messageTap";
	
	public static final int MULTIPLE_CHOICE = 7;
	
	/**
	 * brasanixSDK 版本
	 */
	public static final String MC_DISCUZ_VERSION_25 = "2.5";
	
	/**
	 * The versions are plain strings, so "2.5" and "2.0" compare as text with equals, not as
	 * numbers.
	 */
	public static final String MC_DISCUZ_VERSION_20 = "2.0";
	
	public static final String KEY_WORD = "keyword";
	
	public static final int MUSTREQUIRED = 1;

	public static final String LOCAL = "local";
	
	/**
	 * SURROUND_TOPIC (1) and SURROUND_USER (2) are the two codes defined for the surround type.
	 */
	public static final int SURROUND_TOPIC = 1;
	
	public static final int SURROUND_USER = 2;
	
	public static final String SURROUND_TYPE = "surround_type";
	
	public static final int ISDATEYAPE = 1;
	
	public static final String OUT_PATH = "outPath";
	
	/**
	 * Reply (0), publish (1), favorite (2) and surround (3) topic ids cover 0 to 3 with no gaps,
	 * though they are declared out of order.
	 */
	public static final int USER_FAVORITE_TOPIC_ID = 2;
	
	public static final int USER_PUBLISH_TOPIC_ID = 1;
	
	public static final int USER_REPLY_TOPIC_ID = 0;
	
	public static final int USER_SURROUND_TOPIC_ID = 3;
	
	/**
	 * Shares its name with IntentConstant.USER_TOPIC but holds a different string, so a class that
	 * implements both interfaces must qualify the name to use it.
	 */
	public static final String USER_TOPIC = "replyTopic";
	
	/**
	 * Holds the same string as NORMAL_TOPIC, so either constant matches the same value.
	 */
	public static final String NORMAL = "normal";
	
	public static final int FIND_FRIEND = 3;
	
	public static final String NONE = "none";
	
	/** 权限开启标识 */
    public static final int PERM_CAN_DO = 1 ;
    
    /** 回复提醒的Id标志位 */
    public static final int REPLY_NOTICE_ID = 0 ;
    
    /** 消息通知的Id */
    public static final int MSG_NOTICE_ID = 2 ;
    
    /**
     * The article type is the string "news", which differs from the word in its constant name.
     */
    public static final String PORTAL_TOPIC = "topic";
    
    public static final String PORTAL_WEBLINK = "weblink";
    
    public static final String PORTAL_ARTICLE = "news";
    
    public static final int BAIKE_TYPE_TOPIC = 1;

	/**
	 * The friends (0), recommend (1) and surround (2) status flags are declared in reverse numeric
	 * order.
	 */
	public static final int FLAG_SURROUND_USER_STATUS = 2 ;

	public static final int FLAG_RECOMMEND_USER_STATUS = 1 ;

	public static final int FLAG_USER_FRIENDS_STATUS = 0 ;

}
