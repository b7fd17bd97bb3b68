/*
 * Lists place names one per row. Each row's TextView is kept as the row's own tag, so a reused row
 * is bound by setting its text alone.
 */
package com.brasanix.base.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasanix.base.activity.utils.MCResource;

import java.util.List;

/**
 * The names of the places near the user's location that LocationUtil reports, one a row, drawn
 * with the one-line name row of the mention picker.
 */
public class PoiAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private MCResource resource;
    /**
     * Held by reference and must not be null, since getCount calls size on it.
     */
    private List<String> poi;

    public PoiAdapter(Context context, List<String> poi) {
        this.poi = poi;
        this.inflater = LayoutInflater.from(context);
        this.resource = MCResource.getInstance(context);
    }

    /**
     * Only swaps the reference; the caller notifies the list.
     */
    public void setPoi(List<String> poi) {
        this.poi = poi;
    }

    @Override
    public int getCount() {
        return poi.size();
    }

    @Override
    public String getItem(int position) {
        return poi.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions and shift when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView nameText;
        if (convertView == null) {
            convertView = inflater.inflate(resource.getLayoutId("mc_forum_mention_friend_item"), null);
            nameText = (TextView) convertView.findViewById(resource
                    .getViewId("mc_forum_mention_friend_name_text"));
            // The TextView itself is the tag, with no holder object; a reused row's tag is cast
            // straight back to it.
            convertView.setTag(nameText);
        } else {
            nameText = (TextView) convertView.getTag();
        }
        // The position must lie inside the current list.
        nameText.setText(getItem(position));
        return convertView;
    }
}
