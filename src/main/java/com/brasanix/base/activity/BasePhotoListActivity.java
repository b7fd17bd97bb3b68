/*
 * Lists the device's pictures grouped by folder so the user can choose an album. A background task
 * queries MediaStore for image paths, newest first, and groups them by folder into the helper's
 * shared picture map. It then adds one PictureAlbumModel per folder to the helper's album list
 * before PhotoListAdapter is attached. A static set tracks the open instances so that
 * finishActivity can close them from other screens.
 */
package com.brasanix.base.activity;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.brasanix.base.activity.adapter.PhotoListAdapter;
import com.brasanix.base.activity.helper.MCSelectImageHelper;
import com.brasanix.forum.android.model.PictureAlbumModel;
import com.brasanix.forum.android.model.UploadPictureModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BasePhotoListActivity extends BaseFragmentActivity {


	private PhotoListAdapter adapter;

	private Button cancelBtn;

	private ListView pictureListView;

	private PictureAsyncTask pictureAsyncTask;

	private long boardId;

	/**
	 * Holds every instance created and not yet destroyed; finishActivity finishes each one.
	 */
	private static Set<BasePhotoListActivity> sets;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (sets == null) {
			sets = new HashSet<BasePhotoListActivity>();
		}
		// Finishing the earlier instances before adding this one leaves at most one album list
		// open.
		finishActivity();
		sets.add(this);
	}

	protected void initData() {
		boardId = getIntent().getLongExtra("boardId", 0);
	}

	protected void initViews() {
		setContentView(resource.getLayoutId("mc_forum_photo_list_activity"));
		cancelBtn = (Button) findViewById(resource.getViewId("mc_forum_photo_cancel_btn"));
		pictureListView = (ListView) findViewById(resource.getViewId("mc_forum_photo_list"));

	}

	protected void initWidgetActions() {
		cancelBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				finishActivity();
				MCSelectImageHelper.getInstance().getUploadList().clear();
			}
		});

		pictureAsyncTask = new PictureAsyncTask();
		pictureAsyncTask.execute();

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (pictureAsyncTask != null) {
			pictureAsyncTask.cancel(true);
		}
		sets.remove(this);
	}
	public static void finishActivity() {
		for (BasePhotoListActivity act : sets) {
			act.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	private class PictureAsyncTask extends AsyncTask<String, Void, List<PictureAlbumModel>> {

		@Override
		protected void onPreExecute() {
			showProgressDialog("mc_forum_publish_load_photo", this);
		}

		/**
		 * Always returns null; the album data is handed over through the helper's shared map and
		 * album list instead of the result.
		 */
		@Override
		protected List<PictureAlbumModel> doInBackground(String... params) {
			Map<String, List<UploadPictureModel>> uploadPictureMap = MCSelectImageHelper.getInstance().getUploadPictureMap();
			Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

			String[] proj = { MediaStore.Images.Media.DATA };
			// Sorting by "datetaken desc" puts the newest pictures first within each folder's
			// list.
			Cursor cursor = managedQuery(uri, proj, null, null, "datetaken desc");

			List<String> pathList = null;
			if (cursor != null) {
				pathList = new ArrayList<String>();
				if (cursor.moveToFirst()) {
					do {
						pathList.add(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));

					} while (cursor.moveToNext());
				}
			} else {
				return null;
			}
			int position;
			for (String filePath : pathList) {
				// An empty path or a path with no "/" ends the whole loop, so no later paths are
				// grouped.
				if (filePath.length() == 0) {
					break;
				}
				position = filePath.lastIndexOf("/");
				UploadPictureModel pictureModel = new UploadPictureModel();
				if (position < 0) {
					break;
				}
				// For "/sdcard/DCIM/a.jpg", the folder is "/sdcard/DCIM" and the name is "/a.jpg";
				// the name keeps its leading slash so that folder + name rebuilds the full path.
				String folderPath = filePath.substring(0, position);
				pictureModel.setFolderPath(folderPath);
				pictureModel.setName(filePath.substring(position, filePath.length()));

				List<UploadPictureModel> uploadPictureList = uploadPictureMap.get(folderPath);

				if (uploadPictureList == null) {
					uploadPictureList = new ArrayList<UploadPictureModel>();
					uploadPictureMap.put(folderPath, uploadPictureList);
				}
				uploadPictureList.add(pictureModel);
			}
			// Each folder key becomes one album: its cover is the first picture in that folder's
			// list, its name is the last path segment, and its size is the picture count.
			for (String key : uploadPictureMap.keySet()) {
				PictureAlbumModel pictureAlbumModel = new PictureAlbumModel();
				pictureAlbumModel.setPicturePath(uploadPictureMap.get(key).get(0).getFolderPath() + uploadPictureMap.get(key).get(0).getName());
				pictureAlbumModel.setPath(key);
				pictureAlbumModel.setName(key.substring(key.lastIndexOf("/") + 1, key.length()));
				pictureAlbumModel.setSize(uploadPictureMap.get(key).size());
				List<PictureAlbumModel> pictureAlbumList = MCSelectImageHelper.getInstance().getPictureAlbumList();
				pictureAlbumList.add(pictureAlbumModel);
			}
			return null;
		}

		/**
		 * Builds the adapter only after the background pass, so the list is populated once the
		 * helper's album data has been filled in.
		 */
		@Override
		protected void onPostExecute(List<PictureAlbumModel> result) {
			hideProgressDialog();
			adapter = new PhotoListAdapter(getApplicationContext(),boardId);
			pictureListView.setAdapter(adapter);
		}

	}
}
