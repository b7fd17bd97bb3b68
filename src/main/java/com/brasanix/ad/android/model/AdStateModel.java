/*
 * Mutable holder pairing a has-ad flag with an integer display type, through plain getters and
 * setters.
 */
package com.brasanix.ad.android.model;

/**
 * 广告显示状态类.
 */
public class AdStateModel {
    
    //是否有广告
    private boolean haveAd;

    /**
     * Starts at 0, which lies outside the AD_DT range of 1 to 10.
     */
    private int dtType;
    
    public boolean isHaveAd() {
        return haveAd;
    }

    public void setHaveAd(boolean haveAd) {
        this.haveAd = haveAd;
    }

    public int getDtType() {
        return dtType;
    }

    public void setDtType(int dtType) {
        this.dtType = dtType;
    }
    
    
}
