/*
 * The bar holds no state beyond its views: the number and text are set once in the constructor,
 * the text is read back through getEditContent, and both taps are forwarded to the delegate with
 * no handling here. getNum hands out the number's TextView itself, so the caller can renumber a
 * row, e.g. after another row is deleted.
 */
package com.brasanix.base.activity.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasanix.base.activity.utils.MCResource;

/**
 * One option row of the poll editor: its number, the option text and a delete button. The row
 * itself is getView(); deleting and tapping the text are left to the delegate.
 */
public class MCPollEditBar {
    private MCResource resource;
    private View view;
    private TextView numText;
    private EditText contentEdit;
    private ImageView deleteImg;
    private PollEditBarDelegate delegate;

    public MCPollEditBar(Context context, int pollNum, String editContentStr,
            PollEditBarDelegate delegate) {
        this.delegate = delegate;
        this.resource = MCResource.getInstance(context);

        // Inflated without a parent, so the caller adds getView() to its option box.
        view = LayoutInflater.from(context).inflate(
                resource.getLayoutId("mc_forum_widget_poll_edit_item"), null);
        numText = (TextView) view.findViewById(resource.getViewId("mc_forum_publish_vote_num_text"));
        contentEdit = (EditText) view.findViewById(resource
                .getViewId("mc_forum_publish_vote_conent_edit"));
        deleteImg = (ImageView) view.findViewById(resource
                .getViewId("mc_forum_publish_vote_delete_img"));

        // Appending "" turns the number into text, since passing the int to setText would be read
        // as a string resource id.
        numText.setText(pollNum + "");
        contentEdit.setText(editContentStr);

        deleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole row is passed, since that is the view the caller removes.
                MCPollEditBar.this.delegate.deletePollBar(view, MCPollEditBar.this);
            }
        });
        // A tap on the text field also goes to the delegate, which receives the EditText as v.
        contentEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MCPollEditBar.this.delegate.onEditClick(v);
            }
        });
    }

    public View getView() {
        return view;
    }

    public TextView getNum() {
        return numText;
    }

    public String getEditContent() {
        return contentEdit.getText().toString();
    }

    public void showDeleteBtn() {
        deleteImg.setVisibility(View.VISIBLE);
    }

    public void hideDeleteBtn() {
        // INVISIBLE rather than GONE keeps the button's space, so rows with and without it line
        // up.
        deleteImg.setVisibility(View.INVISIBLE);
    }

    public interface PollEditBarDelegate {
        public void deletePollBar(View v, MCPollEditBar bar);

        public void onEditClick(View v);
    }
}
