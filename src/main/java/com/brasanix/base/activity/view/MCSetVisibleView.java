/*
 * Each call to create builds a new check box and attaches it nowhere, so the caller adds it to a
 * layout; the id must be unique there, since it is how the box is told apart and read back.
 */
package com.brasanix.base.activity.view;

import android.content.Context;
import android.widget.CheckBox;

import com.brasanix.base.activity.utils.MCResource;

/**
 * Builds the check boxes of the "who may see this post" group. The box id carries the rule
 * (hidden, anonymous, only the author), which the publish screen reads back with getId().
 */
public class MCSetVisibleView {
    private Context context;
    private MCResource resource;

    public MCSetVisibleView(Context context) {
        this.context = context;
        this.resource = MCResource.getInstance(context);
    }

    public CheckBox create(String text, int id, boolean checked) {
        CheckBox checkBox = new CheckBox(context);
        checkBox.setId(id);
        checkBox.setText(text);
        checkBox.setChecked(checked);
        // Same drawables as the publish screen's change listener sets afterwards.
        if (checked) {
            checkBox.setButtonDrawable(resource.getDrawable("mc_forum_detail_select_h"));
        } else {
            checkBox.setButtonDrawable(resource.getDrawable("mc_forum_detail_select_n"));
        }
        return checkBox;
    }
}
