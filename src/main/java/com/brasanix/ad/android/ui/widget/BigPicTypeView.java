/*
 * Single ImageView ad that starts with a bundled placeholder picture and swaps in the ad picture
 * once MultiTypeView.loadImage delivers it. It shares picture loading and tap handling with
 * MultiTypeView, so a tap here behaves the same as in the banner.
 */
package com.brasanix.ad.android.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.brasanix.ad.android.model.AdContainerModel;
import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.ui.widget.delegate.AdViewDelegate;
import com.brasanix.base.activity.utils.MCResource;

import java.util.List;

/**
 * The big picture ad (type 9): the picture of the container's first ad over the whole view,
 * opening the ad when tapped.
 */
public class BigPicTypeView extends ImageView implements AdViewDelegate {

    public BigPicTypeView(Context context) {
        super(context);
        setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The placeholder stays on screen until the ad picture loads, and remains if the load
        // fails.
        setImageResource(MCResource.getInstance(context).getDrawableId("mc_ad_big_img"));
    }

    public void setAdContainerModel(AdContainerModel adContainerModel, final int adPosition) {
        List<AdModel> adList = adContainerModel.getAdList();
        // With no ads the view is left as it was: no picture is loaded and no new click listener
        // is set.
        if (adList.isEmpty()) {
            return;
        }
        final AdModel adModel = adList.get(0);
        MultiTypeView.loadImage(this, adModel.getPu());
        setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MultiTypeView.openAd(getContext(), adModel, adPosition);
            }
        });
    }

    /**
     * Lets go of the picture; the bitmap itself stays in the shared cache.
     */
    public void freeMemery() {
        setImageBitmap(null);
    }
}
