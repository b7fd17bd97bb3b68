package com.brasanix.plaza.android.api.constant;

/**
 * ad position per method.
 * 
 *
 */
public interface PlazaAdPosition {

    /**
     * plaza ad space.
     */
    public static final int AD_LIST_SPACE = 20;
    
    /**
     * 搜索结果列表顶部广告位
     */
    public static final int SEARCH_LIST_TOP = 401;
    
    /**
     * 搜索结果列表中间广告位
     */
    public static final int SEARCH_LIST_MID = 402;
    
    /**
     * 搜索顶部广告位置id
     */
    public static final int SEARCH_FALL_TOP  = 2181;
}
