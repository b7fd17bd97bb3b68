/*
 * Lists a board's classification entries as rows and hands the tapped one on to the publish
 * screen. initData reads the intent extras and always leaves a list, initViews builds one tappable
 * full-width row per real entry, and publish marks the choice inside that same list before passing
 * the whole list on. The receiving screen reads the select flags to decide which type starts
 * chosen.
 */
package com.brasanix.base.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasanix.forum.android.model.ClassficationTypeModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The classification entries of a board, opened from the board's publish menu (an entry of kind
 * "sort") with board_id_tag, classificationTop_id, classificationTop_name, classificationType_list
 * and, when known, isOnlyTopicType. The title is the menu entry's name; tapping an entry marks it
 * as the only selected one in the list and opens the publish screen with the same extras (the
 * board as boardId), in place of this screen. The list's placeholder entry (id 0, the "select a
 * type" hint) is not shown.
 */
public class ClassifiedModleShowActivity extends BaseFragmentActivity {

	private long boardId;
	private int classificationTopId;
	private String classificationTopName;
	/**
	 * Never null after initData. The same list object is flagged in publish and then serialized
	 * into the next screen's intent.
	 */
	private List<ClassficationTypeModel> typeList;

	private Button backBtn;
	private TextView titleText;
	private LinearLayout classifiedLayout;

	@SuppressWarnings("unchecked")
	@Override
	protected void initData() {
		super.initData();
		boardId = getIntent().getLongExtra("board_id_tag", 0);
		classificationTopId = getIntent().getIntExtra("classificationTop_id", 0);
		classificationTopName = getIntent().getStringExtra("classificationTop_name");
		typeList = (List<ClassficationTypeModel>) getIntent().getSerializableExtra(
				"classificationType_list");
		if (typeList == null) {
			typeList = new ArrayList<ClassficationTypeModel>();
		}
	}

	@Override
	protected void initViews() {
		setContentView(resource.getLayoutId("mc_forum_classifiedmodle_show_activity"));
		backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));
		titleText = (TextView) findViewById(resource.getViewId("mc_forum_title_text"));
		classifiedLayout = (LinearLayout) findViewById(resource.getViewId("classifiedLayout"));

		titleText.setText(classificationTopName);
		// Converted to pixels, so every row is this tall and as wide as the layout.
		int itemHeight = getResources().getDimensionPixelSize(
				resource.getDimenId("mc_forum_classification_item_height"));
		for (int i = 0; i < typeList.size(); i++) {
			final ClassficationTypeModel typeModel = typeList.get(i);
			// The skipped entry stays in typeList, so the publish screen still receives it at the
			// same position.
			if (typeModel.getClassficationTypeId() == 0) {
				continue;
			}
			TextView itemText = new TextView(this);
			itemText.setText(typeModel.getClassficationTypeName());
			itemText.setGravity(Gravity.CENTER_VERTICAL);
			itemText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// typeModel is the final copy for this row, so each listener knows which entry
					// it belongs to.
					publish(typeModel);
				}
			});
			classifiedLayout.addView(itemText, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
		}
	}

	@Override
	protected void initWidgetActions() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
	}

	private void publish(ClassficationTypeModel selected) {
		for (int i = 0; i < typeList.size(); i++) {
			// The entries are compared by identity, so exactly the tapped entry ends up flagged.
			// For [hint, A, B], tapping B gives false, false, true.
			// PublishTopicActivity.initTypeList reads this flag to set its typeId and label.
			typeList.get(i).setSelect(typeList.get(i) == selected);
		}
		Intent intent = new Intent(this, PublishTopicActivity.class);
		intent.putExtra("boardId", boardId);
		intent.putExtra("classificationTop_id", classificationTopId);
		intent.putExtra("classificationTop_name", classificationTopName);
		intent.putExtra("classificationType_list", (Serializable) typeList);
		// Forwarded only when it was given. Without it the publish screen reads 0, so a type is
		// not required.
		if (getIntent().hasExtra("isOnlyTopicType")) {
			intent.putExtra("isOnlyTopicType", getIntent().getIntExtra("isOnlyTopicType", 0));
		}
		startActivity(intent);
		// Closing this screen means going back from the publish screen skips the type list.
		finish();
	}
}
