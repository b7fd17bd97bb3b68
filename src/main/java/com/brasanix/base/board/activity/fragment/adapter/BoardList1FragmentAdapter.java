/*
 * Adapts a list of board categories to an expandable list: each category is a group header, and
 * each of its boards is a child row that opens TopicListActivity when tapped. A group header shows
 * either the category name or an AdView, depending on the category's isAd flag. How a child row is
 * drawn depends on the category type: type 1 shows one board per row, and type 2 shows up to two
 * boards side by side, taken from the child's getBoards(). Rows are reused through holder objects
 * stored in each view's tag. Board images load through the shared AsyncTaskLoaderImage, and
 * mHandler posts the results back to the thread that built the adapter.
 */
package com.brasanix.base.board.activity.fragment.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.ui.widget.AdView;
import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.utils.MCDateUtil;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.board.activity.fragment.adapter.holder.BoardList1FragmentAdapterHolder;
import com.brasanix.base.board.activity.fragment.adapter.holder.BoardList1FragmentDoubleAdapterHolder;
import com.brasanix.base.board.activity.fragment.adapter.holder.BoardList1FragmentSingleAdapterHolder;
import com.brasanix.base.topic.list.activity.TopicListActivity;
import com.brasanix.forum.android.model.BoardCategoryModel;
import com.brasanix.forum.android.model.BoardModel;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.StringUtil;

import java.util.List;

