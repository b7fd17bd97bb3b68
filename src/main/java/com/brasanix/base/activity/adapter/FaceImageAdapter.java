/*
 * Turns an ordered map of keys to drawable resource ids into adapter rows of face images. The
 * constructor copies the keys into an array in the LinkedHashMap's insertion order, so position i
 * stands for the i-th inserted key. getItem returns that key's resource id, getItemKey returns the
 * key itself, and getView sets the id on the row's image view.
 */
package com.brasanix.base.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brasanix.base.activity.utils.MCResource;

import java.util.LinkedHashMap;

public class FaceImageAdapter extends BaseAdapter {

    private Context context;
    private String[] keyArray;
    private LinkedHashMap<String, Integer> hashMap;
    private MCResource resource;
    private LayoutInflater inflater;

    public FaceImageAdapter(Context context, LinkedHashMap<String, Integer> hashMap) {
        super();
        this.context = context;
        this.hashMap = hashMap;
        resource = MCResource.getInstance(context);
        inflater = LayoutInflater.from(context);
        // Positions are looked up through this array, which is taken once: keys a, b and c
        // inserted in that order give b at position 1.
        keyArray = hashMap.keySet().toArray(new String[hashMap.size()]);
    }


    @Override
    public int getCount() {
        return hashMap.size();
    }

    @Override
    public Integer getItem(int position) {
        return hashMap.get(keyArray[position]);
    }

    public String getItemKey(int position) {
        return keyArray[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        // Every call inflates a new row; the recycled view passed in is ignored.
        View faceView = inflater.inflate(resource.getLayoutId("mc_forum_publish_pic_face_item"), null);
        ImageView img = (ImageView) faceView.findViewById(resource.getViewId("mc_forum_face_img"));
        img.setImageResource(getItem(position));
        return faceView;
    }

}
