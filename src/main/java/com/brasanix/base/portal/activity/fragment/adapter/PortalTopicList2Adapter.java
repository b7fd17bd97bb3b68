/*
 * Adapter for the second portal card style, used by the second portal list fragment: rows show the
 * title and subject set through MCFaceUtil, an optional thumbnail, the hit count and the last
 * reply date. getTopicConvertView inflates or reuses a row carrying a PortalListAdapterHolder.
 * getView binds the TopicModel at that position and sets a click listener that opens post details
 * by the module's detail style or an article page. Unlike the first style, every row is bound
 * whatever its topic id, and the title gets no hot or essence marks.
 */
package com.brasanix.base.portal.activity.fragment.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brasanix.base.activity.ArticleDetailActivity;
import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.utils.MCDateUtil;
import com.brasanix.base.activity.utils.MCFaceUtil;
import com.brasanix.base.portal.activity.fragment.adapter.holder.PortalListAdapterHolder;
import com.brasanix.base.topic.detail.activity.PostsDetail1ListActivity;
import com.brasanix.base.topic.detail.activity.PostsDetail2ListActivity;
import com.brasanix.forum.android.constant.PostsApiConstant;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;

import java.util.List;

public class PortalTopicList2Adapter extends BasePortalTopicListAdapter implements PostsApiConstant,
        MCConstant {

    public PortalTopicList2Adapter(Activity activity, List<TopicModel> topicList, Handler mHandler,
                                   LayoutInflater inflater, int pageSize,
                                   AsyncTaskLoaderImage asyncTaskLoaderImage,
                                   ModuleModel moduleModel) {
        super(activity, topicList, mHandler, inflater, pageSize, asyncTaskLoaderImage, moduleModel);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        super.getView(position, convertView, parent);
        final TopicModel topicModel = getTopicList().get(position);
        convertView = getTopicConvertView(convertView);
        PortalListAdapterHolder adapterHolder = (PortalListAdapterHolder) convertView.getTag();
        // The title is set through MCFaceUtil.setStrToFace with no mark prefix, so no part of it
        // is recolored.
        MCFaceUtil.setStrToFace(adapterHolder.getTopicTitleText(),
                topicModel.getTitle(), activity);

        // A null, blank or literal "null" path hides the preview; any other path shows the
        // placeholder and then loads the base URL joined with the path.
        if (topicModel.getPicPath() != null && !topicModel.getPicPath().trim().equals("")
                && !topicModel.getPicPath().equals("null")) {
            adapterHolder.getPreviewImage().setVisibility(View.VISIBLE);
            adapterHolder.getPreviewImage().setImageResource(
                    resource.getDrawableId("mc_forum_card_img"));
            updateThumbnailImage(topicModel.getBaseUrl() + topicModel.getPicPath(),
                    adapterHolder.getPreviewImage());
        } else {
            // Clearing the tag stops a pending load for a recycled row's old topic from landing on
            // this row.
            adapterHolder.getPreviewImage().setTag(resource.getViewId("mc_forum_thumbnail_img"), null);
            adapterHolder.getPreviewImage().setVisibility(View.GONE);
        }

        MCFaceUtil.setStrToFace(adapterHolder.getTopicSubjectText(),
                topicModel.getTopiSubject(), activity);
        adapterHolder.getTopicReplyHitText().setText(topicModel.getHitCount() + "");

        adapterHolder.getTimeText()
                .setText(MCDateUtil.convertTime(activity, topicModel.getLastReplyDate(),
                        resource, "yyyy-MM-dd"));
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A positive topic id opens a post detail screen; otherwise a positive article id
                // opens the article screen, and with neither the click is ignored.
                if (topicModel.getTopicId() > 0) {
                    Intent intent = null;
                    switch (moduleModel.getDetailStyle()) {
                        case 1:
                            intent = new Intent(activity, PostsDetail1ListActivity.class);
                            break;
                        case 2:
                            intent = new Intent(activity, PostsDetail2ListActivity.class);
                            break;

                        default:
                            intent = new Intent(activity, PostsDetail1ListActivity.class);
                            break;
                    }
                    // Any detail style other than 1 or 2 opens the first detail layout.
                    intent.putExtra("boardId", topicModel.getBoardId());
                    // The picture path is passed as stored, without the base URL joined to it,
                    // next to the base URL itself.
                    intent.putExtra("topicId", topicModel.getTopicId());
                    intent.putExtra("topicUserId", topicModel.getUserId());
                    intent.putExtra("baseUrl", topicModel.getBaseUrl());
                    intent.putExtra("thumbnailImageUrl", topicModel.getPicPath());

                    intent.putExtra("type", topicModel.getType());
                    intent.putExtra("essence", topicModel.getEssence());
                    activity.startActivity(intent);
                } else if (topicModel.getArticleId() > 0) {
                    Intent intent = new Intent(activity, ArticleDetailActivity.class);
                    intent.putExtra("aid", topicModel.getArticleId());
                    activity.startActivity(intent);
                }
            }
        });

        return convertView;
    }

    @Override
    public View getTopicConvertView(View convertView) {

        PortalListAdapterHolder adapterHolder = null;

        // A null view, or one whose tag holds no holder, gets a fresh inflation of the
        // second-style item layout; any other view is reused with its holder.
        if (convertView == null) {
            convertView = inflater.inflate(resource.getLayoutId("mc_forum_portal2_topic_item"),
                                           null);

            adapterHolder = new PortalListAdapterHolder();
            initTopicAdapterHolder(convertView, adapterHolder);
            convertView.setTag(adapterHolder);
        } else {
            adapterHolder = (PortalListAdapterHolder) convertView.getTag();
        }

        // Reached when a recycled view carries no holder tag, so the cast in getView always finds
        // a holder.
        if (adapterHolder == null) {
            convertView = inflater.inflate(resource.getLayoutId("mc_forum_portal2_topic_item"),
                                           null);

            adapterHolder = new PortalListAdapterHolder();
            initTopicAdapterHolder(convertView, adapterHolder);
            convertView.setTag(adapterHolder);
        }

        return convertView;
    }

}
