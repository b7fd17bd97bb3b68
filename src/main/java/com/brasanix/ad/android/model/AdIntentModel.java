/*
 * Serializable bundle that MultiTypeView.openAd puts in the adModel extra and WebViewActivity
 * reads back. Of its fields, WebViewActivity reads only url, which it loads.
 */
package com.brasanix.ad.android.model;

/**
 * What the ad web view is opened with: the ad id, its position and the page to load.
 */
public class AdIntentModel extends AdBaseModel {

    private static final long serialVersionUID = -8830446729310524706L;

    private long aid;

    private int po;

    private String url;

    public long getAid() {
        return aid;
    }

    public void setAid(long aid) {
        this.aid = aid;
    }

    public int getPo() {
        return po;
    }

    public void setPo(int po) {
        this.po = po;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
