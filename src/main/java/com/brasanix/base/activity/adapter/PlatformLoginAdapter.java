/*
 * Lays out sign-in platform icons in a grid from a map of platform id to drawable name. The ids
 * are copied into an array once, so count, items and ids stay fixed even if the map changes. Each
 * icon's drawable name, by contrast, is read from the map every time the item is bound. A tap
 * reports the bound item's platform id to the listener, when one is set.
 */
package com.brasanix.base.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brasanix.base.activity.adapter.holder.PlatformLoginAdapterHolder;
import com.brasanix.base.activity.utils.MCResource;

import java.util.HashMap;

/**
 * The login screen's grid of sign-in platforms: one icon a platform, from PlatFormResourceConstant's
 * map of platform id to icon drawable name, in the map's order. A tap hands the platform id on.
 */
public class PlatformLoginAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private MCResource resource;
    /**
     * Kept by reference. Only its values are read after construction.
     */
    private HashMap<Long, String> platformInfos;
    private Long[] platformIds;
    /**
     * May be null, in which case taps do nothing.
     */
    private PlatformLoginListener platformLoginListener;

    public PlatformLoginAdapter(Context context, HashMap<Long, String> platformInfos,
            PlatformLoginListener platformLoginListener) {
        this.platformInfos = platformInfos;
        this.platformLoginListener = platformLoginListener;
        this.inflater = LayoutInflater.from(context);
        this.resource = MCResource.getInstance(context);
        // Keys are taken once, in the map's insertion order.
        this.platformIds = platformInfos.keySet().toArray(new Long[platformInfos.size()]);
    }

    @Override
    public int getCount() {
        return platformIds.length;
    }

    @Override
    public Long getItem(int position) {
        // Returns the boxed id. getItemId unboxes the same value, so an item's id is its platform
        // id rather than its position.
        return platformIds[position];
    }

    @Override
    public long getItemId(int position) {
        return platformIds[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlatformLoginAdapterHolder holder;
        // Only null is checked. A reused view is cast straight to this holder, so the grid must
        // only hand back views made here.
        if (convertView == null) {
            convertView = inflater.inflate(resource.getLayoutId("mc_forum_user_login_grid_item"), null);
            holder = new PlatformLoginAdapterHolder();
            holder.setPlatformImg((ImageView) convertView.findViewById(resource
                    .getViewId("mc_forum_login_platform_img")));
            convertView.setTag(holder);
        } else {
            holder = (PlatformLoginAdapterHolder) convertView.getTag();
        }
        // Captured as a final primitive so the click listener reports this bind's id.
        final long platformId = getItem(position);
        // The drawable name is resolved through MCResource on every bind.
        holder.getPlatformImg().setImageResource(resource.getDrawableId(platformInfos.get(platformId)));
        // Replaced on every bind, so a recycled item reports the platform it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (platformLoginListener != null) {
                    platformLoginListener.onPlatformLoginClick(platformId);
                }
            }
        });
        return convertView;
    }

    public interface PlatformLoginListener {
        /**
         * Called from the item's click handler with the tapped platform's id.
         */
        void onPlatformLoginClick(long platformId);
    }
}
