package com.brasanix.plaza.android.api.constant;

/**
 * plaza api constant uses to plaza {@link com.brasanix.plaza.android.service.PlazaService}
 * all api constant must use this constant. must not use local constant.
 * 
 *
 */
public interface PlazaApiConstant {
    
    /**
     * plaza position id.
     */
    public static final int PLAZA_POSITION = 7001;
    
    /**
     * param method key.
     */
    public static final String MID = "mid";
    
    /**
     * param method key.
     */
    public static final String MPIC = "mpic";
    
    /**
     * param method key.
     */
    public static final String MN = "mn";
    
    /**
     * param method key.
     */
    public static final String UT = "ut";
    
    /**
     * param method key.
     */
    public static final String ACT = "act";
    
    /**
     * param method key.
     */
    public static final String SDLIST = "sdList";
    
}
