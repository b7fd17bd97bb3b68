/*
 * Holds a category name label and an ad view. Two pairs of accessors, one named for this list and
 * one named for another adapter's category header, read and write the same two fields. A value set
 * through either pair is therefore seen through the other.
 */
package com.brasanix.base.board.activity.fragment.adapter.holder;

import android.widget.TextView;

import com.brasanix.ad.android.ui.widget.AdView;

public class BoardList1FragmentAdapterHolder {

    private TextView boardCategoryNameText;
    /**
     * Typed as AdView rather than View, so callers get the ad widget's own methods without a cast.
     */
    private AdView adViewBox;

    public AdView getAdViewBox() {
        return adViewBox;
    }

    public void setAdViewBox(AdView adViewBox) {
        this.adViewBox = adViewBox;
    }
    
    public TextView getBoardCategoryNameText() {
        return boardCategoryNameText;
    }

    public void setBoardCategoryNameText(TextView boardCategoryNameText) {
        this.boardCategoryNameText = boardCategoryNameText;
    }

    /**
     * The category header of BoardList2FragmentAdapter reaches the same two views under these
     * names: the category name label and the ad container.
     */
    public TextView getCategoryName() {
        return boardCategoryNameText;
    }

    public void setCategoryName(TextView categoryName) {
        this.boardCategoryNameText = categoryName;
    }

    public AdView getAdView() {
        return adViewBox;
    }

    public void setAdView(AdView adView) {
        this.adViewBox = adView;
    }
    
}
