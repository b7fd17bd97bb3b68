/*
 * Shows the currently selected upload pictures as a horizontal strip of adapter-built views, and
 * lets a tap on any picture deselect it. The deselect path hides that item's views and clears the
 * matching selection indicator in the picture grid. It then removes the entry from the shared
 * MCSelectImageHelper selected map and reports the remaining count to the caller's handler.
 */
package com.brasanix.base.activity.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.brasanix.base.activity.adapter.PhotoGalleryAdapter;
import com.brasanix.base.activity.adapter.holder.PhotoGalleryAdapterHolder;
import com.brasanix.base.activity.adapter.holder.PhotoGridViewAdapterHolder;
import com.brasanix.base.activity.helper.MCSelectImageHelper;
import com.brasanix.forum.android.model.UploadPictureModel;

import java.util.Map;

/** 
 * 加载已经选中的所有图片
 */
public class MCPhotoLayout extends LinearLayout {
    private Context context ;
    private PhotoGalleryAdapter adapter ;
    
    public MCPhotoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context ;
    }

    public void setAdapter(PhotoGalleryAdapter adapter,final GridView pictureGridView,final Handler handler) {
        // Rebuilds the strip from scratch each time, so repeated calls do not duplicate items.
        this.removeAllViews() ;
        this.adapter = adapter ;
        for (int i=0 ;i<this.adapter.getCount() ;i++) {
            final UploadPictureModel uploadPictureModel = (UploadPictureModel) this.adapter.getItem(i) ;
            final String key = this.adapter.getItemKey(i) ;
            
            // Item views are created without a convertView or parent, so each one is a new view
            // whose tag must be a PhotoGalleryAdapterHolder.
            View      view   = this.adapter.getView(i, null, null) ;
            final PhotoGalleryAdapterHolder   holder = (PhotoGalleryAdapterHolder) view.getTag() ;
            
            // 单击图片后取消选中：隐藏该图片，清除网格中对应的选中标记，并通知已选数量
            holder.getPhotoImg().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.getPhotoImg().setVisibility(View.GONE) ;
                    holder.getIndicatorImg().setVisibility(View.GONE) ;
                    
                    Map<String, UploadPictureModel> selectedMap = MCSelectImageHelper.getInstance().getSelectedMap();
                    if (pictureGridView != null) {
                        // Only the grid's current child views are scanned. Those are the rows it
                        // has laid out, so any other row keeps its indicator until the grid
                        // rebinds it.
                        int totalNum = pictureGridView.getChildCount() ;
                        for (int j=0 ;j<totalNum ;j++) {
                            View convertView = pictureGridView.getChildAt(j) ;
                            Object obj = convertView.getTag() ;
                            if (obj instanceof PhotoGridViewAdapterHolder) {
                                PhotoGridViewAdapterHolder holder = (PhotoGridViewAdapterHolder)convertView.getTag() ;
                                // Grid images are matched by folder path plus file name, the same
                                // string the grid stores as the image view's tag.
                                if (holder!=null && holder.getPictureImg().getTag().equals(uploadPictureModel.getFolderPath()+uploadPictureModel.getName())) {
                                    holder.getIndicatorImg().setVisibility(View.GONE) ;
                                    break ;
                                }
                            }
                        }
                    }
                    // Uses the adapter key captured when the strip was built. The item's view
                    // stays in the strip but is hidden rather than removed.
                    selectedMap.remove(key) ;
                    Message message = handler.obtainMessage() ;
                    message.what = 0 ;
                    // The message (what 0) carries the number of pictures still selected after
                    // this removal.
                    message.obj  = selectedMap.size() ;
                    handler.sendMessage(message) ;
                }
            }) ;
            this.setOrientation(LinearLayout.HORIZONTAL) ;
            this.addView(view,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)) ;
        }
    }
}
