/*
 * Builds the album list from MCSelectImageHelper's shared album list. Every count, item and view
 * call reads that list anew. getView writes the album's name and photo count, shows its cover from
 * coverMap or starts a CoverAsyncTask, and attaches a click listener. The listener starts
 * BasePhotoDetailsActivity with the board id and the album's path. The task decodes off the main
 * thread, caches the cover by its path, and sets it only on a view still tagged with that path.
 */
package com.brasanix.base.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasanix.base.activity.BasePhotoDetailsActivity;
import com.brasanix.base.activity.adapter.holder.PhotoListAdapterHolder;
import com.brasanix.base.activity.helper.MCSelectImageHelper;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.model.PictureAlbumModel;
import com.brasanix.forum.android.util.ImageUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the photo albums (one per image folder) that BasePhotoListActivity gathered into
 * MCSelectImageHelper, each with its cover image, name and photo count. A row click opens the
 * album's photos in BasePhotoDetailsActivity.
 */
public class PhotoListAdapter extends BaseAdapter {

    /** Cover thumbnails are decoded no wider than this, in pixels. */
    private static final int COVER_WIDTH = 200;

    private Context context;
    /**
     * Not used for display; only passed on to the details screen when an album is opened.
     */
    private long boardId;
    private LayoutInflater inflater;
    private MCResource forumResource;
    /**
     * Covers keyed by picture path. They are only ever added and live as long as the adapter.
     */
    private Map<String, Bitmap> coverMap;

    /**
     * The context may be the application context: the album screen is started as a new task.
     */
    public PhotoListAdapter(Context context, long boardId) {
        super();
        this.context = context;
        this.boardId = boardId;
        this.inflater = LayoutInflater.from(context);
        this.forumResource = MCResource.getInstance(context);
        this.coverMap = new HashMap<String, Bitmap>();
    }

    /**
     * The helper's shared album list is read on every call, so albums added to it later show up
     * on the next refresh.
     */
    private List<PictureAlbumModel> getAlbumList() {
        return MCSelectImageHelper.getInstance().getPictureAlbumList();
    }

    @Override
    public int getCount() {
        return getAlbumList().size();
    }

    @Override
    public Object getItem(int position) {
        // Follows the shared list's order. A position past its end throws.
        return getAlbumList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PictureAlbumModel albumModel = getAlbumList().get(position);
        PhotoListAdapterHolder holder = null;
        if (convertView != null && convertView.getTag() instanceof PhotoListAdapterHolder) {
            holder = (PhotoListAdapterHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(forumResource.getLayoutId("mc_forum_photo_list_item"), null);
            holder = new PhotoListAdapterHolder();
            holder.setPictureImg((ImageView) convertView.findViewById(forumResource.getViewId("mc_forum_photo_img")));
            holder.setFolderNameText((TextView) convertView.findViewById(forumResource.getViewId("mc_fourm_photo_folder_name_text")));
            convertView.setTag(holder);
        }

        // An album named "Camera" with 12 photos reads "Camera (12)".
        holder.getFolderNameText().setText(albumModel.getName() + " (" + albumModel.getSize() + ")");

        // The image view's tag names the cover it should show, so a late load for a recycled row
        // is dropped.
        ImageView pictureImg = holder.getPictureImg();
        pictureImg.setTag(albumModel.getPicturePath());
        Bitmap cover = coverMap.get(albumModel.getPicturePath());
        // A recycled cover counts as a miss and is decoded again.
        if (cover != null && !cover.isRecycled()) {
            pictureImg.setImageBitmap(cover);
        } else {
            // Cleared so a reused row does not show another album's cover while this one loads.
            // Each miss starts its own task.
            pictureImg.setImageBitmap(null);
            new CoverAsyncTask(pictureImg, albumModel.getPicturePath()).execute();
        }

        // A new listener on every bind replaces the one a recycled row carried, so a tap always
        // opens the album now shown in that row.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BasePhotoDetailsActivity.class);
                // The details screen must read these exact extra keys, "boardId" and "ALBUM_PATH".
                intent.putExtra("boardId", boardId);
                intent.putExtra("ALBUM_PATH", albumModel.getPath());
                // Starting an activity from a non-activity context without this flag throws.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Decodes one cover off the main thread and shows it if the image view still wants it.
     */
    private class CoverAsyncTask extends AsyncTask<Void, Void, Bitmap> {

        private ImageView imageView;
        private String path;

        public CoverAsyncTask(ImageView imageView, String path) {
            this.imageView = imageView;
            this.path = path;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Runs off the main thread with the fixed cover width.
            return ImageUtil.getBitmapFromMedia(context, path, 0.5f, COVER_WIDTH);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A failed decode is not cached, so the next bind of this album tries again.
            if (result == null) {
                return;
            }
            coverMap.put(path, result);
            if (path.equals(imageView.getTag())) {
                imageView.setImageBitmap(result);
            }
        }
    }
}
