/*
 * Shows a swipeable full-screen pager of the rich images passed in the "richImageList" extra,
 * starting at the entry whose URL matches the "imageUrl" extra. initData reads the intent,
 * initViews builds the adapter and pager from that data, and initWidgetActions wires the back,
 * download and share buttons on a top bar that a single tap toggles. Page callbacks keep
 * currentImageUrl and currentImageModel on the visible page, which download and share read, and
 * use the drag direction to rezoom the page just left. A helper singleton can replace the image
 * list and receives page-selection events.
 */
package com.brasanix.base.activity;

import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brasanix.android.model.MCShareModel;
import com.brasanix.base.activity.adapter.ImageViewerFragmentAdapter;
import com.brasanix.base.activity.fragment.ImageViewerFragment;
import com.brasanix.base.activity.helper.MCForumLaunchShareHelper;
import com.brasanix.base.activity.helper.MCImageViewerHelper;
import com.brasanix.base.activity.view.MCImageViewPager;
import com.brasanix.base.activity.view.MCPointImageView;
import com.brasanix.forum.android.model.RichImageModel;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.ImageLoaderUtil;
import com.brasanix.forum.android.util.MCLibIOUtil;
import com.brasanix.forum.android.util.MCLogUtil;
import com.brasanix.forum.android.util.PhoneUtil;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ImageViewerFragmentActivity extends BaseFragmentActivity implements ImageViewerFragment.ImageViewerFragmentSelectedListener{

	private List<RichImageModel> imageUrlList;
	private ImageViewerFragmentAdapter  imageViewerFragmentAdapter;
	private MCImageViewPager mPager;
	private int imageIndex;
	private RelativeLayout imageViewerTopbar;
	private ImageButton imageViewerBack;
	private ImageButton imageViewerDownload;
	private ImageButton imgShare;
	private boolean left = false;
	private boolean right = false;
	private boolean isScrolling = false;
	/**
	 * Previous positionOffsetPixels, compared in onPageScrolled to tell the drag direction; it is
	 * -1 before the first callback.
	 */
	private int lastValue = -1;
	protected int currentPosition = 0;
	private int screenHeight;
	private int screenWidth;
	/**
	 * Null until onSelected or a page change fills it; download and share do nothing while it is
	 * null or empty.
	 */
	private String currentImageUrl = null;
	private RichImageModel currentImageModel = null;
	/**
	 * Passed to the adapter. An intent value of 0 counts as absent and falls back to a resource
	 * value.
	 */
	private int adPosition;

	@Override
	protected void initData() {

		overridePendingTransition(resource.getAnimId("fade_in"), resource.getAnimId("fade_out"));
		screenWidth = PhoneUtil.getDisplayWidth(this);
		screenHeight = PhoneUtil.getDisplayHeight(this);

		imageUrlList = (ArrayList<RichImageModel>) getIntent().getSerializableExtra("richImageList");
		String initImageUrl = getIntent().getStringExtra("imageUrl");
		// Must follow the list read, because getPosition scans imageUrlList.
		imageIndex = getPosition(initImageUrl);
		currentPosition = imageIndex;
		MCImageViewerHelper.getInstance().setOnViewSizeListener(viewSizeListener);

		adPosition = getIntent().getIntExtra("adPosition", 0);
		if (adPosition == 0) {
			// The resource string must parse as an int, or NumberFormatException is thrown.
			adPosition = Integer.parseInt(resource.getString("mc_forum_detail_pic_position"));
		}
	}

	@Override
	protected void initViews() {

		// Uses imageUrlList, imageIndex and adPosition from initData, so initData must have run
		// first.
		setContentView(resource.getLayoutId("mc_forum_imageviewer_fragment_pager"));

		imageViewerFragmentAdapter = new ImageViewerFragmentAdapter(getSupportFragmentManager());
		imageViewerFragmentAdapter.setImageUrlList(imageUrlList);
		imageViewerFragmentAdapter.setAdPosition(adPosition);

		mPager = (MCImageViewPager) findViewById(resource.getViewId("mc_forum_imageviewer_pager"));
		mPager.setAdapter(imageViewerFragmentAdapter);
		mPager.setCurrentItem(imageIndex);
		mPager.setOnPageChangeListener(new ViewPageChangeListener());
		mPager.setPageMargin((int) getResources().getDimension(resource.getDimenId("mc_forum_image_detail_pager_margin")));
		
		imageViewerTopbar = (RelativeLayout) findViewById(resource.getViewId("mc_forum_imageviewer_bar"));
		imageViewerBack = (ImageButton) findViewById(resource.getViewId("mc_forum_img_back"));
		imageViewerDownload = (ImageButton) findViewById(resource.getViewId("mc_forum_img_download"));
		imgShare = (ImageButton) findViewById(resource.getViewId("mc_forum_img_share"));
	}

	@Override
	protected void initWidgetActions() {

		imageViewerBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				finish();
			}
		});

		imageViewerDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentImageUrl != null && !"".equals(currentImageUrl)) {
					new AsyncTaskDownloadImage().execute();
				}
			}

		});

		imgShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				share();
			}
		});
	}

	private MCImageViewerHelper.ImageViewerSizeListener viewSizeListener = new MCImageViewerHelper.ImageViewerSizeListener(){

		@Override
		public void onViewerSizeListener(List<RichImageModel> richImageModels) {

			// Refills the existing list in place instead of swapping it, then hands it back to the
			// adapter and refreshes the pages.
			imageUrlList.clear();
			imageUrlList.addAll(richImageModels);
			imageViewerFragmentAdapter.setImageUrlList(imageUrlList);
			imageViewerFragmentAdapter.notifyDataSetChanged();
		}
	};
	
	private void share(){
		if (currentImageUrl != null && !"".equals(currentImageUrl)) {
			// Uses the same "brasanixBigPreview" URL hash as the loader, so the share points at the
			// cached big-preview file.
			String imagePath = MCLibIOUtil.getImageCachePath(getApplicationContext()) + AsyncTaskLoaderImage.getHash(AsyncTaskLoaderImage.formatUrl(currentImageUrl, "brasanixBigPreview"));
			
			MCShareModel shareModel = new MCShareModel();
			shareModel.setContext(this);
			shareModel.setPicUrl(AsyncTaskLoaderImage.formatUrl(currentImageUrl, "brasanixBigPreview"));
			shareModel.setImageFilePath(imagePath);
			shareModel.setDownloadUrl(resource.getString("mc_share_download_url"));
			shareModel.setType(1);
			MCForumLaunchShareHelper.share(shareModel);
		}
	}

	@Override
	public ViewPager getViewPager() {
		
		return mPager;
	}
	
	@Override
	public void onSelected() {

		// Fills the current URL only for the page the viewer opened on, so download and share work
		// before any page change; onPageSelected handles later pages.
		if (currentPosition == imageIndex) {
			ImageViewerFragment  imageViewerFragment = (ImageViewerFragment) imageViewerFragmentAdapter.getItem(currentPosition);
			currentImageUrl = imageViewerFragment.getImageUrl();
			currentImageModel = imageViewerFragment.getImageModel();
		}
	}
	
	@Override
	public void onSingleTap(MotionEvent e) {
		
		if (imageViewerTopbar.isShown()) {
			imageViewerTopbar.setVisibility(View.GONE);
		} else {
			imageViewerTopbar.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Returns the first index whose URL equals imageUrl, or 0 when none does: with URLs a, b, c,
	 * looking up c gives 2 and looking up x gives 0.
	 */
	private int getPosition(String imageUrl){
		int position = 0;
		for (int i = 0; i < imageUrlList.size(); i++) {
			if (imageUrlList.get(i).getImageUrl().equals(imageUrl)) {
				position = i;
				break;
			}
		}
		return position;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applied after super so that the fade is used for the closing transition.
		overridePendingTransition(resource.getAnimId("fade_in"), resource.getAnimId("fade_out"));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MCImageViewerHelper.getInstance().setListener(null);
	}
	
	private class ViewPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int status) {
			
			// Only an active drag counts; settling and idle both clear the flag, so onPageScrolled
			// stops updating the direction once the finger lifts.
			if (status == ViewPager.SCROLL_STATE_DRAGGING) {
		    	isScrolling = true;
		    } else {
		    	isScrolling = false;
		    }
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			
			if (isScrolling) {
		    	// A falling offset sets right and a rising offset sets left; lastValue 120
		    	// followed by 80 sets right, and equal values clear both flags.
		    	if (lastValue > positionOffsetPixels) {
		    		right = true;
		    		left = false;
		    	} else if (lastValue < positionOffsetPixels) {
		    		right = false;
		    		left = true;
		    	} else if (lastValue == positionOffsetPixels) {
		    		right = left = false;
		    	}
		    }
		    // Updated on every callback, dragging or not, so the next comparison starts from the
		    // latest offset.
		    lastValue = positionOffsetPixels;
		}

		@Override
		public void onPageSelected(int position) {
			
			currentPosition = position;
			ImageViewerFragment  imageViewerFragment = null;
			// left marks a rising offset, so the neighbour rezoomed is position - 1; right picks
			// position + 1. A neighbour outside the adapter's range gives null and nothing is
			// zoomed.
			if (left) {
				if ((position - 1) < 0) {
					imageViewerFragment = null;
				} else {
					imageViewerFragment = (ImageViewerFragment) imageViewerFragmentAdapter.getItem(position - 1);
				}
			} else if (right) {
				if ((position + 1) < imageViewerFragmentAdapter.getCount()) {
					imageViewerFragment = (ImageViewerFragment) imageViewerFragmentAdapter.getItem(position + 1); 
				} else {
					imageViewerFragment = null;
				}
			}
			
			
			// Only MCPointImageView pages are rezoomed, to their own getScaleRate() value around
			// the screen centre.
			if (imageViewerFragment != null
					&& imageViewerFragment.getImageView() != null
					&& imageViewerFragment.getImageView() instanceof MCPointImageView) {
				if (imageViewerFragment != null
						&& imageViewerFragment.getImageView() != null) {
					((MCPointImageView) imageViewerFragment.getImageView())
							.zoomTo(((MCPointImageView) imageViewerFragment
									.getImageView()).getScaleRate(),
									screenWidth / 2, screenHeight / 2, 200F);
				}
			}
			
			// Refreshes what download and share act on, then forwards the new position to the
			// helper's listener when one is set.
			ImageViewerFragment currentImageViewerFragment = (ImageViewerFragment) imageViewerFragmentAdapter.getItem(currentPosition);
			if (currentImageViewerFragment != null) {
				currentImageUrl = currentImageViewerFragment.getImageUrl();
				currentImageModel = currentImageViewerFragment.getImageModel();
			}
			if (MCImageViewerHelper.getInstance().getListener() != null) {
				MCImageViewerHelper.getInstance().getListener().onViewerPageSelect(currentPosition);
			}
		}
	}

	/**
	 * Copies the cached image file into the system gallery on a background thread, then reports
	 * the outcome in a toast from onPostExecute on the UI thread.
	 */
	private class AsyncTaskDownloadImage extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {

			String fileName = ImageLoaderUtil.getPathName(AsyncTaskLoaderImage.formatUrl(currentImageUrl, "brasanixBigPreview"));
			MCLogUtil.i("ImageViewerFragmentActivity", "fileName = "+fileName);
			// The source is the cached file keyed by the hash of the formatted URL, the same path
			// that share uses.
			String imagePath = MCLibIOUtil.getImageCachePath(getApplicationContext()) + AsyncTaskLoaderImage.getHash(AsyncTaskLoaderImage.formatUrl(currentImageUrl, "brasanixBigPreview"));
			boolean isSaveSucc = true;
			// A gif extension in any letter case gets .gif appended to the file name; every other
			// name gets .jpg.
			if ("gif".equals(StringUtil.getExtensionName(fileName)
					.toLowerCase())) {
				isSaveSucc = MCLibIOUtil.addToSysGallery(ImageViewerFragmentActivity.this,
						imagePath, fileName + ".gif");
			} else {
				isSaveSucc = MCLibIOUtil.addToSysGallery(ImageViewerFragmentActivity.this,
						imagePath, fileName + ".jpg");
			}
			return isSaveSucc;
		}

		@Override
		protected void onPostExecute(Boolean isSaveSucc) {
			if (isSaveSucc) {
				Toast.makeText(getApplicationContext(),
						resource.getStringId("mc_forum_add_to_sys_gallery_succ"),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(),
						resource.getStringId("mc_forum_add_to_sys_gallery_fail"),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
}
