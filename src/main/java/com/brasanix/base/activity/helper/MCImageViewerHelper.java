/*
 * Holds two callbacks in a lazily created shared instance so that separate components can reach
 * each other. One callback reports the selected image page by index; the other receives a list of
 * rich images. One side registers through the setters and the other reads the current listener
 * through the getters, which return null until a listener is set.
 */
package com.brasanix.base.activity.helper;

import com.brasanix.forum.android.model.RichImageModel;

import java.util.List;

public class MCImageViewerHelper {

    private static MCImageViewerHelper helper;

    private ImageViewerListener        listener;
    private ImageViewerSizeListener    onViewSizeListener;

    public static MCImageViewerHelper getInstance() {
        if (helper == null) {
            helper = new MCImageViewerHelper();
        }
        return helper;
    }

    public ImageViewerListener getListener() {
        return listener;
    }

    public void setListener(ImageViewerListener listener) {
        this.listener = listener;
    }

    public ImageViewerSizeListener getOnViewSizeListener() {
        return onViewSizeListener;
    }

    public void setOnViewSizeListener(ImageViewerSizeListener onViewSizeListener) {
        this.onViewSizeListener = onViewSizeListener;
    }

    public interface ImageViewerSizeListener {
        void onViewerSizeListener(List<RichImageModel> richImageList);
    }

    public interface ImageViewerListener {
        void onViewerPageSelect(int index);
    }
}
