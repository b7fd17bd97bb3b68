/*
 * Two paths build the view: the AttributeSet constructor for XML, whose padding and background
 * come from the layout, and the int constructors for code, which all funnel into the four-padding
 * one. Both run init, which inflates the search layout into this LinearLayout and wires the button
 * click and the Enter key to the same search method. The board fields are plain state read only
 * when a search starts, so they can be set or changed any time before the user searches.
 */
package com.brasanix.base.activity.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.topic.list.activity.SearchTopicListActivity;
import com.brasanix.forum.android.util.MCPhoneUtil;

/**
 * Search box at the head of a board or topic list: a keyword field and a search button. A search
 * opens SearchTopicListActivity with the keyword and, when set, the board to search in. The int
 * arguments of the constructors are paddings in dip (one for every side; horizontal and
 * vertical; or left, top, right, bottom) and the string is the name of the background drawable.
 */
public class MCHeaderSearchView extends LinearLayout {

    private MCResource resource;
    private EditText searchEdit;
    private Button searchBtn;
    /**
     * Sent as the boardId extra as it stands; it stays 0 unless setBoardId was called, and
     * boardName stays null until setBoardName.
     */
    private long boardId = 0;
    private String boardName;

    public MCHeaderSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MCHeaderSearchView(Context context, int padding, String backgroundName) {
        this(context, padding, padding, padding, padding, backgroundName);
    }

    public MCHeaderSearchView(Context context, int paddingHorizontal, int paddingVertical,
            String backgroundName) {
        // Horizontal padding goes to left and right, vertical padding to top and bottom.
        this(context, paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical,
                backgroundName);
    }

    public MCHeaderSearchView(Context context, int paddingLeft, int paddingTop, int paddingRight,
            int paddingBottom, String backgroundName) {
        super(context);
        // init must come before the background lookup, since resource is only assigned there.
        init(context);
        // Paddings arrive in dip and are turned into pixels here, because setPadding takes pixels.
        setPadding(dip(paddingLeft), dip(paddingTop), dip(paddingRight), dip(paddingBottom));
        setBackgroundResource(resource.getDrawableId(backgroundName));
    }

    private void init(Context context) {
        resource = MCResource.getInstance(context);
        // Inflated with this layout as parent and attached, so the children become this view's own
        // and the findViewById calls on this find them.
        LayoutInflater.from(context).inflate(
                resource.getLayoutId("mc_forum_header_board_search_view"), this, true);
        searchEdit = (EditText) findViewById(resource.getViewId("mc_forum_search_edit"));
        searchBtn = (Button) findViewById(resource.getViewId("mc_forum_search_btn"));

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release searches, so one Enter press searches once rather than on
                // both down and up; the release is consumed, while the down returns false and
                // passes on.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    search();
                    return true;
                }
                return false;
            }
        });
    }

    private int dip(int size) {
        // Turns a size in dip into raw pixels for this view's context.
        return MCPhoneUtil.getRawSize(getContext(), TypedValue.COMPLEX_UNIT_DIP, size);
    }

    /**
     * An empty field only shows a toast; otherwise the search screen opens with the keyword.
     */
    private void search() {
        // Trimmed, so a field of only spaces counts as empty and only shows the toast.
        String keyword = searchEdit.getText().toString().trim();
        if ("".equals(keyword)) {
            Toast.makeText(getContext(), resource.getStringId("mc_forum_no_keywords"),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // Both board extras are always added, even when no board was set.
        Intent intent = new Intent(getContext(), SearchTopicListActivity.class);
        intent.putExtra("boardId", boardId);
        intent.putExtra("boardName", boardName);
        intent.putExtra("keyword", keyword);
        getContext().startActivity(intent);
    }

    public void setBoardId(long boardId) {
        this.boardId = boardId;
    }

    public void setBoardName(String boardName) {
        this.boardName = boardName;
    }
}
