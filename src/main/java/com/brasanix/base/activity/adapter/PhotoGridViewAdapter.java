/*
 * Backs one album's grid. The picture list is taken once, at construction, from
 * MCSelectImageHelper's upload-picture map under the album path, with an empty list when the album
 * is absent. getView reuses or inflates a cell and shows the indicator when the shared selection
 * map holds the cell's key. It then binds the picture from bitmapMap, or, while loading is on,
 * hands the view to loadImageByTag. That method starts a PictureAsyncTask, which caches the
 * decoded bitmap and shows it only if the view's tag still matches. The hosting screen switches
 * loading with setLoad and later calls loadImageByTag for each cell it wants filled.
 */
package com.brasanix.base.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brasanix.base.activity.adapter.holder.PhotoGridViewAdapterHolder;
import com.brasanix.base.activity.helper.MCSelectImageHelper;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.model.UploadPictureModel;
import com.brasanix.forum.android.util.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the photos of one album (the images MCSelectImageHelper grouped under its folder path)
 * as grid cells, each with a selection indicator. A cell's picture view carries the photo's full
 * path (folder path plus name) as its tag; MCPhotoLayout finds cells by that tag.
 */
public class PhotoGridViewAdapter extends BaseAdapter {

    /** Cell thumbnails are decoded no wider than this, in pixels. */
    private static final int THUMBNAIL_WIDTH = 200;

    private Context context;
    private String albumPath;
    /**
     * The reference is taken once. Later changes to this same list show up, but a different list
     * put under this album afterwards is not seen.
     */
    private List<UploadPictureModel> pictureList;
    private LayoutInflater inflater;
    private MCResource forumResource;
    /**
     * Decoded pictures keyed by full path. Entries are only added and live as long as the adapter.
     */
    private Map<String, Bitmap> bitmapMap;
    /**
     * Starts true, so the first display loads its cells without waiting for a scroll to stop.
     */
    private boolean isLoad = true;

    public PhotoGridViewAdapter(Context context, String albumPath) {
        super();
        this.context = context;
        this.albumPath = albumPath;
        this.pictureList = MCSelectImageHelper.getInstance().getUploadPictureMap().get(albumPath);
        // An album missing from the map gives an empty grid, not a NullPointerException in
        // getCount.
        if (this.pictureList == null) {
            this.pictureList = new ArrayList<UploadPictureModel>();
        }
        this.inflater = LayoutInflater.from(context);
        this.forumResource = MCResource.getInstance(context);
        this.bitmapMap = new HashMap<String, Bitmap>();
    }

    @Override
    public int getCount() {
        return pictureList.size();
    }

    @Override
    public Object getItem(int position) {
        return pictureList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UploadPictureModel pictureModel = pictureList.get(position);
        PhotoGridViewAdapterHolder holder = null;
        if (convertView != null && convertView.getTag() instanceof PhotoGridViewAdapterHolder) {
            holder = (PhotoGridViewAdapterHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(forumResource.getLayoutId("mc_forum_photo_details_item"), null);
            holder = new PhotoGridViewAdapterHolder();
            holder.setPictureImg((ImageView) convertView.findViewById(forumResource.getViewId("mc_forum_photo_img")));
            holder.setIndicatorImg((ImageView) convertView.findViewById(forumResource.getViewId("mc_forum_photo_indicator_img")));
            convertView.setTag(holder);
        }

        // The selection key is the album path plus the grid position, as the details screen
        // builds it when a cell is tapped.
        if (MCSelectImageHelper.getInstance().getSelectedMap().containsKey(albumPath + position)) {
            // For example, album path "/a/" at position 3 looks up "/a/3". A cell not in the
            // selection hides the indicator, so a recycled cell never keeps another cell's mark.
            holder.getIndicatorImg().setVisibility(View.VISIBLE);
        } else {
            holder.getIndicatorImg().setVisibility(View.GONE);
        }

        ImageView pictureImg = holder.getPictureImg();
        // Set before the cache lookup so a decode started for this cell's earlier photo no longer
        // matches and is dropped.
        pictureImg.setTag(pictureModel.getFolderPath() + pictureModel.getName());
        // The lookup uses the String just set as the tag, so it matches the key PictureAsyncTask
        // stores under.
        Bitmap bitmap = bitmapMap.get(pictureImg.getTag());
        if (bitmap != null && !bitmap.isRecycled()) {
            pictureImg.setImageBitmap(bitmap);
        } else {
            // Cleared so a recycled cell does not show an earlier photo. With loading off, the
            // cell stays blank until loadImageByTag is called for it.
            pictureImg.setImageBitmap(null);
            // While the grid scrolls nothing is loaded; the screen loads the visible cells when
            // it stops.
            if (isLoad) {
                loadImageByTag(pictureImg);
            }
        }
        return convertView;
    }

    /**
     * Whether getView starts loading the pictures of the cells it binds.
     */
    public void setLoad(boolean isLoad) {
        // Only stores the flag. Turning it back on fills nothing by itself; cells already bound
        // while it was off stay blank until loadImageByTag or a new bind.
        this.isLoad = isLoad;
    }

    /**
     * Shows the photo whose path is the image view's tag, decoding it off the main thread when it
     * is not decoded yet.
     */
    public void loadImageByTag(ImageView imageView) {
        // A view that was never bound carries no String tag and is skipped.
        Object tag = imageView.getTag();
        if (!(tag instanceof String)) {
            return;
        }
        String path = (String) tag;
        Bitmap bitmap = bitmapMap.get(path);
        if (bitmap != null && !bitmap.isRecycled()) {
            imageView.setImageBitmap(bitmap);
        } else {
            // Starts a task on every miss, even when a decode of the same path is already under
            // way.
            new PictureAsyncTask(imageView, path).execute();
        }
    }

    /**
     * Decodes one photo and shows it if the image view still carries its path.
     */
    private class PictureAsyncTask extends AsyncTask<Void, Void, Bitmap> {

        private ImageView imageView;
        private String path;

        public PictureAsyncTask(ImageView imageView, String path) {
            this.imageView = imageView;
            this.path = path;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Runs off the main thread with the fixed thumbnail width.
            return ImageUtil.getBitmapFromMedia(context, path, 0.5f, THUMBNAIL_WIDTH);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A failed decode is not cached, so a later load of this path tries again.
            if (result == null) {
                return;
            }
            bitmapMap.put(path, result);
            // The cache is filled either way, but the view is set only if its tag is still this
            // path.
            if (path.equals(imageView.getTag())) {
                imageView.setImageBitmap(result);
            }
        }
    }
}
