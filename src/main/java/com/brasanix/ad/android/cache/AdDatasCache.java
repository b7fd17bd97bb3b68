/*
 * Groups the ads from one fetch into lists keyed by data type, then turns them into the content of
 * one ad view. AdManager fills it through addAdModel in the order the host lists the ads. It also
 * stamps it with a fetch time and a cycle. createAdContainerModel maps a builder type to one or
 * more data types, and createByDt copies the leading ads of that type's list into a new
 * AdContainerModel. Nothing here removes ads, so repeated calls pick the same leading ads.
 */
package com.brasanix.ad.android.cache;

import com.brasanix.ad.android.constant.AdConstant;
import com.brasanix.ad.android.model.AdContainerModel;
import com.brasanix.ad.android.model.AdModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ads fetched from the ad host, by their data type (the AD_DT_* values of AdConstant), with
 * the time they were fetched and how long they stay good.
 */
public class AdDatasCache implements AdConstant {

    /**
     * One list per data type, created when the first ad of that type arrives; a type with no ads
     * has no key at all.
     */
    private Map<Integer, List<AdModel>> adDataMap = new HashMap<Integer, List<AdModel>>();

    /** when the ads were fetched, ms */
    private long time;

    /** how long the ads stay good, ms */
    private long cycle;

    public Map<Integer, List<AdModel>> getAdDataMap() {
        return adDataMap;
    }

    /**
     * Appending keeps arrival order, and that order decides which ads createByDt takes first. An
     * ad added twice appears twice.
     */
    public void addAdModel(int dtType, AdModel adModel) {
        List<AdModel> ads = adDataMap.get(dtType);
        if (ads == null) {
            ads = new ArrayList<AdModel>();
            adDataMap.put(dtType, ads);
        }
        ads.add(adModel);
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getCycle() {
        return cycle;
    }

    public void setCycle(long cycle) {
        this.cycle = cycle;
    }

    /**
     * The content for a builder type of AdView (AD_TYPE_MULTI: the first of the long text, three
     * short texts, long picture and two short pictures that has ads; AD_TYPE_TWO_SHORT_TEXT;
     * AD_TYPE_BIG_IMAGE), or null when there is no ad of that kind.
     */
    public AdContainerModel createAdContainerModel(int adType) {
        switch (adType) {
        case AD_TYPE_MULTI:
            // Order of preference: a long text wins over three short texts even when both exist.
            // For example, if only long picture ads came back, the first two types give null and
            // the long picture is used.
            int[] multiTypes = { AD_DT_LONG_TEXT, AD_DT_THREE_SHORT_TEXT, AD_DT_LONG_IMG, AD_DT_TWO_SHORT_IMG };
            for (int i = 0; i < multiTypes.length; i++) {
                AdContainerModel adContainerModel = createByDt(multiTypes[i]);
                if (adContainerModel != null) {
                    return adContainerModel;
                }
            }
            return null;
        case AD_TYPE_TWO_SHORT_TEXT:
            return createByDt(AD_DT_TWO_SHORT_TEXT);
        case AD_TYPE_BIG_IMAGE:
            return createByDt(AD_DT_BIG_IMAGE);
        default:
            return null;
        }
    }

    /**
     * Three short texts take 3 ads, two short pictures or two short texts take 2, and every other
     * type takes 1. With fewer ads than slots the container just holds fewer; for example, one ad
     * under AD_DT_THREE_SHORT_TEXT gives a one-ad list.
     */
    private AdContainerModel createByDt(int dtType) {
        List<AdModel> ads = adDataMap.get(dtType);
        if (ads == null || ads.isEmpty()) {
            return null;
        }
        int count;
        if (dtType == AD_DT_THREE_SHORT_TEXT) {
            count = 3;
        } else if (dtType == AD_DT_TWO_SHORT_IMG || dtType == AD_DT_TWO_SHORT_TEXT) {
            count = 2;
        } else {
            count = 1;
        }
        AdContainerModel adContainerModel = new AdContainerModel();
        adContainerModel.setType(dtType);
        // subList is a view over the cached list, so it is copied into a new ArrayList. The
        // container's list can then change without touching the cache.
        adContainerModel.setAdList(new ArrayList<AdModel>(ads.subList(0, Math.min(count, ads.size()))));
        return adContainerModel;
    }
}
