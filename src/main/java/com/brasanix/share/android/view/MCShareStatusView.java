/*
 * Drives the share pane. initData stores the share parameters, builds the editable text and shows
 * the picture, then calls loadSites. loadSites fetches the site list on a worker thread and posts
 * it back through the activity's handler. A tap on a bound site toggles its id in selectedSiteIds;
 * the adapter reads that set for its indicators, and publish joins it for the share service. A tap
 * on an unbound site hands its bind url to the activity's web pane, which calls loadSites again
 * when it closes.
 */
package com.brasanix.share.android.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.android.constants.MCShareBrasaNixApiConstant;
import com.brasanix.android.model.MCShareSiteModel;
import com.brasanix.android.service.MCShareService;
import com.brasanix.android.service.MCShareSyncSiteService;
import com.brasanix.android.service.impl.MCShareServiceImpl;
import com.brasanix.android.service.impl.MCShareSyncSiteServiceImpl;
import com.brasanix.share.android.activity.MCShareAppActivity;
import com.brasanix.share.android.activity.utils.MCBitmapImageCache;
import com.brasanix.share.android.activity.utils.MCShareResourceUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The left pane of the share screen: the text and picture to share and the grid of share sites.
 * A bound site is selected by a tap; an unbound one opens its bind page in the right pane.
 */
public class MCShareStatusView extends LinearLayout {

	/**
	 * The hosting screen. The cast in initView means this view only works inside
	 * MCShareAppActivity, whose handler carries every background result back to the UI thread.
	 */
	private MCShareAppActivity activity;

	private EditText contentEdit;
	private ImageView shareImageView;
	private View imageBox;
	private View loadingBox;
	private GridView sitesGridView;
	private SiteAdapter siteAdapter;

	private String appKey;
	private String lan;
	private String cty;
	private String shareUrl;
	private String smsUrl;
	private String sharePic;
	private String shareType;

	private List<MCShareSiteModel> sites;
	/**
	 * Ids of the bound sites the user has picked. loadSites never clears it, so a pick survives a
	 * reload of the list.
	 */
	private Set<Long> selectedSiteIds = new HashSet<Long>();

	/** The picture decoded from the share file, the only bitmap this view owns. */
	private Bitmap fileBitmap;

	public MCShareStatusView(Context context) {
		super(context);
		initView(context);
	}

	public MCShareStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private int getId(String name) {
		return MCShareResourceUtil.getR(getContext(), "id", name);
	}

	private String getString(String name) {
		return getResources().getString(MCShareResourceUtil.getR(getContext(), "string", name));
	}

