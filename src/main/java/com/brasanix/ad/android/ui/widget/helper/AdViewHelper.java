/*
 * Sends one exposure request per shown container, listing the ad ids, to the host's exposure
 * address, which is built from a string resource. A single instance bound to the application
 * context is kept, and it is rebuilt if the application context changes.
 */
package com.brasanix.ad.android.ui.widget.helper;

import android.content.Context;

import com.brasanix.ad.android.constant.AdApiConstant;
import com.brasanix.ad.android.model.AdContainerModel;
import com.brasanix.ad.android.model.AdModel;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.service.impl.RequestHelper;

import java.util.List;
import java.util.Map;

/**
 * Reports to the ad host (the string resource mc_ad_channel_url) the ads an ad view shows.
 */
public class AdViewHelper implements AdApiConstant {

    private static AdViewHelper adViewHelper;

    private Context context;

    private AdViewHelper(Context context) {
        this.context = context;
    }

    public static synchronized AdViewHelper getInstance(Context context) {
        // Comparing with the application context keeps one instance per application, and storing
        // that context means the static field never holds an activity.
        if (adViewHelper == null || adViewHelper.context != context.getApplicationContext()) {
            adViewHelper = new AdViewHelper(context.getApplicationContext());
        }
        return adViewHelper;
    }

    /**
     * Reports one showing of the container's ads, off the UI thread. A missing container (no ad
     * was built) reports nothing.
     */
    public void exposureAd(AdContainerModel adContainerModel) {
        if (adContainerModel == null || adContainerModel.getAdList().isEmpty()) {
            return;
        }
        List<AdModel> adList = adContainerModel.getAdList();
        StringBuilder aids = new StringBuilder();
        // Ids are joined in list order with RES_SPLIT_COMMA between them; for example, ids 5 and 8
        // become 5, then RES_SPLIT_COMMA, then 8.
        for (int i = 0, size = adList.size(); i < size; i++) {
            if (i > 0) {
                aids.append(RES_SPLIT_COMMA);
            }
            aids.append(adList.get(i).getAid());
        }
        final Map<String, String> params = RequestHelper.params(context);
        params.put(AID, aids.toString());
        final String url = MCResource.getInstance(context).getString("mc_ad_channel_url") + "exposure";
        // The parameters and url are built on the calling thread; only the post runs on a new
        // thread, and its reply is ignored.
        new Thread(new Runnable() {
            public void run() {
                RequestHelper.postUrl(url, params);
            }
        }).start();
    }
}