public class BoardList1FragmentAdapter extends BaseExpandableListAdapter
		implements MCConstant {

	private Context context;
	/**
	 * Every group and child method indexes this list directly, so it and each category's
	 * getBoardList() must be non-null before the list view queries the adapter.
	 */
	private List<BoardCategoryModel> boardCategoryList;
	/**
	 * Only stored and returned through the accessors; group headers decide ad placement from each
	 * category's isAd flag instead.
	 */
	private List<AdModel> adList;
	private LayoutInflater inflater;
	/**
	 * Resolves layout, view and string ids by their resource names.
	 */
	private MCResource resource;
	private ModuleModel moduleModel;
	/**
	 * Created on the constructing thread; image callbacks post through it so that ImageView
	 * updates run on that thread.
	 */
	private Handler mHandler;
	private AsyncTaskLoaderImage asyncTaskLoaderImage;

	public BoardList1FragmentAdapter(Context context,
			List<BoardCategoryModel> boardCategoryList,
			LayoutInflater inflater, ModuleModel moduleModel) {
		this.context = context;
		this.boardCategoryList = boardCategoryList;
		this.inflater = inflater;
		this.resource = MCResource.getInstance(context);
		this.moduleModel = moduleModel;
		// The Handler binds to the looper of the calling thread, so the constructor must run on a
		// thread that has one.
		mHandler = new Handler();
		asyncTaskLoaderImage = AsyncTaskLoaderImage.getInstance(context);
	}

	public List<AdModel> getAdList() {
		return adList;
	}

	public void setAdList(List<AdModel> adList) {
		this.adList = adList;
	}

	public List<BoardCategoryModel> getBoardCategoryList() {
		return boardCategoryList;
	}

	/**
	 * Replacing the list does not notify the list view; it keeps showing old rows until
	 * notifyDataSetChanged is called.
	 */
	public void setBoardCategoryList(List<BoardCategoryModel> boardCategoryList) {
		this.boardCategoryList = boardCategoryList;
	}

	@Override
	public BoardModel getChild(int groupPosition, int childPosition) {
		return boardCategoryList.get(groupPosition).getBoardList()
				.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Each child's id is its board id and each group's id is its category id; hasStableIds
		// returns false, so the list does not count on these ids across data changes.
		return boardCategoryList.get(groupPosition).getBoardList()
				.get(childPosition).getBoardId();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return boardCategoryList.get(groupPosition).getBoardList().size();
	}

	@Override
	public BoardCategoryModel getGroup(int groupPosition) {
		return boardCategoryList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return boardCategoryList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return boardCategoryList.get(groupPosition).getBoardCategoryId();
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		// A null convertView means no recycled header is available, so one is inflated and its
		// holder is cached in the tag for later reuse.
		if (convertView == null) {
			RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(
					resource.getLayoutId("mc_forum_board_list1_fragment_item"),
					null);
			convertView = relativeLayout;
			BoardList1FragmentAdapterHolder boardCategoryAdapterHolder = new BoardList1FragmentAdapterHolder();
			initBoardCategoryAdapterHolder(convertView,
					boardCategoryAdapterHolder);
			convertView.setTag(boardCategoryAdapterHolder);
		}
		BoardList1FragmentAdapterHolder holder = (BoardList1FragmentAdapterHolder) convertView
				.getTag();

		TextView boardCategoryNameText = holder.getBoardCategoryNameText();
		// Names longer than 15 characters are cut to their first 14 characters plus "...": a
		// 20-character name becomes 17 characters on screen, while a name of exactly 15 is shown
		// whole. Null or empty names take the else branch.
		if (!StringUtil.isEmpty(getGroup(groupPosition)
				.getBoardCategoryName())
				&& getGroup(groupPosition).getBoardCategoryName().length() > 15) {
			boardCategoryNameText.setText(getGroup(groupPosition)
					.getBoardCategoryName().subSequence(0, 14)
					+ "...");
		} else {
			boardCategoryNameText.setText(getGroup(groupPosition)
					.getBoardCategoryName());
		}

		// The ad position comes from a string resource parsed as an int; a non-numeric value
		// throws NumberFormatException each time a header is drawn.
		int BOARD_LIST_POSITION = new Integer(resource.getString("mc_forum_board_list_postion")).intValue();

		// Both branches set both visibilities, because a recycled header may last have been used
		// for the other kind of category.
		if (getGroup(groupPosition).isAd()) {
			holder.getBoardCategoryNameText().setVisibility(View.GONE);
			holder.getAdViewBox().setVisibility(View.VISIBLE);
			holder.getAdViewBox().showAd("tag", BOARD_LIST_POSITION, groupPosition);
		}else{
			holder.getBoardCategoryNameText().setVisibility(View.VISIBLE);
			holder.getAdViewBox().setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning false keeps the list's child-click callback from firing; taps are handled by
		// the click listeners set on the row views instead.
		return false;
	}

	private void initBoardCategoryAdapterHolder(View convertView,
			BoardList1FragmentAdapterHolder boardCategoryAdapterHolder) {
		boardCategoryAdapterHolder
				.setBoardCategoryNameText((TextView) convertView
						.findViewById(resource
								.getViewId("mc_forum_board_category_name_text")));
		boardCategoryAdapterHolder.setAdViewBox((AdView)convertView.findViewById(resource
				.getViewId("mc_ad_box")));
	}

	@Override
	public View getChildView(final int groupPosition,
			final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {

		final BoardModel boardModel = getChild(groupPosition, childPosition);

		BoardList1FragmentSingleAdapterHolder holder;
		BoardList1FragmentDoubleAdapterHolder holderDouble;

		// The layout is chosen per row from the parent category's type. For any type other than 1
		// or 2, convertView is returned without being bound.
		int type = getGroup(groupPosition).getBoardCategoryType();
		if (type == 1) {
			convertView = getSingleBoardView(convertView);
			holder = (BoardList1FragmentSingleAdapterHolder) convertView
					.getTag();
			updateSingleBoard(holder, boardModel);

			// The listener is replaced on every bind, so after reuse it captures this row's
			// boardModel rather than the board the view showed before.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(context,
							TopicListActivity.class);
					intent.putExtra("boardId", boardModel.getBoardId());
					intent.putExtra("boardName", boardModel.getBoardName());
					intent.putExtra("boardChild", boardModel.getBoardChild());
					intent.putExtra("boardContent", boardModel.getBoardContent());
					intent.putExtra("moduleModel",moduleModel);
					context.startActivity(intent);
				}
			});

		} else if (type == 2) {
			convertView = getDoubleBoardView(convertView);
			holderDouble = (BoardList1FragmentDoubleAdapterHolder) convertView
					.getTag();

			updateDoubleBoard(holderDouble, boardModel);
			updateDoubleBoardActions(holderDouble, boardModel);
		}
		return convertView;
	}

	private void updateSingleBoard(BoardList1FragmentSingleAdapterHolder holder,
			BoardModel boardModel) {

		// The total post count decides, together with the last post date, whether a last-update
		// time is shown.
		int totalPostsNum=boardModel.getPostsTotalNum();
		
		holder.getBoardNameText().setText(boardModel.getBoardName());
		// Only positive counts are printed as the number; zero or a negative count shows "0".
		if (boardModel.getTodayPostsNum() > 0) {
			holder.getTodayTotalText().setText("" + boardModel.getTodayPostsNum());
		} else {
			holder.getTodayTotalText().setText("0");
		}

		// Both conditions must hold: a board with a last post date but a total of zero posts still
		// shows the no-update text.
		if (boardModel.getLastPostsDate() > 0L&&totalPostsNum>0) {
			holder.getBoardTimeText().setText(
					resource.getString("mc_forum_board_last_update")+MCDateUtil.convertTime(context,boardModel.getLastPostsDate(),
							resource, "yyyy-MM-dd"));
		} else {
			// setText with an int resolves it as a string resource id, so this shows the same text
			// that updateDoubleItemView fetches with getString.
			holder.getBoardTimeText().setText(resource.getStringId("mc_forum_board_no_update"));
		}

		
		// The image view is hidden when there is no image URL, so a reused row does not keep
		// showing the image view from an earlier board.
		if(!StringUtil.isEmpty(boardModel.getBoardImg())){
			holder.getBoardImg().setVisibility(View.VISIBLE);
			updateBoardImage(holder.getBoardImg(), boardModel.getBoardImg());
		}else{
			holder.getBoardImg().setVisibility(View.GONE);
		}
		
	}

	/**
	 * Returns a view whose tag holds a single-row holder. BaseExpandableListAdapter reports one
	 * child view type, so a row recycled from a type 2 category can arrive here; its tag then
	 * fails the cast and a fresh single layout is inflated.
	 */
	private View getSingleBoardView(View convertView) {
		BoardList1FragmentSingleAdapterHolder boardList1SingleAdapterHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(resource
					.getLayoutId("mc_forum_board_list1_fragment_single_item"),
					null);
			boardList1SingleAdapterHolder = new BoardList1FragmentSingleAdapterHolder();
			initBoardList1FragmentSingleAdapterHolder(convertView,
					boardList1SingleAdapterHolder);
			convertView.setTag(boardList1SingleAdapterHolder);
		} else {
			try {
				boardList1SingleAdapterHolder = (BoardList1FragmentSingleAdapterHolder) convertView
						.getTag();
			} catch (ClassCastException ex) {
				convertView = inflater
						.inflate(resource
								.getLayoutId("mc_forum_board_list1_fragment_single_item"),
								null);
				boardList1SingleAdapterHolder = new BoardList1FragmentSingleAdapterHolder();
				initBoardList1FragmentSingleAdapterHolder(convertView,
						boardList1SingleAdapterHolder);
				convertView.setTag(boardList1SingleAdapterHolder);
			}
		}
		// Covers a reused view whose tag is null: the cast succeeds, but there is no holder, so
		// the layout is inflated again.
		if (boardList1SingleAdapterHolder == null) {
			convertView = inflater.inflate(resource
					.getLayoutId("mc_forum_board_list1_fragment_single_item"),
					null);
			boardList1SingleAdapterHolder = new BoardList1FragmentSingleAdapterHolder();
			initBoardList1FragmentSingleAdapterHolder(convertView,
					boardList1SingleAdapterHolder);
			convertView.setTag(boardList1SingleAdapterHolder);
		}
		return convertView;
	}

	/**
	 * Caches the row's four views once per inflation so later binds skip findViewById.
	 */
	private void initBoardList1FragmentSingleAdapterHolder(View convertView,
			BoardList1FragmentSingleAdapterHolder boardList1SingleAdapterHolder) {

		boardList1SingleAdapterHolder
				.setBoardNameText((TextView) convertView
						.findViewById(resource
								.getViewId("mc_forum_board_name_text")));

		boardList1SingleAdapterHolder
				.setBoardTimeText((TextView) convertView
						.findViewById(resource
								.getViewId("mc_forum_board_time_text")));

		boardList1SingleAdapterHolder
				.setTodayTotalText((TextView) convertView
						.findViewById(resource
								.getViewId("mc_forum_today_total_text")));
		boardList1SingleAdapterHolder.setBoardImg((ImageView) convertView
				.findViewById(resource.getViewId("mc_forum_board_img")));
	}

	private void updateDoubleBoard(
			BoardList1FragmentDoubleAdapterHolder holderDouble,
			BoardModel boardModel) {

		// The left cell always shows the first entry.
		List<BoardModel> models = boardModel.getBoards();
		if (models != null && !models.isEmpty()) {
			updateDoubleItemView(models.get(0),
					holderDouble.getBoardLeftName(),
					holderDouble.getBoardLeftTodayTotal(),
					holderDouble.getBoardLeftTime(),
					holderDouble.getBoardLeftImg());

			// The right cell is shown only when the list has exactly two entries. Sizes 1 and 3
			// both hide it.
			if (models.size() == 2) {
				holderDouble.getBoardRightBox().setVisibility(View.VISIBLE);
				updateDoubleItemView(models.get(1),
						holderDouble.getBoardRightName(),
						holderDouble.getBoardRightTodayTotal(),
						holderDouble.getBoardRightTime(),
						holderDouble.getBoardRightImg());
			} else {
				holderDouble.getBoardRightBox().setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The URL is rewritten to the small preview size before loading; the view's tag holds the URL
	 * last requested for it, so a result for an earlier row is not set on a recycled view.
	 */
	private void updateBoardImage(final ImageView boardImg, String imgUrl) {
		
		// The URL is both the load key and the tag, and the callback compares against this same
		// string.
		final String iconUrl = AsyncTaskLoaderImage.formatUrl(imgUrl, "brasanixSmallPreview");
		boardImg.setTag(iconUrl);
		asyncTaskLoaderImage.loadAsync(
				iconUrl,
				new AsyncTaskLoaderImage.BitmapImageCallback() {

					@Override
					public void onImageLoaded(final Bitmap bitmap,
							String url) {
						// Posting through mHandler moves setImageBitmap onto the thread that built
						// the adapter, whichever thread delivers the callback.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// A recycled bitmap is skipped because drawing it would fail. A
								// tag mismatch means the view has since been bound to a different
								// URL.
								if (bitmap != null && !bitmap.isRecycled() && iconUrl.equals(boardImg.getTag())) {
									boardImg.setImageBitmap(bitmap);
								}
							}
						});
					}
				});
	}
	/**
	 * Fills one cell of a two-board row. A null board blanks the texts and hides the image, so no
	 * leftover content from a reused row stays visible.
	 */
	private void updateDoubleItemView(BoardModel board,
			TextView boardNameText, TextView boardTotalText,
			TextView boardTimeText, ImageView boardImg) {
		if (board != null) {
			
			boardNameText.setText(board.getBoardName());

			// A count of 5 is shown as "(5)"; zero or less leaves the field empty rather than
			// showing "0" as single rows do.
			if (board.getTodayPostsNum() > 0) {
				String todayTotal = "(" + board.getTodayPostsNum() + ")";
				boardTotalText.setText(todayTotal);
			} else {
				boardTotalText.setText("");
			}

			
			// Applies the same date-and-total rule as single rows, but the date is shown without
			// the "last update" prefix.
			boardTimeText.setText(board.getLastPostsDate() > 0L && board.getPostsTotalNum() > 0 ? MCDateUtil.convertTime(context,board.getLastPostsDate(),
					resource, "yyyy-MM-dd") : resource.getString("mc_forum_board_no_update"));
			
			if (!StringUtil.isEmpty(board.getBoardImg())) {
				boardImg.setVisibility(View.VISIBLE);
				updateBoardImage(boardImg, board.getBoardImg());
			} else {
				boardImg.setVisibility(View.GONE);
			}
		} else {
			boardNameText.setText("");
			boardTotalText.setText("");
			boardTimeText.setText("");
			boardImg.setVisibility(View.GONE);
		}
	}

	/**
	 * Mirrors getSingleBoardView for the two-board layout, including the re-inflation when a
	 * single-row view is handed in for reuse.
	 */
	private View getDoubleBoardView(View convertView) {
		BoardList1FragmentDoubleAdapterHolder boardList1DoubleAdapterHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(resource
					.getLayoutId("mc_forum_board_list1_fragment_double_item"),
					null);
			boardList1DoubleAdapterHolder = new BoardList1FragmentDoubleAdapterHolder();
			initBoardList1FragmentDoubleAdapterHolder(convertView,
					boardList1DoubleAdapterHolder);
			convertView.setTag(boardList1DoubleAdapterHolder);
		} else {

			try {
				boardList1DoubleAdapterHolder = (BoardList1FragmentDoubleAdapterHolder) convertView
						.getTag();
			} catch (ClassCastException ex) {
				convertView = inflater
						.inflate(resource
								.getLayoutId("mc_forum_board_list1_fragment_double_item"),
								null);
				boardList1DoubleAdapterHolder = new BoardList1FragmentDoubleAdapterHolder();
				initBoardList1FragmentDoubleAdapterHolder(convertView,
						boardList1DoubleAdapterHolder);
				convertView.setTag(boardList1DoubleAdapterHolder);
			}

		}
		if (boardList1DoubleAdapterHolder == null) {
			convertView = inflater.inflate(resource
					.getLayoutId("mc_forum_board_list1_fragment_double_item"),
					null);
			boardList1DoubleAdapterHolder = new BoardList1FragmentDoubleAdapterHolder();
			initBoardList1FragmentDoubleAdapterHolder(convertView,
					boardList1DoubleAdapterHolder);
			convertView.setTag(boardList1DoubleAdapterHolder);
		}
		return convertView;
	}

	/**
	 * The left and right boxes are cached as well, because updateDoubleBoard toggles the right one
	 * and updateDoubleBoardActions attaches the click listeners to both.
	 */
	private void initBoardList1FragmentDoubleAdapterHolder(View convertView,
			BoardList1FragmentDoubleAdapterHolder boardList1DoubleAdapterHolder) {

		boardList1DoubleAdapterHolder.setBoardLeftName((TextView) convertView
				.findViewById(resource
						.getViewId("mc_forum_board_left_name_text")));
		boardList1DoubleAdapterHolder.setBoardLeftTime((TextView) convertView
				.findViewById(resource
						.getViewId("mc_forum_board_left_time_text")));
		boardList1DoubleAdapterHolder
				.setBoardLeftTodayTotal((TextView) convertView
						.findViewById(resource
								.getViewId("mc_forum_board_left_today_total_text")));
		boardList1DoubleAdapterHolder.setBoardRightName((TextView) convertView
				.findViewById(resource
						.getViewId("mc_forum_board_right_name_text")));
		boardList1DoubleAdapterHolder.setBoardRightTime((TextView) convertView
				.findViewById(resource
						.getViewId("mc_forum_board_right_time_text")));
		boardList1DoubleAdapterHolder
				.setBoardRightTodayTotal((TextView) convertView
						.findViewById(resource
								.getViewId("mc_forum_board_right_today_total_text")));
		boardList1DoubleAdapterHolder
				.setBoardLeftBox((LinearLayout) convertView
						.findViewById(resource
								.getViewId("mc_forum_board_left_item_box")));
		boardList1DoubleAdapterHolder
				.setBoardRightBox((LinearLayout) convertView
						.findViewById(resource
								.getViewId("mc_forum_board_right_item_box")));

		boardList1DoubleAdapterHolder.setBoardLeftImg((ImageView) convertView
				.findViewById(resource.getViewId("mc_forum_board_img1")));

		boardList1DoubleAdapterHolder.setBoardRightImg((ImageView) convertView
				.findViewById(resource.getViewId("mc_forum_board_img2")));
	}

	/**
	 * Both listeners are replaced on every bind so that they capture the current row's boardModel.
	 * The left box opens entry 0 and the right box opens entry 1 of getBoards().
	 */
	private void updateDoubleBoardActions(
			BoardList1FragmentDoubleAdapterHolder holderDouble,
			final BoardModel boardModel) {

		holderDouble.getBoardLeftBox().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Requires getBoards() to be non-null and to hold at least one entry when the left
				// box is tapped; a null first entry does nothing.
				if (boardModel.getBoards().get(0) != null) {
					Intent intent = new Intent(context,
							TopicListActivity.class);
					intent.putExtra("boardId", boardModel.getBoards().get(0).getBoardId());
					intent.putExtra("boardName", boardModel.getBoards().get(0).getBoardName());
					intent.putExtra("boardChild", boardModel.getBoards().get(0).getBoardChild());
					intent.putExtra("boardContent", boardModel.getBoards()
							.get(0).getBoardContent());
					intent.putExtra("moduleModel",moduleModel);
					context.startActivity(intent);
				}

			}
		});
		holderDouble.getBoardRightBox().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// The right box is visible only when getBoards() has exactly two entries, so index
				// 1 exists whenever this box can be tapped.
				if (boardModel.getBoards().get(1) != null) {
					Intent intent = new Intent(context,
							TopicListActivity.class);
					intent.putExtra("boardId", boardModel.getBoards().get(1).getBoardId());
					intent.putExtra("boardName", boardModel.getBoards().get(1).getBoardName());
					intent.putExtra("boardChild", boardModel.getBoards().get(1).getBoardChild());
					intent.putExtra("boardContent", boardModel.getBoards()
							.get(1).getBoardContent());
					intent.putExtra("moduleModel",moduleModel);
					context.startActivity(intent);
				}

			}
		});
		
	}

}
