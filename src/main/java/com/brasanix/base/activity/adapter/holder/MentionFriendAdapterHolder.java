/*
 * Holds the name TextView of one list row so it can be filled without a new lookup.
 */
package com.brasanix.base.activity.adapter.holder;

import android.widget.TextView;

public class MentionFriendAdapterHolder {
    private TextView nameText;

    public TextView getNameText() {
        return nameText;
    }

    public void setNameText(TextView nameText) {
        this.nameText = nameText;
    }
}
