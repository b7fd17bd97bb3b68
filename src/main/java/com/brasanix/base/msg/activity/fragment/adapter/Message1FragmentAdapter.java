/*
 * Supplies the row views for a list with two item types by overriding the inflation hooks of
 * BaseMessageFragmentAdapter, using the inflater, resource lookup and holder-filling helpers that
 * the superclass provides. Each getItemNConvertView either returns a recycled row whose tag
 * already holds the matching holder type, or inflates that type's layout, tags it with a new
 * holder and has the superclass fill the holder. The four background hooks are overridden with
 * empty bodies, so rows keep the look their layouts give them.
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

public class Message1FragmentAdapter extends BaseMessageFragmentAdapter implements MCConstant {
   
    public Message1FragmentAdapter(Context context, List<UserInfoModel> data,
                                   Handler mHandler, AsyncTaskLoaderImage asyncTaskLoaderImage,
                                   ModuleModel moduleModel) {
        super(context, data, mHandler, asyncTaskLoaderImage, moduleModel);
    }

    @Override
    protected View getItem1ConvertView(View convertView) {
        Message1FragmentAdapter1Holder holder1;        
        // The instanceof test fails both for a missing tag and for a recycled row of the other
        // item type, whose tag is a Message1FragmentAdapter2Holder, so the wrong holder is never
        // cast.
        if (convertView != null && convertView.getTag() instanceof Message1FragmentAdapter1Holder) {
            holder1 = (Message1FragmentAdapter1Holder) convertView.getTag();
        } else {
            // Passing null as the root inflates the layout without attaching it, leaving the list
            // to add the returned view itself.
            convertView = inflater.inflate(resource.getLayoutId("mc_forum_message1_fragment_item1"), null);
            holder1 = new Message1FragmentAdapter1Holder();
            // Tagging ties the holder to this view, so a later call that passes it back as
            // convertView takes the reuse branch above.
            convertView.setTag(holder1);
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
            // The same reuse rule as the first type applies here, with the second layout and
            // holder class.
            convertView = inflater.inflate(resource.getLayoutId("mc_forum_message1_fragment_item2"), null);
            holder2 = new Message1FragmentAdapter2Holder();
            convertView.setTag(holder2);
            initMessage1FragmentAdapter2Holder(convertView, holder2);
        }
        return convertView;
    }
    
    /**
     * None of the four position hooks changes anything in this adapter.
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
    
    
}
