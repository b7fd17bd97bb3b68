/*
 * Supplies the pages of a ViewPager for picking faces, one GridView per map in faceList.
 * instantiateItem inflates a grid, backs it with a FaceImageAdapter over that page's map and adds
 * it to the pager's container. destroyItem removes it again when the pager drops the page. The
 * listener is read at tap time, so one set after the pages exist still applies.
 */
package com.brasanix.base.activity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.brasanix.base.activity.utils.MCResource;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Pages of the face picker: each page is a grid over one LinkedHashMap of MCFaceUtil (face tag to
 * drawable id). A tap hands the face's tag and its drawable to the listener.
 */
public class FacePagerAdapter extends PagerAdapter {

    private Context context;
    /**
     * Raw maps; instantiateItem treats each one as face tag to drawable id.
     */
    private List<LinkedHashMap> faceList;
    private LayoutInflater inflater;
    private MCResource resource;
    private OnFaceImageClickListener onFaceImageClickListener;

    public FacePagerAdapter(Context context, List<LinkedHashMap> faceList) {
        this.context = context;
        this.faceList = faceList;
        this.inflater = LayoutInflater.from(context);
        this.resource = MCResource.getInstance(context);
    }

    public void setOnFaceImageClickListener(OnFaceImageClickListener onFaceImageClickListener) {
        this.onFaceImageClickListener = onFaceImageClickListener;
    }

    @Override
    public int getCount() {
        // One page per map; an empty list gives a pager with no pages.
        return faceList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the grid itself as the page key, so object identity is the test.
        return view == object;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page layout is the grid itself.
        GridView gridView = (GridView) inflater.inflate(
                resource.getLayoutId("mc_forum_publish_pic_face_pager_item"), null);
        final FaceImageAdapter faceImageAdapter = new FaceImageAdapter(context,
                (LinkedHashMap<String, Integer>) faceList.get(position));
        gridView.setAdapter(faceImageAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a listener a tap does nothing.
                if (onFaceImageClickListener != null) {
                    Drawable drawable = context.getResources().getDrawable(
                            faceImageAdapter.getItem(position));
                    // The ImageSpan the listener builds draws the drawable at its bounds, which
                    // a fresh drawable has empty.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    onFaceImageClickListener.onFaceImageClick(faceImageAdapter.getItemKey(position), drawable);
                }
            }
        });
        container.addView(gridView);
        return gridView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The pager calls this for pages it no longer keeps; instantiateItem builds a new grid if
        // the page comes back.
        container.removeView((View) object);
    }

    public interface OnFaceImageClickListener {
        void onFaceImageClick(String tag, Drawable drawable);
    }
}