	/**
	 * The layout must be inflated into this view before any findViewById call. The grid listener
	 * reads sites, which stays null until a load posts, but the adapter reports no items until
	 * then, so no tap can reach it.
	 */
	private void initView(Context context) {
		activity = (MCShareAppActivity) context;
		LayoutInflater.from(context).inflate(
				MCShareResourceUtil.getR(context, "layout", "mc_share_status"), this, true);
		contentEdit = (EditText) findViewById(getId("mcShareContentEditText"));
		shareImageView = (ImageView) findViewById(getId("mcShareImageView"));
		imageBox = findViewById(getId("mcShareImageViewBox"));
		loadingBox = findViewById(getId("mcShareLoadingBox"));
		sitesGridView = (GridView) findViewById(getId("mcShareSitesGridView"));
		siteAdapter = new SiteAdapter();
		sitesGridView.setAdapter(siteAdapter);

		sitesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Set.remove returns false when the id was absent, so one call both deselects and
				// tells when to add. Tapping site 5 twice leaves the set as it began.
				MCShareSiteModel site = sites.get(position);
				if (site.isBind()) {
					Long siteId = Long.valueOf(site.getSiteId());
					if (!selectedSiteIds.remove(siteId)) {
						selectedSiteIds.add(siteId);
					}
					siteAdapter.notifyDataSetChanged();
				} else {
					// The web pane starts loading the bind page and the activity then slides to
					// it. The selection is left alone, since only bound sites can be picked.
					activity.getMcShareWeb().showWebView(site.getBindUrl());
					activity.showBindSite();
				}
			}
		});
		findViewById(getId("mcShareBackBtn")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		});
		findViewById(getId("mcSharePublishBtn")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				publish();
			}
		});
		findViewById(getId("mcShareSmsBtn")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
				intent.putExtra("sms_body", getMessageText());
				activity.startActivity(intent);
			}
		});
		findViewById(getId("mcShareMailBtn")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
				intent.putExtra(Intent.EXTRA_TEXT, getMessageText());
				activity.startActivity(intent);
			}
		});
	}

	/**
	 * Fills the pane from the share screen's intent and starts loading the sites. The content text
	 * gets the link (or, for an app, the download address) after it.
	 */
	public void initData(String appKey, String lan, String cty, String shareUrl, String smsUrl,
			String linkUrl, String downloadUrl, String shareAppContent, String sharePic,
			String shareImageFilePath, String shareType) {
		this.appKey = appKey;
		this.lan = lan;
		this.cty = cty;
		this.shareUrl = shareUrl;
		this.smsUrl = smsUrl;
		this.sharePic = sharePic;
		this.shareType = shareType;

		// Only one address is appended, and linkUrl wins. For example, "Try it" with linkUrl ""
		// and downloadUrl "d" becomes "Try it d".
		String content = shareAppContent;
		if (!"".equals(linkUrl)) {
			content = content + " " + linkUrl;
		} else if (!"".equals(downloadUrl)) {
			content = content + " " + downloadUrl;
		}
		contentEdit.setText(content);

		// A local file takes priority over the remote sharePic. Its bitmap is kept in fileBitmap
		// so recycleBitmap can free it; the remote image is never stored in a field.
		if (!"".equals(shareImageFilePath)) {
			fileBitmap = BitmapFactory.decodeFile(shareImageFilePath);
			shareImageView.setImageBitmap(fileBitmap);
			imageBox.setVisibility(View.VISIBLE);
		} else if (!"".equals(sharePic)) {
			imageBox.setVisibility(View.VISIBLE);
			MCBitmapImageCache.getInstance(activity.getApplicationContext(), MCShareAppActivity.TAG)
					.loadAsync(sharePic, new MCBitmapImageCache.BitmapImageCallback() {
						public void onImageLoaded(final Bitmap image, String imageUrlStr) {
							// The image is applied through the activity's handler so the ImageView
							// is only touched on the UI thread, and a recycled bitmap is skipped.
							activity.getCurrentHandler().post(new Runnable() {
								public void run() {
									if (image != null && !image.isRecycled()) {
										shareImageView.setImageBitmap(image);
									}
								}
							});
						}
					});
		} else {
			imageBox.setVisibility(View.GONE);
		}
		loadSites();
	}

	/**
	 * Reads the share sites of the app and whether the user has bound them, off the UI thread.
	 */
	public void loadSites() {
		// The loading box stays visible until the result is posted. sites is assigned only in that
		// posted runnable, on the thread where the adapter reads it.
		loadingBox.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			public void run() {
				MCShareSyncSiteService syncSiteService = new MCShareSyncSiteServiceImpl(activity);
				final List<MCShareSiteModel> result = syncSiteService.getAllSites(appKey,
						getString("mc_share_domain_url"), lan, cty);
				activity.getCurrentHandler().post(new Runnable() {
					public void run() {
						loadingBox.setVisibility(View.GONE);
						sites = result;
						siteAdapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}

	/**
	 * Used by both SMS and mail. For example, the text "Try it x" with smsUrl "u" gives "Try it x
	 * u".
	 */
	private String getMessageText() {
		return contentEdit.getText().toString() + " " + smsUrl;
	}

	/**
	 * Shares the text and picture to the selected sites, off the UI thread, and tells the user
	 * how it went.
	 */
	private void publish() {
		if (selectedSiteIds.isEmpty()) {
			Toast.makeText(activity, getString("mc_share_select_at_least_one"), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// Joins the ids with commas and no spaces, so {3, 7} gives "3,7". HashSet iteration order
		// is not fixed, so the order of the ids may vary.
		StringBuilder ids = new StringBuilder();
		for (Long siteId : selectedSiteIds) {
			if (ids.length() > 0) {
				ids.append(",");
			}
			ids.append(siteId);
		}
		final String selectSiteIds = ids.toString();
		// The text is read here on the UI thread, before the worker starts.
		final String content = contentEdit.getText().toString();
		loadingBox.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			public void run() {
				MCShareService shareService = new MCShareServiceImpl(activity);
				final String rs = shareService.share(appKey, selectSiteIds, content, sharePic,
						shareUrl, shareType, lan, cty);
				activity.getCurrentHandler().post(new Runnable() {
					public void run() {
						loadingBox.setVisibility(View.GONE);
						// Only an exact match with RS_SUCC counts as success and closes the
						// screen. Any other reply, null included, keeps the pane open so the user
						// can try again.
						if (MCShareBrasaNixApiConstant.RS_SUCC.equals(rs)) {
							Toast.makeText(activity, getString("mc_share_share_succ"),
									Toast.LENGTH_SHORT).show();
							activity.finish();
						} else {
							Toast.makeText(activity, getString("mc_share_share_fail"),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}

	public List<MCShareSiteModel> getSites() {
		return sites;
	}

	/**
	 * Frees the picture decoded from the share file.
	 */
	public void recycleBitmap() {
		// Checking before recycling and then clearing the field lets this run more than once. The
		// remote picture is left alone.
		if (fileBitmap != null && !fileBitmap.isRecycled()) {
			fileBitmap.recycle();
		}
		fileBitmap = null;
	}

	private class SiteAdapter extends BaseAdapter {

		public int getCount() {
			return sites == null ? 0 : sites.size();
		}

		public Object getItem(int position) {
			return sites.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// The grid reuses rows, which is why every bind resets the name, the indicator, the
			// image and the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						MCShareResourceUtil.getR(getContext(), "layout",
								"mc_share_widget_site_grid_item"), parent, false);
			}
			MCShareSiteModel site = sites.get(position);
			final ImageView siteImage = (ImageView) convertView.findViewById(getId("mcShareSiteBtn"));
			TextView nameText = (TextView) convertView.findViewById(getId("mcShareSiteNameText"));
			View indicator = convertView.findViewById(getId("mcShareSiteSelectedIndicator"));
			nameText.setText(site.getSiteName());
			indicator.setVisibility(selectedSiteIds.contains(Long.valueOf(site.getSiteId()))
					? View.VISIBLE : View.GONE);
			final String imageUrl = site.getSiteImage();
			// The url tag records which image this row is waiting for. Clearing the bitmap keeps a
			// reused row from showing the previous site's icon while the new one loads.
			siteImage.setTag(imageUrl);
			siteImage.setImageBitmap(null);
			MCBitmapImageCache.getInstance(activity.getApplicationContext(), MCShareAppActivity.TAG)
					.loadAsync(imageUrl, new MCBitmapImageCache.BitmapImageCallback() {
						public void onImageLoaded(final Bitmap image, String imageUrlStr) {
							activity.getCurrentHandler().post(new Runnable() {
								public void run() {
									// A recycled row may show another site by now.
									if (image != null && !image.isRecycled()
											&& imageUrl.equals(siteImage.getTag())) {
										siteImage.setImageBitmap(image);
									}
								}
							});
						}
					});
			return convertView;
		}
	}
}
