/*
 * Lists email strings one per row. Each row's holder keeps its TextView, so binding only sets
 * text. The MCResource comes from the caller instead of being fetched here. The list is held by
 * reference, so the caller and this adapter share one list: it is replaced with setEmailSections
 * and returned unchanged by getEmailSections.
 */
package com.brasanix.base.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasanix.base.activity.adapter.holder.RegLoginAdapterHolder;
import com.brasanix.base.activity.utils.MCResource;

import java.util.List;

/**
 * The email suggestions under an email field: the saved accounts' emails, or completions of what
 * was typed. One email a row.
 */
public class RegLoginListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private MCResource resource;
    /**
     * Must not be null, since getCount calls size on it.
     */
    private List<String> emailSections;

    public RegLoginListAdapter(Context context, List<String> emailSections, MCResource resource) {
        this.emailSections = emailSections;
        this.resource = resource;
        this.inflater = LayoutInflater.from(context);
    }

    public List<String> getEmailSections() {
        // Returns the very list in use, not a copy, so changes to it show after the caller
        // notifies the list.
        return emailSections;
    }

    /**
     * Only swaps the reference; the caller notifies the list.
     */
    public void setEmailSections(List<String> emailSections) {
        this.emailSections = emailSections;
    }

    @Override
    public int getCount() {
        return emailSections.size();
    }

    @Override
    public String getItem(int position) {
        return emailSections.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not tied to any address.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RegLoginAdapterHolder holder;
        // Only null is checked. A reused view is cast straight to this holder, so the list must
        // only hand back rows made here.
        if (convertView == null) {
            convertView = inflater.inflate(resource.getLayoutId("mc_forum_user_register_login_item"), null);
            holder = new RegLoginAdapterHolder();
            holder.setEmailSelectionText((TextView) convertView.findViewById(resource
                    .getViewId("mc_forum_user_email_selection_text")));
            convertView.setTag(holder);
        } else {
            holder = (RegLoginAdapterHolder) convertView.getTag();
        }
        holder.getEmailSelectionText().setText(getItem(position));
        return convertView;
    }
}
