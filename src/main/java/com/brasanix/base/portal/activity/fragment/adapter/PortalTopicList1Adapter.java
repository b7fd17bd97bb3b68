/*
 * Adapter for the first portal card style: each row shows a title prefixed by hot and essence
 * marks, the last reply date, an optional thumbnail, the subject and the hit count.
 * getTopicConvertView reuses a recycled view when its tag holds a holder, and getView fills it
 * from the TopicModel at that position. A click opens a post detail screen, chosen by the module's
 * detail style, when the topic id is positive. It opens an article screen when only the article id
 * is positive.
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
import com.brasanix.base.activity.utils.MCColorUtil;
import com.brasanix.base.activity.utils.MCDateUtil;
import com.brasanix.base.portal.activity.fragment.adapter.holder.PortalListAdapterHolder;
import com.brasanix.base.topic.detail.activity.PostsDetail1ListActivity;
import com.brasanix.base.topic.detail.activity.PostsDetail2ListActivity;
import com.brasanix.forum.android.constant.PostsApiConstant;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;

import java.util.List;

public class PortalTopicList1Adapter extends BasePortalTopicListAdapter implements PostsApiConstant,
        MCConstant {

    public PortalTopicList1Adapter(Activity activity, List<TopicModel> topicList, Handler mHandler,
            LayoutInflater inflater, int pageSize,
            AsyncTaskLoaderImage asyncTaskLoaderImage, ModuleModel moduleModel) {
        super(activity, topicList, mHandler, inflater, pageSize, asyncTaskLoaderImage, moduleModel);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TopicModel topicModel = getTopicList().get(position);
        // Rows with a negative topic id are not bound: an empty view is returned for them.
        if (topicModel.getTopicId() >= 0) {
            convertView = getTopicConvertView(convertView);
            PortalListAdapterHolder adapterHolder = (PortalListAdapterHolder) convertView.getTag();
            int signEndPosition = 0;
            String sign = "";
            // Both flags set give the essence mark followed by the hot mark, one flag gives its
            // own mark, and neither gives an empty prefix.
            if (topicModel.getHot() == 1 && topicModel.getEssence() == 1) {
                sign = resource.getString("mc_forum_essence_posts_mark")
                    + resource.getString("mc_forum_hot_posts_mark");
            } else {
                if (topicModel.getHot() == 1) {
                    sign = resource.getString("mc_forum_hot_posts_mark");
                } else if (topicModel.getEssence() == 1) {
                    sign = resource.getString("mc_forum_essence_posts_mark");
                }
            }
            String strSubject = sign + topicModel.getTitle();
            // The prefix length is the end of the span recolored below; for example a
            // two-character mark gives the range 0 to 2, and no mark gives an empty range so
            // nothing is recolored.
            signEndPosition = sign.length();// 精华帖标示长度
            adapterHolder.getTopicTitleText().setText(strSubject);
            adapterHolder.getTimeText().setText(MCDateUtil.convertTime(activity,
                    topicModel.getLastReplyDate(), resource,
                    "yyyy-MM-dd"));

            // Recolors only the mark prefix of the title with the named color, leaving the topic
            // title itself as it is.
            MCColorUtil.setTextViewPart(activity, adapterHolder.getTopicTitleText(), strSubject, 0,
                                        signEndPosition, "mc_forum_text6_normal_color");

            // A path that is null, blank or the literal text "null" counts as no picture;
            // otherwise the thumbnail URL is the base URL joined with the path.
            if (topicModel.getPicPath() != null && !topicModel.getPicPath().trim().equals("")
                && !topicModel.getPicPath().equals("null")) {
                adapterHolder.getPreviewImage().setVisibility(View.VISIBLE);
                // The placeholder goes in before the load starts, so a reused row does not keep
                // the previous topic's picture while the new one loads.
                adapterHolder.getPreviewImage().setImageResource(
                        resource.getDrawableId("mc_forum_card_img"));
                updateThumbnailImage(topicModel.getBaseUrl() + topicModel.getPicPath(),
                                     adapterHolder.getPreviewImage());
            } else {
                // Clearing the tag makes any pending load for the row's old topic fail the tag
                // check in updateThumbnailImage, so it never appears on this row.
                adapterHolder.getPreviewImage().setTag(resource.getViewId("mc_forum_thumbnail_img"), null);
                adapterHolder.getPreviewImage().setVisibility(View.GONE);
            }

            adapterHolder.getTopicSubjectText().setText(topicModel.getTopiSubject());
            adapterHolder.getTopicReplyHitText().setText(topicModel.getHitCount() + "");

            /** 内容跳转 **/
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Topic id zero rows also reach this check; they open an article when the
                    // article id is positive, and with neither id positive the click does nothing.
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

        } else {
            // This plain View has no holder tag, so if it is recycled later, getTopicConvertView
            // inflates a fresh row for it.
            convertView = new View(activity);
        }
        return convertView;
    }

    @Override
    public View getTopicConvertView(View convertView) {

        PortalListAdapterHolder adapterHolder = null;

        if (convertView == null) {
            convertView = inflater.inflate(resource.getLayoutId("mc_forum_portal1_topic_item"),
                                           null);

            adapterHolder = new PortalListAdapterHolder();
            initTopicAdapterHolder(convertView, adapterHolder);
            convertView.setTag(adapterHolder);
        } else {
            adapterHolder = (PortalListAdapterHolder) convertView.getTag();
        }

        // Covers recycled views without a holder, such as the empty View made for negative topic
        // ids, by inflating a new first-style row.
        if (adapterHolder == null) {
            convertView = inflater.inflate(resource.getLayoutId("mc_forum_portal1_topic_item"),
                                           null);

            adapterHolder = new PortalListAdapterHolder();
            initTopicAdapterHolder(convertView, adapterHolder);
            convertView.setTag(adapterHolder);
        }

        return convertView;
    }

}
