/*
 * Works like Message1FragmentAdapter but inflates the message2 layouts, while reusing the same two
 * holder classes for its two item types. A row is reused only when its tag is already the holder
 * type for the requested item. Otherwise a new view is inflated, tagged with a new holder and
 * filled by the superclass helper, and that view is returned for the superclass to bind. The
 * background hooks for positions 0 to 3 are left empty.
 */
package com.brasanix.base.msg.activity.fragment.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.msg.activity.fragment.adapter.holder.Message1FragmentAdapter1Holder;
import com.brasanix.base.msg.activity.fragment.adapter.holder.Message1FragmentAdapter2Holder;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;

import java.util.List;

public class Message2FragmentAdapter extends BaseMessageFragmentAdapter implements MCConstant {
    
    public Message2FragmentAdapter(Context context, List<UserInfoModel> data,
                                   Handler mHandler, AsyncTaskLoaderImage asyncTaskLoaderImage,
                                   ModuleModel moduleModel) {
        super(context, data, mHandler, asyncTaskLoaderImage, moduleModel);
    }
    
    /**
     * All four background overrides are empty, so position-based background changes from this
     * adapter do nothing.
     */
    @Override
    protected void setBackgRoundPosition0(View convertView, Message1FragmentAdapter1Holder holder1) {

    }

    @Override
    protected void setBackgRoundPosition1(View convertView, Message1FragmentAdapter1Holder holder1) {

    }

    @Override
    protected void setBackgRoundPosition2(View convertView, Message1FragmentAdapter2Holder holder2) {

    }

    @Override
    protected void setBackgRoundPosition3(View convertView, Message1FragmentAdapter2Holder holder2) {

    }

    @Override
    protected View getItem1ConvertView(View convertView) {
        Message1FragmentAdapter1Holder holder1;
        // A null convertView, an untagged view or a row that carries the second type's holder all
        // fall through to inflation.
        if (convertView != null && convertView.getTag() instanceof Message1FragmentAdapter1Holder) {
            holder1 = (Message1FragmentAdapter1Holder) convertView.getTag();
        } else {
            // The root is null, so the inflated view stays unattached until the list places it.
            convertView = inflater.inflate(resource.getLayoutId("mc_forum_message2_fragment_item1"), null);
            holder1 = new Message1FragmentAdapter1Holder();
            convertView.setTag(holder1);
            // The holder is filled only on this path; reused rows keep the view references stored
            // when they were first inflated.
            initMessage1FragmentAdapter1Holder(convertView, holder1);
        }
         return convertView;
    }

    @Override
    protected View getItem2ConvertView(View convertView) {
        Message1FragmentAdapter2Holder holder2;
        if (convertView != null && convertView.getTag() instanceof Message1FragmentAdapter2Holder) {
            holder2 = (Message1FragmentAdapter2Holder) convertView.getTag();
        } else {
            // The item2 layout is paired with Message1FragmentAdapter2Holder, matching the type
            // that the instanceof test above expects on reuse.
            convertView = inflater.inflate(resource.getLayoutId("mc_forum_message2_fragment_item2"), null);
            holder2 = new Message1FragmentAdapter2Holder();
            convertView.setTag(holder2);
            initMessage1FragmentAdapter2Holder(convertView, holder2);
        }
        
        return convertView;
    }

}
