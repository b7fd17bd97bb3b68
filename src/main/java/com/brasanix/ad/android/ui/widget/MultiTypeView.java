/*
 * Builds a row of equal-width ad items from an AdContainerModel: pictures for the two picture data
 * types, single-line texts for the rest. Its static helpers are shared: TextTypeView uses
 * createTextView and openAd, and BigPicTypeView uses loadImage and openAd. Pictures load
 * asynchronously through a shared bitmap cache and are posted back to the view. The ImageViews are
 * remembered so freeMemery can clear them. setAdContainerModel rebuilds the row each time, so it
 * can be called again when the content changes.
 */
package com.brasanix.ad.android.ui.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasanix.ad.android.constant.AdConstant;
import com.brasanix.ad.android.model.AdContainerModel;
import com.brasanix.ad.android.model.AdIntentModel;
import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.ui.activity.WebViewActivity;
import com.brasanix.ad.android.ui.widget.delegate.AdViewDelegate;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.util.MCLogUtil;
import com.brasanix.share.android.activity.utils.MCBitmapImageCache;

import java.util.ArrayList;
import java.util.List;

/**
 * The banner of the structured ad types 1 to 4: the ads of the container side by side, as texts
 * (long text, three short texts) or as pictures (long picture, two short pictures). Each ad opens
 * its target when tapped.
 */
public class MultiTypeView extends LinearLayout implements AdViewDelegate, AdConstant {

    /**
     * Also names the image cache used by loadImage and tags openAd's log output, so all ad views
     * share one cache.
     */
    static final String TAG = "AdView";

    private MCResource resource;

    /**
     * Holds only the picture items, tracked so freeMemery can clear their bitmaps; it is rebuilt
     * along with the row.
     */
    private List<ImageView> imageViews = new ArrayList<ImageView>();

    public MultiTypeView(Context context) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        resource = MCResource.getInstance(context);
        setBackgroundResource(resource.getDrawableId("mc_ad_bg"));
    }

    public void setAdContainerModel(AdContainerModel adContainerModel, final int adPosition) {
        // Old items and the remembered ImageViews are dropped first, so a second call replaces the
        // row instead of adding to it.
        removeAllViews();
        imageViews.clear();
        int type = adContainerModel.getType();
        boolean isImage = type == AD_DT_LONG_IMG || type == AD_DT_TWO_SHORT_IMG;
        List<AdModel> adList = adContainerModel.getAdList();
        for (int i = 0, size = adList.size(); i < size; i++) {
            final AdModel adModel = adList.get(i);
            // A divider goes before every item except the first; for example, two ads give item,
            // divider, item.
            if (i > 0) {
                View divider = new View(getContext());
                divider.setBackgroundResource(resource.getDrawableId("mc_ad_divider"));
                // Dividers are 1 pixel wide, not 1 dp.
                addView(divider, new LinearLayout.LayoutParams(1, LayoutParams.MATCH_PARENT));
            }
            View itemView;
            if (isImage) {
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                loadImage(imageView, adModel.getPu());
                imageViews.add(imageView);
                itemView = imageView;
            } else {
                itemView = createTextView(getContext(), resource, adModel.getTx());
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openAd(getContext(), adModel, adPosition);
                }
            });
            // Zero width with weight 1 splits the space left after the dividers equally; for
            // example, three texts each get a third of it.
            addView(itemView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    /**
     * Shared with TextTypeView so text items look the same in both views. Text size and color come
     * from AD_TEXT_SIZE and the mc_ad_text_color resource.
     */
    static TextView createTextView(Context context, MCResource resource, String text) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AD_TEXT_SIZE);
        textView.setTextColor(context.getResources().getColor(
                resource.getColorId("mc_ad_text_color")));
        textView.setText(text);
        return textView;
    }

    /**
     * Loads a picture through the ads' image cache; the bitmap is set on the UI thread.
     */
    static void loadImage(final ImageView imageView, String url) {
        MCBitmapImageCache.getInstance(imageView.getContext().getApplicationContext(), TAG)
                .loadAsync(url, new MCBitmapImageCache.BitmapImageCallback() {
                    public void onImageLoaded(final Bitmap image, String imageUrlStr) {
                        // post is used because the cache callback may arrive on a worker thread,
                        // and views may only be changed on their own thread.
                        imageView.post(new Runnable() {
                            public void run() {
                                // A failed load gives null, and a recycled bitmap must not be
                                // drawn. In either case the current picture stays, for example
                                // BigPicTypeView's placeholder.
                                if (image != null && !image.isRecycled()) {
                                    imageView.setImageBitmap(image);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Opens what an ad leads to, by its gt value: its page in the ad web view, its download, a
     * call or a text message.
     */
    static void openAd(Context context, AdModel adModel, int adPosition) {
        Intent intent;
        // Each case builds one intent. The default returns before the flags are added and the
        // activity is started, so an unknown gt does nothing.
        switch (adModel.getGt()) {
        case AD_GT_WEBVIEW:
            AdIntentModel adIntentModel = new AdIntentModel();
            adIntentModel.setAid(adModel.getAid());
            // The position comes from the view that was tapped, not from the ad.
            adIntentModel.setPo(adPosition);
            adIntentModel.setUrl(adModel.getUrl());
            intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("adModel", adIntentModel);
            break;
        case AD_GT_DOWNLOAD:
            // ACTION_VIEW on the download url leaves the download to whichever app handles that
            // url.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adModel.getDu()));
            break;
        case AD_GT_CALL:
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + adModel.getTel()));
            break;
        case AD_GT_SMS:
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + adModel.getTel()));
            break;
        default:
            return;
        }
        // The context may not be an Activity, and starting an activity from a non-Activity context
        // requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MCLogUtil.e(TAG, e.toString());
        }
    }

    /**
     * Lets go of the pictures. The bitmaps stay in the shared cache, where another ad view may be
     * showing them, so they are not recycled here.
     */
    public void freeMemery() {
        // Because the list is cleared afterwards, a second call does nothing until
        // setAdContainerModel adds pictures again.
        for (int i = 0, size = imageViews.size(); i < size; i++) {
            imageViews.get(i).setImageBitmap(null);
        }
        imageViews.clear();
    }
}
