package com.brasanix.ad.android.model;

/**
 * The ad content built for one ad view. type is one of the AD_DT_* values from AdConstant and
 * picks the view that shows it.
 */
public class AdContainerModel extends AdBaseModel {

    private static final long serialVersionUID = 6106387315736529810L;

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
