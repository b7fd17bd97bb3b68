/*
 * Shows every photo selected so far as one item each, looking up MCSelectImageHelper's selection
 * map on each call rather than keeping a copy. getView reuses or inflates an item view and tags
 * its picture view with the photo's full path. It then shows a thumbnail from bitmapMap, or clears
 * the picture and starts a PhotoAsyncTask. The task decodes on a background thread. Back on the
 * main thread it caches the result and sets it only if the view's tag still equals the path it was
 * started for.
 */
package com.brasanix.base.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brasanix.base.activity.adapter.holder.PhotoGalleryAdapterHolder;
import com.brasanix.base.activity.helper.MCSelectImageHelper;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.model.UploadPictureModel;
import com.brasanix.forum.android.util.ImageUtil;
import com.brasanix.forum.android.util.PhoneUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The strip of photos selected so far, read live from MCSelectImageHelper's selection map in its
 * order, so MCPhotoLayout can rebuild the strip with the same adapter after every change. Each
 * item's view carries its PhotoGalleryAdapterHolder as its tag.
 */
public class PhotoGalleryAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private MCResource forumResource;
    /**
     * Decoded thumbnails keyed by full path (folder path plus name). The task only ever adds
     * entries and nothing here removes them. Each adapter starts with an empty cache, so a new
     * adapter decodes everything again.
     */
    private Map<String, Bitmap> bitmapMap;
    /** Thumbnails are decoded no wider than a strip item, 75dp. */
    private int thumbnailWidth;

    public PhotoGalleryAdapter(Context context) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.forumResource = MCResource.getInstance(context);
        this.bitmapMap = new HashMap<String, Bitmap>();
        // Converted once from 75 dip to this device's pixels and reused for every decode.
        this.thumbnailWidth = PhoneUtil.getRawSize(context, TypedValue.COMPLEX_UNIT_DIP, 75);
    }

    private Map<String, UploadPictureModel> getSelectedMap() {
        return MCSelectImageHelper.getInstance().getSelectedMap();
    }

    @Override
    public int getCount() {
        return getSelectedMap().size();
    }

    @Override
    public Object getItem(int position) {
        // Copies the map's values into a new list on each call, so a position past the end throws
        // IndexOutOfBoundsException. The same position pairs with getItemKey because a map's
        // keySet and values iterate in the same order.
        return new ArrayList<UploadPictureModel>(getSelectedMap().values()).get(position);
    }

    /**
     * The selection key of the item at this position (album path plus grid position).
     */
    public String getItemKey(int position) {
        // Built the same way as getItem, so getItemKey(i) is the key under which getItem(i) is
        // stored.
        List<String> keyList = new ArrayList<String>(getSelectedMap().keySet());
        return keyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever the selection changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UploadPictureModel pictureModel = (UploadPictureModel) getItem(position);
        PhotoGalleryAdapterHolder holder = null;
        // A recycled view is reused only if its tag is this adapter's holder; any other view is
        // replaced by a fresh inflate.
        if (convertView != null && convertView.getTag() instanceof PhotoGalleryAdapterHolder) {
            holder = (PhotoGalleryAdapterHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(forumResource.getLayoutId("mc_forum_photo_details_gallery_item"), null);
            holder = new PhotoGalleryAdapterHolder();
            holder.setPhotoImg((ImageView) convertView.findViewById(forumResource.getViewId("mc_forum_photo_selected_img")));
            holder.setIndicatorImg((ImageView) convertView.findViewById(forumResource.getViewId("mc_forum_photo_selected_indicator_img")));
            convertView.setTag(holder);
        }

        ImageView photoImg = holder.getPhotoImg();
        String path = pictureModel.getFolderPath() + pictureModel.getName();
        // The tag is set before the cache lookup. A decode still running for this view's previous
        // photo then sees a different tag and leaves the new picture alone.
        photoImg.setTag(path);
        Bitmap bitmap = bitmapMap.get(path);
        // A recycled bitmap counts as a miss and is decoded again.
        if (bitmap != null && !bitmap.isRecycled()) {
            photoImg.setImageBitmap(bitmap);
        } else {
            // Clearing first stops a reused view from showing the previous photo while it loads.
            // Every miss starts its own task, so binding the same view twice before a decode ends
            // starts two decodes of one path.
            photoImg.setImageBitmap(null);
            new PhotoAsyncTask(photoImg, path).execute();
        }
        return convertView;
    }

    /**
     * Decodes one selected photo and shows it if the image view still carries its path.
     */
    private class PhotoAsyncTask extends AsyncTask<Void, Void, Bitmap> {

        private ImageView imageView;
        private String path;

        public PhotoAsyncTask(ImageView imageView, String path) {
            this.imageView = imageView;
            this.path = path;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Runs on a background thread. The scale and width are handed to ImageUtil as they
            // stand.
            return ImageUtil.getBitmapFromMedia(context, path, 0.5f, thumbnailWidth);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A failed decode is not cached and the view stays empty, so the next bind of this
            // photo tries again.
            if (result == null) {
                return;
            }
            // Cached even when the view has moved on to another photo, so the next bind of this
            // path is a hit.
            bitmapMap.put(path, result);
            if (path.equals(imageView.getTag())) {
                imageView.setImageBitmap(result);
            }
        }
    }
}
