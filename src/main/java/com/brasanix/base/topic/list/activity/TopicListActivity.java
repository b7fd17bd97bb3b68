/*
 * Shows one forum board as swipeable topic-list pages under a tab bar, plus a publish menu built
 * from a classification model that a page hands back through setClassifyTopicModel. initData reads
 * the board extras and listStyle, and initViewPagerView then uses them to style the tabs, fill the
 * tab titles and attach the pager, so initData has to run first. The tab titles and the adapter's
 * getItem read the same boardContent and boardChild flags, so a tab index and a page index always
 * mean the same page. Each publish-menu entry goes through DifferentTypeclick to a topic, poll or
 * classified screen, and each of those launches is gated by LoginInterceptor.
 */
package com.brasanix.base.topic.list.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.base.activity.BaseFragmentActivity;
import com.brasanix.base.activity.ClassifiedModleShowActivity;
import com.brasanix.base.activity.PublishPollTopicActivity;
import com.brasanix.base.activity.PublishTopicActivity;
import com.brasanix.base.activity.constant.IntentConstant;
import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.delegate.TopicListActivityDelegate;
import com.brasanix.base.activity.service.LoginInterceptor;
import com.brasanix.base.activity.view.MCTabBarScrollView;
import com.brasanix.base.board.activity.fragment.BoardChildList1Fragment;
import com.brasanix.base.board.activity.fragment.BoardChildList2Fragment;
import com.brasanix.base.topic.list.activity.fragment.TopicListFragment;
import com.brasanix.forum.android.constant.PostsApiConstant;
import com.brasanix.forum.android.model.ClassficationTopModel;
import com.brasanix.forum.android.model.ClassficationTypeModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.util.MCPhoneUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TopicListActivity extends BaseFragmentActivity implements MCConstant,
        PostsApiConstant, IntentConstant, TopicListActivityDelegate  {

    private ViewPager viewPager;
    private TopicPageFragmentAdapter pageFragmentAdapter;

    private Button backBtn;

    private Button publishBtn;
    private TextView boardNameText;
    private LinearLayout publishClassFicationTopListBox;
    private RelativeLayout transparentLayout;
    private LinearLayout publishClassificationItem;
    private MCTabBarScrollView mcTabBarScrollView;
    
     
    /**
     * Tab titles; their count is also the pager's page count, so the tab bar and the pager stay
     * the same length.
     */
    private  List<String> tabs; 

    /**
     * Last state passed to showTopicTypeBox; a repeat of the same value is ignored.
     */
    private boolean isShowTopicTypeBox = false;

    /**
     * 0 when the extra is missing, and loadClassficationDialog then does nothing, so the publish
     * menu never opens.
     */
    private long boardId = 0l;

    /**
     * Assigned only in loadClassficationDialog; the publish button's hide branch writes to it,
     * which relies on the box having been opened through that method first.
     */
    private RelativeLayout.LayoutParams classFicationTopListBoxLp;

    /**
     * Only the first non-null model handed in is kept (see setClassifyTopicModel).
     */
    private TopicModel classifyTopicModel;

    /**
     * Starts empty and is replaced by the model's own type list when the menu opens; it is passed
     * to every publish screen.
     */
    private List<ClassficationTypeModel> typeList;
    /**
     * Together with boardContent, a 0/1 flag that decides which tabs exist and which fragment each
     * page gets.
     */
    private int boardChild;
    
    private int boardContent;
    
    /**
     * 1 or 2 selects a tab skin and text colours; any other value leaves the tab bar unstyled.
     */
    private int listStyle;

    protected String boardName = "";

    @Override
    protected void initData() {
        super.initData();
        boardId = getIntent().getLongExtra("boardId", 0l);
        // getStringExtra returns null when the extra is absent, which replaces the "" default.
        boardName = getIntent().getStringExtra("boardName");
        boardChild = getIntent().getIntExtra("boardChild", 0);
        boardContent = getIntent().getIntExtra("boardContent", 0);
        typeList = new ArrayList<ClassficationTypeModel>();
        tabs = new ArrayList<String>();
        listStyle = moduleModel.getListStyle();
     
    }


    @Override
    protected void initViews() {
        setContentView(resource.getLayoutId("mc_forum_topic_list_fragment_activity"));
        
     

        backBtn = (Button) this.findViewById(resource.getViewId("mc_forum_back_btn"));
        publishBtn = (Button) this.findViewById(resource.getViewId("mc_forum_publish_btn"));
        boardNameText = (TextView) this.findViewById(resource.getViewId("mc_forum_board_name_text"));
        publishClassFicationTopListBox = (LinearLayout) this
                .findViewById(resource.getViewId("mc_forum_publish_classfication_top_scrollView_box"));
        publishClassificationItem = (LinearLayout) this
                .findViewById(resource.getViewId("mc_forum_publish_item"));
        transparentLayout = (RelativeLayout) this.findViewById(resource.getViewId("mc_forum_transparent_box"));
       
        initViewPagerView();
        boardNameText.setText(boardName);


    }
    
    
    private void initViewPagerView(){
    	 viewPager = (ViewPager) this.findViewById(resource.getViewId("mc_forum_pager"));
    	 mcTabBarScrollView = (MCTabBarScrollView) this.findViewById(resource.getViewId("mc_tab_scrollview"));
    	 // Style 1 gets a background strip and an arrow that are both sized to the display width,
    	 // with the arrow enabled. Style 2 gets a fixed-size arrow. All dp sizes are converted to
    	 // pixels by MCPhoneUtil.getRawSize.
    	 if (listStyle == 1) {
    		 mcTabBarScrollView.setTabBoxView(this
						.getResources()
						.getDrawable(
								resource.getDrawableId("mc_forum_tab_style1_bg")),
						MCPhoneUtil.getRawSize(this, TypedValue.COMPLEX_UNIT_DIP, 34), MCPhoneUtil.getDisplayWidth(this));
				mcTabBarScrollView.setArrowView(this
						.getResources()
						.getDrawable(
								resource.getDrawableId("mc_forum_tab_style1_glide")),
						MCPhoneUtil.getRawSize(this, TypedValue.COMPLEX_UNIT_DIP, 3),  MCPhoneUtil.getDisplayWidth(this));
				mcTabBarScrollView.setContainArrow(true);

			} else if (listStyle == 2) {

				mcTabBarScrollView.setTabBoxView(this
						.getResources()
						.getDrawable(
								resource.getDrawableId("mc_forum_tab_style2_bg")),
						MCPhoneUtil.getRawSize(this, TypedValue.COMPLEX_UNIT_DIP, 34), MCPhoneUtil.getDisplayWidth(this));
				mcTabBarScrollView.setArrowView(this
						.getResources()
						.getDrawable(
								resource.getDrawableId("mc_forum_tab_style2_arrow1")),
						MCPhoneUtil.getRawSize(this, TypedValue.COMPLEX_UNIT_DIP, 7),   MCPhoneUtil.getRawSize(this, TypedValue.COMPLEX_UNIT_DIP, 16));

			}
    	 
    	 // An "all posts" tab is added when either flag is 1. The totals are: both 0 gives 3 tabs
    	 // (new, essence, top); only one flag set gives 4; both set gives 5, with the child-board
    	 // tab last.
    	 if(boardContent == 1 && boardChild == 0) {
    		 tabs.add(resource.getString("mc_forum_all_posts"));
         } else if (boardContent == 1 && boardChild == 1){
        	 tabs.add(resource.getString("mc_forum_all_posts"));
         } else if (boardContent == 0 && boardChild == 1){
        	 tabs.add(resource.getString("mc_forum_all_posts"));
         }
		tabs.add(resource.getString("mc_forum_new_topic"));
		tabs.add(resource.getString("mc_forum_essence_topic"));
		tabs.add(resource.getString("mc_forum_top_topic"));
		if (boardContent == 1 && boardChild == 1){
			tabs.add(resource.getString("mc_forum_seed_board"));
		}
    	 mcTabBarScrollView.init(
					getApplicationContext(),
					tabs,
					tabs.size(),
					new MCTabBarScrollView.ClickSubNavListener() {

						@Override
						public void onClickSubNav(View v, int selectIndex,
								TextView selectView) {

							// The selected tab gets the pressed colour and 15sp, while
							// initTextView gives the others 14sp. The index is recorded in
							// currentPosition and the pager is moved, so a tab tap drives the
							// pager.
							if (listStyle == 2) {

								selectView.setTextColor(getResources()
										.getColorStateList(
												resource.getColorId("mc_forum_tabbar_press_color")));
							} else if (listStyle == 1) {

								selectView.setTextColor(getResources()
										.getColorStateList(
												resource.getColorId("mc_forum_tabbar_normal_color")));
							}

							selectView.setTextSize(15);
							currentPosition = selectIndex;
							viewPager.setCurrentItem(selectIndex);
						}

						@Override
						public void initTextView(TextView textView) {

							if (listStyle == 2) {
								textView.setTextColor(getResources()
										.getColorStateList(
												resource.getColorId("mc_forum_tabbar2_color")));
							} else if (listStyle == 1) {
								textView.setTextColor(getResources()
										.getColorStateList(
												resource.getColorId("mc_forum_tabbar1_color")));

							}
							textView.setTextSize(14);
						}
					});

			// 选择手动添加的第一个
			mcTabBarScrollView.selectCurrentTab(0);
			
			// Created after tabs is filled, because getCount returns tabs.size().
			pageFragmentAdapter = new TopicPageFragmentAdapter(this.getSupportFragmentManager());
			
			viewPager.setAdapter(pageFragmentAdapter);
			
			// Swiping moves the tab highlight, which is the reverse of onClickSubNav, so the two
			// widgets stay in sync in both directions.
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					mcTabBarScrollView.selectCurrentTab(position);
				
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}
			});	
			viewPager.setCurrentItem(0);
		
    }

    @Override
    protected void initWidgetActions() {
        // Back first closes an open publish menu and only leaves the screen when the menu is
        // already hidden.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (publishClassFicationTopListBox.getVisibility() == View.VISIBLE) {
                    publishClassFicationTopListBox.setVisibility(View.GONE);
                } else {
                    back();
                }
            }
        });

        publishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts as a toggle. Hiding stores a 200dp height in the saved layout params, and
                // reopening through loadClassficationDialog sets them back to WRAP_CONTENT.
                if (publishClassFicationTopListBox.getVisibility() == View.VISIBLE) {
                    publishClassFicationTopListBox.setVisibility(View.GONE);
                    int height = MCPhoneUtil.getRawSize(TopicListActivity.this,
                            TypedValue.COMPLEX_UNIT_DIP, 200);
                    classFicationTopListBoxLp.height = height;
                    
                } else {
                    loadClassficationDialog();
                }
            }
        });

        transparentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (publishClassFicationTopListBox.getVisibility() == View.VISIBLE) {
                    publishClassFicationTopListBox.setVisibility(View.GONE);
                }
                transparentLayout.setVisibility(View.GONE);
             
            }
        });

        // Any touch on the overlay dismisses it together with the menu; returning false leaves the
        // event unconsumed.
        transparentLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (publishClassFicationTopListBox.getVisibility() == View.VISIBLE) {
                    publishClassFicationTopListBox.setVisibility(View.GONE);
                }
                transparentLayout.setVisibility(View.GONE);
                return false;
            }

        });

    }

    /**
     * Acts only when the requested state differs from the stored one. Showing the overlay also
     * closes the publish menu, so the two never appear together.
     */
    public void showTopicTypeBox(boolean isShowTopicTypeBox) {
        if (this.isShowTopicTypeBox != isShowTopicTypeBox) {
            this.isShowTopicTypeBox = isShowTopicTypeBox;
            if (isShowTopicTypeBox) {
                if (publishClassFicationTopListBox.getVisibility() == View.VISIBLE) {
                    publishClassFicationTopListBox.setVisibility(View.GONE);
                }
                transparentLayout.setVisibility(View.VISIBLE);
               
            } else {
                transparentLayout.setVisibility(View.GONE);
               
            }
        }
    }

    /**
     * Click handler for one publish-menu entry. Type 1 opens a plain topic, 2 a classified screen
     * with the given id and name, and 3 a poll; the menu is hidden before any of them.
     */
    class DifferentTypeclick implements android.view.View.OnClickListener {
        int type;

        int classificationId;

        String classificationName = null;

        public DifferentTypeclick(int type, int classificationId, String classificationName) {
            this.type = type;
            this.classificationId = classificationId;
            this.classificationName = classificationName;
        }

        @Override
        public void onClick(View v) {
            publishClassFicationTopListBox.setVisibility(View.GONE);

            switch (type) {
                case 1:
                    skipToTopic(classificationId, classificationName);
                    break;
                case 2:
                    skipToClassified(classificationId, classificationName);
                    break;
                case 3:
                    // The same board values go into the interceptor's map and into the Intent, and
                    // the poll screen starts only when doInterceptor returns true.
                    HashMap<String, Serializable> param = new HashMap<String, Serializable>();
                    param.put("boardId", boardId);
                    param.put("boardName", boardName);
                    if (LoginInterceptor.doInterceptor(TopicListActivity.this,
                            PublishPollTopicActivity.class, param)) {
                        Intent intent = new Intent(TopicListActivity.this,
                                PublishPollTopicActivity.class);
                        intent.putExtra("boardId", boardId);
                        intent.putExtra("boardName", boardName);
                        startActivity(intent);

                    }
                default:
                    break;
            }
        }

    }

    /**
     * Builds and shows the publish menu. It does nothing unless the login check passes and boardId
     * is non-zero, and it clears earlier entries so reopening doesn't duplicate them.
     */
    private void loadClassficationDialog() {
        if (LoginInterceptor.doInterceptor(this, null, null)) {
            if (boardId != 0) {
                classFicationTopListBoxLp = (RelativeLayout.LayoutParams) publishClassFicationTopListBox
                        .getLayoutParams();
                classFicationTopListBoxLp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                publishClassificationItem.removeAllViews();
                transparentLayout.setVisibility(View.GONE);
                if (classifyTopicModel != null) {
                    List<ClassficationTypeModel> typeModelList = classifyTopicModel
                            .getClassficationTypeModleList();
                    if (typeModelList != null && !typeModelList.isEmpty()) {
                        // typeList becomes the model's own list, so the placeholder inserted below
                        // stays in it. On a second open the first id is already 0 and nothing is
                        // added again.
                        typeList = typeModelList;
                        if (typeList.get(0).getClassficationTypeId() != 0) {
                            ClassficationTypeModel model = new ClassficationTypeModel();
                            model.setClassficationTypeId(0);
                            model.setClassficationTypeName(resource.getString("mc_forum_publish_select_type_hint"));
                            model.setSelect(true);
                            typeList.add(0, model);
                        }
                    }

                    List<ClassficationTopModel> topModelList = classifyTopicModel
                            .getClassficationTopModelList();
                    if (topModelList != null && !topModelList.isEmpty()) {
                        for (int i = 0; i < topModelList.size(); i++) {
                            // The overlay is shown only once at least one entry exists.
                            transparentLayout.setVisibility(View.VISIBLE);
                            final ClassficationTopModel topModel = topModelList.get(i);
                            View itemView = inflater.inflate(resource.getLayoutId("mc_forum_classfication_top_list_item"),
                                    null);
                            publishClassificationItem.addView(itemView);
                            TextView publishText = (TextView) itemView
                                    .findViewById(resource.getViewId("mc_forum_publish_text"));
                            publishText.setText(topModel.getTitle());

                            // Entries whose type is not "normal", "vote" or "sort" are listed but
                            // get no click handler. Only "sort" passes a real id and title; the
                            // other two pass -1 and null.
                            if ("normal".equals(topModel.getType())) {
                                itemView.setOnClickListener(new DifferentTypeclick(1, -1, null));
                            } else if ("vote".equals(topModel.getType())) {
                                itemView.setOnClickListener(new DifferentTypeclick(3, -1, null));
                            } else if ("sort".equals(topModel.getType())) {
                                itemView.setOnClickListener(new DifferentTypeclick(2,
                                        topModel.getActionId(), topModel.getTitle()));
                            }
                        }
                    } else {
                        // With no entries the item container is hidden and a permission warning is
                        // shown, but the empty box below is still made visible.
                        publishClassificationItem.setVisibility(View.GONE);
                        warnMessageByStr(resource.getString("mc_forum_publish_permission"));
                    }
                }
                // Reached even when classifyTopicModel is null, which shows an empty box.
                publishClassFicationTopListBox.setVisibility(View.VISIBLE);
            }
        }

    }

    private void skipToTopic(int classificationId, String classificationName) {
        // The map carries the same values as the Intent so that LoginInterceptor can start
        // PublishTopicActivity itself; this method starts it only when doInterceptor returns true.
        HashMap<String, Serializable> param = new HashMap<String, Serializable>();
        param.put("boardId", boardId);
        param.put("boardName", boardName);
        param.put("classificationTop_id", classificationId);
        param.put("classificationTop_name", classificationName);
        param.put("classificationType_list", (Serializable) typeList);
        if (LoginInterceptor.doInterceptor(this, PublishTopicActivity.class, param)) {
            Intent intent = new Intent(TopicListActivity.this, PublishTopicActivity.class);
            intent.putExtra("boardId", boardId);
            intent.putExtra("boardName", boardName);
            intent.putExtra("classificationTop_id", classificationId);
            intent.putExtra("classificationTop_name", classificationName);
            intent.putExtra("classificationType_list", (Serializable) typeList);
            if (classifyTopicModel != null) {
                // isOnlyTopicType is sent only when a model exists; without one the extra is
                // absent.
                intent.putExtra("isOnlyTopicType", classifyTopicModel.getIsOnlyTopicType());
            }
            TopicListActivity.this.startActivity(intent);
        }
    }

    private void skipToClassified(int classificationId, String classificationName) {
        HashMap<String, Serializable> param = new HashMap<String, Serializable>();
        param.put("classificationTop_id", classificationId);
        param.put("classificationTop_name", classificationName);
        param.put("classificationType_list", (Serializable) typeList);
        // This screen takes the board under "board_id_tag" rather than "boardId".
        param.put("board_id_tag", boardId);
        if (LoginInterceptor.doInterceptor(TopicListActivity.this,
                ClassifiedModleShowActivity.class, param)) {
            Intent intent = new Intent(this, ClassifiedModleShowActivity.class);
            intent.putExtra("classificationTop_id", classificationId);
            intent.putExtra("classificationTop_name", classificationName);
            intent.putExtra("board_id_tag", boardId);
            intent.putExtra("classificationType_list", (Serializable) typeList);
            if (classifyTopicModel != null) {
                intent.putExtra("isOnlyTopicType", classifyTopicModel.getIsOnlyTopicType());
            }
            TopicListActivity.this.startActivity(intent);
        }
    }
    
    /**
     * Picks the board-child fragment class by board style, 1 or 2. For any other style, the
     * style 1 class is used.
     */
    private Fragment GoToBoardChildFragment(Fragment fragment){
  
        switch (moduleModel.getBoardStyle()) {  
        case 1:
            fragment = new BoardChildList1Fragment();
        	
            break;
        case 2:
            fragment = new BoardChildList2Fragment();
            break;
            
        default:
            fragment = new BoardChildList1Fragment();
            break;
        }
        return fragment;
         
    }
    
    /**
     * A state pager adapter that builds a fresh fragment on each getItem call. POSITION_NONE makes
     * every existing page count as changed, so reassigning the adapter in onResume rebuilds all
     * pages.
     */
    private class TopicPageFragmentAdapter extends FragmentStatePagerAdapter {

		
		public TopicPageFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
            Bundle bundle = new Bundle();
            
            // With only the child flag set, page 0 (the "all posts" tab) is the child-board list
            // and pages 1 to 3 are topic lists whose topicType equals the position.
            if (boardContent == 0 && boardChild == 1) {
            	if(position == 0) {
            		fragment = GoToBoardChildFragment(fragment);
            		bundle.putLong("boardId", boardId);
            	} else {
            		fragment = new TopicListFragment();
            		bundle.putInt("topicType", position);
            		bundle.putLong("boardId", boardId);
            		bundle.putString("boardName", boardName);
            		bundle.putInt("displayStyle", moduleModel.getListStyle());
            	}
            } else {
            	// Otherwise pages 0 to 3 are topic lists with topicType equal to the position, and
            	// page 4 is the child-board list; without the "all posts" tab page 0 is type 1.
            	if (position <= 3) {
					fragment = new TopicListFragment();
					// For example, with both flags 0 there are three tabs, and page 2 ("top") gets
					// topicType 3.
					bundle.putInt("topicType", boardContent == 0 && boardChild == 0 ? position + 1 : position);
					bundle.putLong("boardId", boardId);
					bundle.putString("boardName", boardName);
					bundle.putInt("displayStyle", moduleModel.getListStyle());
				} else {
					fragment = GoToBoardChildFragment(fragment);
					bundle.putLong("boardId", boardId);
				}
            }
			
			
			// Every page, topic list or child-board list, also receives the module model.
			bundle.putSerializable("moduleModel", moduleModel);
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public int getCount() {
			
			return tabs.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
		
		
	}

    @Override
    public void onBackPressed() {
        // The null check covers a back press before initViews has found the view.
        if (publishClassFicationTopListBox != null
                && publishClassFicationTopListBox.getVisibility() == View.VISIBLE) {
            publishClassFicationTopListBox.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void setClassifyTopicModel(TopicModel classifyTopicModel) {
        // Once a model is set, later calls are ignored, so the publish menu keeps the first page's
        // data.
        if (this.classifyTopicModel == null) {
            this.classifyTopicModel = classifyTopicModel;
        }
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		// When the cached selection flag is set, re-attaching the adapter rebuilds all pages. The
		// flag is then cleared, so the rebuild happens once per selection.
		if (application.getForumCacheData().isSelectClasssificetion()) {
			viewPager.setAdapter(pageFragmentAdapter);
			application.getForumCacheData().setSelectClasssificetion(false);
			
		}

	}



    
}
