/*
 * Holds the email selection TextView of one row through a plain getter and setter; it is null
 * until set.
 */
package com.brasanix.base.activity.adapter.holder;

import android.widget.TextView;

public class RegLoginAdapterHolder {
    private TextView emailSelectionText;

    public TextView getEmailSelectionText() {
        return emailSelectionText;
    }

    public void setEmailSelectionText(TextView emailSelectionText) {
        this.emailSelectionText = emailSelectionText;
    }

}
