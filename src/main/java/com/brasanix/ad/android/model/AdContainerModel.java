/*
 * Carries the data type and the ordered ads for one ad view; it is built by
 * AdDatasCache.createByDt and read by the ad views and AdViewHelper.
 */
package com.brasanix.ad.android.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad content built for one ad view. type is one of the AD_DT_* values from AdConstant and
 * picks the view that shows it.
 */
public class AdContainerModel extends AdBaseModel {

    private static final long serialVersionUID = 6106387315736529810L;

    private int type;

    /** the ads shown side by side (one for the long and big types) */
    private List<AdModel> adList = new ArrayList<AdModel>();

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<AdModel> getAdList() {
        return adList;
    }

    public void setAdList(List<AdModel> adList) {
        this.adList = adList;
    }

}
