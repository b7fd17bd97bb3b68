/*
 * Lets the user pick up to five pictures from one album folder in a grid, then uploads the picked
 * pictures in the background. The selection lives in the MCSelectImageHelper singleton's selected
 * map, keyed by album path plus grid position, so it is shared across album screens. Each tap
 * updates the map, the finish-button count and the horizontal strip of selected pictures. Finish
 * starts UploadAsyncTask, which compresses and uploads each picture and then files successful
 * results into the helper's upload lists.
 */
package com.brasanix.base.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.base.activity.adapter.PhotoGalleryAdapter;
import com.brasanix.base.activity.adapter.PhotoGridViewAdapter;
import com.brasanix.base.activity.adapter.holder.PhotoGridViewAdapterHolder;
import com.brasanix.base.activity.helper.MCSelectImageHelper;
import com.brasanix.base.activity.utils.MCStringBundleUtil;
import com.brasanix.base.activity.view.MCPhotoLayout;
import com.brasanix.forum.android.model.UploadPictureModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.ImageUtil;
import com.brasanix.forum.android.util.PhoneUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BasePhotoDetailsActivity extends BasePhotoActivity implements OnScrollListener{
	
	/**
	 * Upper bound on the size of the shared selected map, counted across all albums, not just this
	 * one.
	 */
	private final int MAX_SELECT_NUM = 5; 

	private TextView pictureNumText;
	protected final int imageMaxWidth  = 640;
	protected final int imageWidth = 200;

	private Button finishBtn;
	private Button cancelBtn;
	private Button listBtn;

	private GridView pictureGridView;

	private Handler handler;

	private String albumPath;

	private HorizontalScrollView scrollView;

	private PhotoGridViewAdapter adapter;

	private UploadAsyncTask uploadAsyncTask;


	private PostsService postsService = null;

	private MCPhotoLayout selectGallery;

	/**
	 * Pixel width that PhoneUtil.getRawSize gives for 75 dip; used as the width of one item in the
	 * selected strip when computing its scroll offset.
	 */
	private int itemWidth;

	/**
	 * Visible width of the strip: display width minus the pixel size of 79 dip.
	 */
	private int scrollWidth;

	private PhotoGalleryAdapter galleryAdapter;

	private UserService userService = null;

	/**
	 * Reads boardId and the album folder path from the launching intent and creates the services
	 * that the upload task needs.
	 */
	protected void initData() {
		super.initData();
		Intent intent = getIntent();
		boardId = intent.getLongExtra("boardId", 0);
		albumPath = intent.getStringExtra("ALBUM_PATH");
		userService = new UserServiceImpl(this);
		postsService = new PostsServiceImpl(this);
		itemWidth = PhoneUtil.getRawSize(getApplicationContext(), TypedValue.COMPLEX_UNIT_DIP, 75);
		scrollWidth = PhoneUtil.getDisplayWidth(getApplicationContext()) 
		- PhoneUtil.getRawSize(getApplicationContext(), TypedValue.COMPLEX_UNIT_DIP, 79);
	}

	@Override
	protected void initViews() {
		setContentView(resource.getLayoutId("mc_forum_photo_details_activity"));
		super.initViews();
		cancelBtn = (Button) findViewById(resource.getViewId("mc_forum_photo_cancel_btn"));
		pictureGridView = (GridView) findViewById(resource.getViewId("mc_forum_photo_grid_view"));
		pictureNumText = (TextView) findViewById(resource.getViewId("mc_forum_photo_num_text"));
		listBtn = (Button) findViewById(resource.getViewId("mc_forum_photo_list_btn"));
		finishBtn = (Button) findViewById(resource.getViewId("mc_forum_photo_finish_btn"));
		selectGallery = (MCPhotoLayout) findViewById(resource.getViewId("mc_forum_photo_selected_gallery"));
		scrollView = (HorizontalScrollView) findViewById(resource.getViewId("mc_forum_photo_scroll_view"));
	}

	/**
	 * Wires all listeners and adapters; albumPath from initData must be set first, because the
	 * album title, the grid adapter and the selection keys all use it.
	 */
	protected void initWidgetActions() {
		super.initWidgetActions();
		// set finish button text number of selected photos.
		finishBtn.setText(MCStringBundleUtil.resolveString(resource.getStringId("mc_forum_publish_photo_finish"),
				"" + (MCSelectImageHelper.getInstance().getSelectedMap()).size(), getApplicationContext()));

		// set show album name
		pictureNumText.setText(albumPath.substring(albumPath.lastIndexOf("/") + 1, albumPath.length()));
		// selectGallery receives this handler, so a message with what == 0 can update the
		// finish-button count with the value carried in msg.obj.
		handler = new Handler() {

			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					finishBtn.setText(MCStringBundleUtil.resolveString(resource.getStringId("mc_forum_publish_photo_finish"),
							"" + msg.obj, getApplicationContext()));
				}
			}

		};
		// Toggles selection of the tapped picture, using the indicator's visibility as its current
		// state.
		pictureGridView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, UploadPictureModel> selectedMap = MCSelectImageHelper.getInstance().getSelectedMap();
				PhotoGridViewAdapterHolder holder = (PhotoGridViewAdapterHolder) view.getTag();
				UploadPictureModel uploadPictureModel = (UploadPictureModel) pictureGridView.getAdapter().getItem(position);
				// The key is albumPath + position, so removing it drops exactly the entry that the
				// matching put stored for this cell.
				if (holder.getIndicatorImg().getVisibility() == View.VISIBLE) {
					selectedMap.remove(albumPath + position);
					holder.getIndicatorImg().setVisibility(View.GONE);
				} else {
					// With five entries already in the map, a sixth tap only shows the toast and
					// returns, so the count text and strip stay unchanged.
					if (selectedMap.size() >= MAX_SELECT_NUM) {
						Toast.makeText(getApplicationContext(), resource.getString("mc_forum_publish_choose_photo_num_max"), Toast.LENGTH_LONG).show();
						return;
					} else {
						selectedMap.put(albumPath + position, uploadPictureModel);
						holder.getIndicatorImg().setVisibility(View.VISIBLE);
					}
				}
				finishBtn.setText(MCStringBundleUtil.resolveString(resource.getStringId("mc_forum_publish_photo_finish"),
						"" + selectedMap.size(), getApplicationContext()));
				// Rebinds the strip so it reflects the new map contents before its child count is
				// read below.
				selectGallery.setAdapter(galleryAdapter, pictureGridView, handler);
				// Scrolls the strip so its last item is visible; for example, 5 children of 150 px
				// with a 562 px view give 750 − 562 = 188.
				final int scrollX = selectGallery.getChildCount() * itemWidth - scrollWidth;
				// Posting defers the scroll until the strip's layout pass after the rebind has
				// run.
				handler.post(new Runnable() {

					public void run() {
						scrollView.scrollTo(scrollX, 0);
					}
				});
			}
		});

		adapter = new PhotoGridViewAdapter(this, albumPath);
		pictureGridView.setAdapter(adapter);
		pictureGridView.setOnScrollListener(this);
		galleryAdapter = new PhotoGalleryAdapter(this);
		selectGallery.setAdapter(galleryAdapter, pictureGridView, handler);
		cancelBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				MCSelectImageHelper.getInstance().getSelectedMap().clear();
				back();
				BasePhotoListActivity.finishActivity();
			}
		});
		listBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				back();
			}
		});
		// Closes every open album-list screen and empties the helper's upload list before building
		// a new batch.
		finishBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				BasePhotoListActivity.finishActivity();
				MCSelectImageHelper.getInstance().getUploadList().clear();
				// With an empty selection nothing is uploaded; a warning is shown and this screen
				// stays open.
				if ((MCSelectImageHelper.getInstance().getSelectedMap()).size() > 0) {
					MCSelectImageHelper.getInstance().setUploaded(true);
					BasePhotoListActivity.finishActivity();
					Map<String, UploadPictureModel> selectedMap = MCSelectImageHelper.getInstance().getSelectedMap();
					// Copies the selected pictures in the map's key-set order; this list is the
					// only parameter the upload task reads, as params[0].
					List<UploadPictureModel> uploadList = new ArrayList<UploadPictureModel>();
					for (String key : selectedMap.keySet()) {
						uploadList.add(selectedMap.get(key));
					}

					uploadAsyncTask = new UploadAsyncTask();
					uploadAsyncTask.execute(uploadList);
				} else {
					warnMessageByStr(resource.getString("mc_forum_publish_photo_not_choose"));
				}
			}
		});
	}

	
	protected void doSomethingAfterSelectedPhoto(){
		
	}
	
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	/**
	 * Image loading is paused while the grid flings or is dragged, and resumes once the grid is
	 * idle.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_FLING:
			adapter.setLoad(false);
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			adapter.setLoad(false);
			break;
		case OnScrollListener.SCROLL_STATE_IDLE:
			adapter.setLoad(true);

			// On idle, only the cells currently attached to the grid get loaded; cells without a
			// PhotoGridViewAdapterHolder tag are skipped.
			int count = view.getChildCount();
			for (int i = 0; i < count; i++) {
				View conView = view.getChildAt(i);
				Object obj = conView.getTag();
				if (obj instanceof PhotoGridViewAdapterHolder) {
					PhotoGridViewAdapterHolder holder = (PhotoGridViewAdapterHolder) conView.getTag();
					adapter.loadImageByTag(holder.getPictureImg());
				}
			}
			break;
		default:
			break;

		}
	}

	/**
	 * Deletes temporary files and cancels a running upload so it does not keep working after this
	 * screen is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearTempFile();
		if (uploadAsyncTask != null) {
			uploadAsyncTask.cancel(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Uploads each picture on a worker thread and returns the server's results; onPostExecute
	 * sorts them into the helper's lists.
	 */
	class UploadAsyncTask extends AsyncTask<List<UploadPictureModel>, Void, List<UploadPictureModel>> {

		private List<UploadPictureModel> uploadList = new ArrayList<UploadPictureModel>();

		@Override
		protected void onPreExecute() {
			showProgressDialog("mc_forum_warn_upload_img", this);
		}

		/**
		 * A picture whose compression or upload-JSON step throws is skipped, so the result may
		 * hold fewer entries than were selected.
		 */
		@Override
		protected List<UploadPictureModel> doInBackground(List<UploadPictureModel>... params) {

			for (UploadPictureModel model : params[0]) {
				String uploadJson;
				try {
					// The upload JSON is built from the original path; after that, folderPath is
					// replaced with the compressed image's path.
					String imagePath = ImageUtil.compressBitmap(model.getFolderPath() + model.getName(), 800, BasePhotoDetailsActivity.this);
					uploadJson = postsService.createUploadJson("image", model.getFolderPath() + model.getName(), boardId);
					model.setFolderPath(imagePath);
				} catch (Exception e) {
					// skip pictures that could not be prepared for upload
					continue;
				}
				// Uploads from the compressed path plus the name with spaces removed; the returned
				// model gets that path and the original name.
				UploadPictureModel uploadPictureModel = postsService.uploadImage(model.getFolderPath() + model.getName().replace(" ",""), uploadJson,
						userService.getLoginUserId(), boardId);
				uploadPictureModel.setFolderPath(model.getFolderPath());
				uploadPictureModel.setName(model.getName());
				uploadList.add(uploadPictureModel);
			}
			return uploadList;
		}

		/**
		 * Always returns to the previous screen once the progress dialog is hidden, whether or not
		 * any upload succeeded.
		 */
		@Override
		protected void onPostExecute(List<UploadPictureModel> result) {
			hideProgressDialog();
			if (result != null && result.size() > 0) {
				for (UploadPictureModel model : result) {
					String errorCode = model.getErrorCode();
					// A null error code means success; a non-empty code is shown and temp files
					// are cleared; an empty code is neither reported nor recorded.
					if (errorCode != null) {
						if (!errorCode.equals("")) {
							warnMessageByStr(errorCode);
							clearTempFile();
						}
					} else {
						MCSelectImageHelper.getInstance().getUploadList().add(model);
						// Successful uploads also go into the publish or reply running total,
						// chosen by the helper's current activity name; any other name adds to
						// neither.
						if (MCSelectImageHelper.getInstance().getCurrentActivityName().equals("publish")) {
							MCSelectImageHelper.getInstance().getUploadPublishTotalList().add(model);
						} else if (MCSelectImageHelper.getInstance().getCurrentActivityName().equals("reply")) {
							MCSelectImageHelper.getInstance().getUploadReplyTotalList().add(model);
						}
					}
				}
			}
			back();
		}
	}

}
