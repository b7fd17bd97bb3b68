/*
 * Lays out the container's ads as equal-width single-line texts separated by 1 pixel dividers, the
 * same layout as MultiTypeView's text branch. Texts are built and taps are handled by
 * MultiTypeView's static helpers. It keeps no pictures and does not implement AdViewDelegate.
 */
package com.brasanix.ad.android.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.brasanix.ad.android.model.AdContainerModel;
import com.brasanix.ad.android.model.AdModel;
import com.brasanix.base.activity.utils.MCResource;

import java.util.List;

/**
 * The text ad (type 7, two short texts): the texts of the container's ads side by side, each
 * opening its ad when tapped.
 */
public class TextTypeView extends LinearLayout {

    private MCResource resource;

    public TextTypeView(Context context) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        resource = MCResource.getInstance(context);
        setBackgroundResource(resource.getDrawableId("mc_ad_bg"));
    }

    public void setAdContainerModel(AdContainerModel adContainerModel, final int adPosition) {
        // Old items are removed first, so calling again with new content replaces the row; an
        // empty ad list leaves the view empty.
        removeAllViews();
        List<AdModel> adList = adContainerModel.getAdList();
        for (int i = 0, size = adList.size(); i < size; i++) {
            final AdModel adModel = adList.get(i);
            if (i > 0) {
                View divider = new View(getContext());
                divider.setBackgroundResource(resource.getDrawableId("mc_ad_divider"));
                addView(divider, new LinearLayout.LayoutParams(1, LayoutParams.MATCH_PARENT));
            }
            // Every ad in the list gets an item. A container from createByDt for
            // AD_DT_TWO_SHORT_TEXT holds at most two ads.
            View textView = MultiTypeView.createTextView(getContext(), resource, adModel.getTx());
            textView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    MultiTypeView.openAd(getContext(), adModel, adPosition);
                }
            });
            addView(textView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }
}
