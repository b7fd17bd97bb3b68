/*
 * Holds one ad as parsed from the host's ad list in AdManager. Its fields are filled with the
 * org.json opt methods, so a missing key gives an empty string or zero rather than null. Which
 * target field matters depends on gt, as read in MultiTypeView.openAd.
 */
package com.brasanix.ad.android.model;

/**
 * One ad: its text or picture and what a tap does (gt, one of the AD_GT_* values of AdConstant:
 * open url in the ad web view, download du, call or text tel).
 */
public class AdModel extends AdBaseModel {

    private static final long serialVersionUID = -2377145405127063291L;

    private long aid;

    /** text */
    private String tx;

    /** picture url */
    private String pu;

    /** page opened by AD_GT_WEBVIEW */
    private String url;

    /** download url */
    private String du;

    /**
     * The number dialled by AD_GT_CALL and texted by AD_GT_SMS; openAd prefixes it with tel: or
     * smsto:.
     */
    private String tel;

    /**
     * Any gt outside the four AD_GT_* values makes a tap do nothing.
     */
    private int gt;

    public long getAid() {
        return aid;
    }

    public void setAid(long aid) {
        this.aid = aid;
    }

    public String getTx() {
        return tx;
    }

    public void setTx(String tx) {
        this.tx = tx;
    }

    public String getPu() {
        return pu;
    }

    public void setPu(String pu) {
        this.pu = pu;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDu() {
        return du;
    }

    public void setDu(String du) {
        this.du = du;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public int getGt() {
        return gt;
    }

    public void setGt(int gt) {
        this.gt = gt;
    }
}
