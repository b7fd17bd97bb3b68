/*
 * The row holds one flag, select, which setSelect keeps in step with the button's selected state.
 * A tap flips it and then reports the new value, while the owner may call setSelect itself, e.g.
 * to clear other rows, without getting a callback. The context is kept only for building result
 * views later, when updateResultView replaces what the result box holds.
 */
package com.brasanix.base.activity.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.model.PollItemModel;

/**
 * One option row of a poll in a topic: a select button, the option text ("number. name") and
 * room for the option's result. Tapping the row flips the selection and tells the delegate.
 */
public class MCPollSelectBar {
    private Context context;
    private PollItemModel pollItem;
    private SelectPollDelegate delegate;
    private View view;
    private View selectBox;
    private View selectBtn;
    private TextView pollItemText;
    private LinearLayout pollResultBox;
    /**
     * Starts false, so the button shows unselected until the first tap or setSelect.
     */
    private boolean select = false;

    public MCPollSelectBar(LayoutInflater inflater, MCResource resource, PollItemModel pollItem,
            SelectPollDelegate delegate, Context context) {
        this.context = context;
        this.pollItem = pollItem;
        this.delegate = delegate;

        // Inflated without a parent, so the caller adds getView() to its poll box.
        view = inflater.inflate(resource.getLayoutId("mc_forum_widget_poll_select_item"), null);
        selectBox = view.findViewById(resource.getViewId("mc_froum_select_box"));
        selectBtn = view.findViewById(resource.getViewId("mc_froum_select_btn"));
        pollItemText = (TextView) view.findViewById(resource.getViewId("mc_forum_poll_item_text"));
        pollResultBox = (LinearLayout) view.findViewById(resource
                .getViewId("mc_froum_poll_result_box"));

        // Item number 2 named Yes reads "2.Yes", with no space after the dot.
        pollItemText.setText(pollItem.getNum() + "." + pollItem.getPollName());

        selectBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before the delegate runs, so the delegate receives the new
                // state and can still override it with setSelect.
                setSelect(!select);
                MCPollSelectBar.this.delegate.onItemSelect(v, MCPollSelectBar.this, select);
            }
        });
    }

    /**
     * Shows the given state without telling the delegate.
     */
    public void setSelect(boolean select) {
        this.select = select;
        selectBtn.setSelected(select);
    }

    /**
     * Replaces the result shown under the option with the one in model.
     */
    public void updateResultView(PollItemModel model) {
        // Old result views are removed first, so repeated calls show one result, not a stack of
        // them.
        pollResultBox.removeAllViews();
        pollResultBox.addView(new MCPollResultView(context, model).getView());
        pollResultBox.setVisibility(View.VISIBLE);
    }

    public PollItemModel getPollItem() {
        return pollItem;
    }

    public View getView() {
        return view;
    }

    public interface SelectPollDelegate {
        public void onItemSelect(View view, MCPollSelectBar selectBar, boolean select);
    }
}
