/*
 * Groups integer and string constants for ad types, layout sizes, billing models and log prefixes
 * in one interface; being compile-time constants, their values are inlined into callers, so
 * changing one needs those callers recompiled.
 */
package com.brasanix.ad.android.constant;

public interface AdConstant {
    
    int VERSION = 6;
    
    // 广告类型
    int AD_TYPE_MULTI = 1;
    int AD_TYPE_TWO_SHORT_TEXT = 2;
    int AD_TYPE_BIG_IMAGE = 3;
    
    // 广告条高度
    int BANNAS_HEIGHT = 50;
    
    // 多条(结构化数据类型)
    int AD_DT_LONG_TEXT = 1;
    /**
     * The AD_DT values run from 1 to 10 without gaps or repeats across the multi, big-image and
     * splash groups, so each value identifies exactly one layout.
     */
    int AD_DT_THREE_SHORT_TEXT = 2;
    int AD_DT_LONG_IMG = 3;
    int AD_DT_TWO_SHORT_IMG = 4;
    int AD_DT_THREE_KEY_TEXT = 5;
    int AD_DT_SEARCH_KEY_TEXT = 6;
    int AD_DT_TWO_SHORT_TEXT = 7;
    int AD_DT_TWO_KEY_TEXT = 8;
    // 大图类型
    int AD_DT_BIG_IMAGE = 9;
    // 启动图片
    int AD_DT_SPLAH_IMAGE = 10;
    
    // 下载类型
    int AD_GT_DOWNLOAD = 1;
    int AD_GT_WEBVIEW = 2;
    int AD_GT_CALL = 3;
    int AD_GT_SMS = 4;
    
    //第三方广告类型 展示
    int THIRD_AD_TYPE_SHOW = 1;
    //第三方广告类型 点击
    int THIRD_AD_TYPE_CLICK = 2;
    
    // 广告类型(cpm)
    int AD_CT_CPM = 1;
    // 广告类型(cpc)
    int AD_CT_CPC = 2;
    // 广告类型(cpa)
    int AD_CT_CPA = 3;
    // 广告类型(cps)
    int AD_CT_CPS = 4;
    
    // xml
    // 行高度
    int LINE_HEIGHT = 2;
    // 文字大小
    int AD_TEXT_SIZE = 16;
    // 进度条宽度
    int PROGRESS_WIDTH = 40;
    // 进度条高度
    int PROGRESS_HEIGHT = 40;
    
    //-- log data --
    // 安卓格式
    String MAC = "1_";
    String ANDROID_OS = "ANDR_";
    /**
     * AD_GET_AD_PO is 99 and AD_GET_AD_PO_SPLASH is 100, so the two values stay distinct.
     */
    int AD_GET_AD_PO = 99;
    
    //todayDate
    String TODAY_DATE = "todayDate";
    
    //splashImgUrl
    String SPLASH_IMGURL = "splashImgUrl";
    
    //启动图片广告类型
    int AD_GET_AD_PO_SPLASH = 100;
    
    //广告容器尺寸
    String RESOLUTION_320X50 = "320x50";
    String RESOLUTION_160X50 = "160x50";
    String RESOLUTION_320X380 = "320x380";
}
