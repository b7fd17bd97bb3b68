/*
 * Lets the user write a reply to a topic, or edit an existing reply, and sends it to the forum
 * service. initData reads the intent extras. initViews hides the title and board inputs and, in
 * update mode, fills the editor from the reply's content list. publicTopic checks the text and
 * collects the marked image paths and their upload aids. It then goes through uploadAudioSucc,
 * either after an audio upload or directly, which starts ReplyAsyncTask or UpdateReplyAsyncTask. A
 * draft under a fixed id is offered at start, saved when a reply fails and deleted when one
 * succeeds, while the MCSelectImageHelper singleton holds the upload lists shared with other
 * screens.
 */
package com.brasanix.base.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.delegate.ReplyRetrunDelegate;
import com.brasanix.base.activity.helper.MCSelectImageHelper;
import com.brasanix.base.activity.utils.MCForumErrorUtil;
import com.brasanix.forum.android.db.TopicDraftDBUtil;
import com.brasanix.forum.android.model.BaseModel;
import com.brasanix.forum.android.model.ReplyModel;
import com.brasanix.forum.android.model.SettingModel;
import com.brasanix.forum.android.model.TopicDraftModel;
import com.brasanix.forum.android.model.UploadPictureModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.ImageUtil;
import com.brasanix.forum.android.util.MCLibIOUtil;
import com.brasanix.forum.android.util.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 回复
 */
public class ReplyTopicActivity extends BasePublishWithFriendActivity implements MCConstant{
    private long topicId;
    /**
     * Stays -1 when the intent has no "toReplyId". In update mode updateReplyView overwrites it
     * with the edited reply's posts id, and UpdateReplyAsyncTask reads this field rather than a
     * parameter.
     */
    private long toReplyId = -1;
    private long pageFrom;
    private boolean isQuoteTopic = true;
    private String boardName;
    private String content;
    /**
     * Null until publicTopic fills it; getAid treats null as "include every uploaded picture".
     */
    private List<String> picPath;
    /**
     * Comma-separated upload aids sent with a new reply, rebuilt by getAid.
     */
    private String aid = "";
    private PostsService postsService;
    private ReplyAsyncTask replyAsyncTask;
    private ReplyModel replyModel;
    private ArrayList<UserInfoModel> postsUserList;
    /**
     * updatePicList and updatePicPath are parallel: index i in each refers to the same original
     * image, and uploadAudioSucc pairs them by index.
     */
    private List<UploadPictureModel> updatePicList;
    private List<String> updatePicPath;
    private String updateAid = "";
    private UpdateReplyAsyncTask updateReplyAsyncTask;
    private String quoteContent;
    
    /**
     * Static, so it is shared by every instance; it is called once after each successful new
     * reply.
     */
    private static ReplyRetrunDelegate replyRetrunDelegate;
    
    //回复草稿使用的草稿 id
    protected long draftId = 3L;
    //判断是否是更新回复
    private boolean isUpdateReply = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Offers to restore the draft stored under the fixed reply draft id; nothing is shown when
        // none is stored.
        getDraft(draftId);
    }

    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras fall back to 0 for the board, topic and page, -1 for the target reply
            // and true for quoting.
            boardId = intent.getLongExtra("boardId", 0);
            boardName = intent.getStringExtra("boardName");
            topicId = intent.getLongExtra("topicId", 0);
            toReplyId = intent.getLongExtra("toReplyId", -1);
            pageFrom = intent.getLongExtra("pageFrom", 0);
            isQuoteTopic = intent.getBooleanExtra("isQuoteTopic", true);
            // Friends passed in by the caller are appended to the inherited userInfoModels list.
            postsUserList = (ArrayList<UserInfoModel>) intent.getSerializableExtra("postsUserList");
            if (postsUserList != null) {
                userInfoModels.addAll(postsUserList);
            }
            isUpdateReply = intent.getBooleanExtra("update_reply", false);
            replyModel = (ReplyModel) intent.getSerializableExtra("replyModel");
        }
        // Reset so that a draft saved before any publish attempt records every uploaded aid.
        picPath = null;
        // Marks the shared image helper as serving the reply screen.
        MCSelectImageHelper.getInstance().setCurrentActivityName("reply");
        updatePicList = new ArrayList<UploadPictureModel>();
        updatePicPath = new ArrayList<String>();
        postsService = new PostsServiceImpl(this);
    }

    @Override
    protected void initViews() {
        setContentView(resource.getLayoutId("mc_forum_publish_topic_activity"));
        super.initViews();
        // A reply has only a body, so the title, board and separator views are hidden.
        titleEdit.setVisibility(View.GONE);
        findViewById(resource.getViewId("mc_forum_init_title_edit")).setVisibility(View.GONE);
        findViewById(resource.getViewId("mc_forum_publish_board_edit")).setVisibility(View.GONE);
        findViewById(resource.getViewId("mc_froum_line_image")).setVisibility(View.GONE);
        
        adView.showAd(REPLY_TOPIC_POSITION);
        
        // In update mode the editor is pre-filled from the existing reply before the title label
        // is set.
        if (isUpdateReply) {
            updateReplyView(replyModel);
            titleLabelText.setText(resource.getStringId("mc_forum_reply_update"));
        } else {
            titleLabelText.setText(resource.getStringId("mc_forum_warn_photo_reply_topic"));
        }
        
        showSetVisibleLayout();

    }
    
    private void showSetVisibleLayout() {
        // Returns early, leaving the visibility row unchanged, when the group view or the post
        // settings are missing. Otherwise the row is shown only when showCheckBox left at least
        // one entry in visibleList.
        getSettingModel();
        if (setVisibleGroup == null || settingModelPostInfo == null || settingModelPostInfo.getPostSettingModel() == null) {
            return;
        }
        showCheckBox(settingModelPostInfo, 2);
        if (visibleList.size() > 0) {
            setVisible.setVisibility(View.VISIBLE);
        } else {
            setVisible.setVisibility(View.GONE);
        }
    }
    
    private void updateReplyView(ReplyModel reply) {
        // Entries of type 0 are inserted as text, each followed by a newline. Every other type is
        // treated as an image whose info is a URL or a relative path.
        toReplyId = reply.getReplyPostsId();
        quoteContent = reply.getQuoteContent();
        
        if (reply.getReplyContentList() != null) {
            for (int i = 0; i < reply.getReplyContentList().size(); i++) {
                if (reply.getReplyContentList().get(i).getType() == 0) {
                    getContentEditText().getText().insert(getContentEditText().getSelectionEnd(), reply.getReplyContentList().get(i).getInfor() + "\n");
                } else {
                    String picPath;
                    if (reply.getReplyContentList().get(i).getInfor().contains("http://") || reply.getReplyContentList().get(i).getInfor().contains("https://")) {
                        picPath = reply.getReplyContentList().get(i).getInfor();
                    } else {
                        picPath = resource.getString("mc_discuz_base_request_url")
                                + reply.getReplyContentList().get(i).getInfor();
                    }
                    
                    // The image is fetched in the background; the callback scales it and inserts
                    // it into the editor as an image span.
                    asyncTaskLoaderImage.loadAsync(AsyncTaskLoaderImage.formatUrl(picPath, "brasanixSmallPreview"), new AsyncTaskLoaderImage.BitmapImageCallback() {
                        
                        @Override
                        public void onImageLoaded(Bitmap bitmap, String picPath) {
                            Bitmap tBitmap = null;
                            // Because scale is 300 divided by the height, the target height works
                            // out to about 300. For example, 600x400 gives a 300x300 thumbnail and
                            // the original is recycled. Images up to 300 wide are kept unscaled
                            // whatever their height.
                            float scale = 300f / bitmap.getHeight();
                            if (bitmap.getWidth() > 300) {
                                tBitmap = ImageUtil.extractThumbnail(bitmap, 300, (int)(bitmap.getHeight() * scale), 0);
                                bitmap.recycle();
                            } else {
                                tBitmap = bitmap;
                            }
                            
                            // The path is wrapped as ß á path ß so getPicPath finds it later.
                            // Splitting on ß yields "ápath", which contains á, and dropping the
                            // first character leaves the path.
                            String text = "ßá"+picPath+"ß";
                            final SpannableStringBuilder spannable = new SpannableStringBuilder(text);
                            ImageSpan span;
                            if (tBitmap != null) {
                                span = new ImageSpan(ReplyTopicActivity.this, tBitmap, ImageSpan.ALIGN_BASELINE);
                            } else {
                                span = new ImageSpan(ReplyTopicActivity.this, resource.getDrawableId("mc_forum_add_new_img"), ImageSpan.ALIGN_BASELINE);
                            }
                            // The span covers the whole marker text, so the editor shows the
                            // picture in place of the markers while the text keeps them.
                            spannable.setSpan(span, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // The loader calls back on its own thread: the text is changed on the UI thread.
                            mHandler.post(new Runnable() {
                                public void run() {
                                    getContentEditText().getText().insert(getContentEditText().getSelectionEnd(), spannable);
                                    getContentEditText().getText().insert(getContentEditText().getSelectionEnd(), "\n");
                                }
                            });
                        }
                    });
                   
                    // Recorded at once, without waiting for the image to load, keeping both lists
                    // aligned by index with the content entries that are images.
                    UploadPictureModel model = new UploadPictureModel();
                    model.setAid(reply.getReplyContentList().get(i).getAid());
                    model.setPicPath(picPath);
                    updatePicList.add(model);
                    updatePicPath.add(picPath);
                }
            }
        }
    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();
    }

    @Override
    protected boolean publicTopic() {
        super.publicTopic();
        content = contentEdit.getText().toString();
        if (StringUtil.isEmpty(content) && !hasAudio) {
            warnMessageById("mc_forum_publish_min_length_error");
            publishIng = false;
            return false;
        } else if (content.length() > 7000) {
            warnMessageById("mc_forum_publish_max_length_error");
            publishIng = false;
            return false;
        } else {
            canPublishTopic = true;
        }
        // For example, content "hi ßá/sd/a.jpgß" gives the list ["/sd/a.jpg"].
        picPath = getPicPath(content, "ß", "á");
        aid = getAid();
            
        // Nothing is sent until the location lookup has finished; false is returned then. Any
        // running audio upload is cancelled before a new one starts, so only one runs.
        if (locationComplete){
            if (hasAudio) {
                if (uploadAudioFileAsyncTask != null) {
                    uploadAudioFileAsyncTask.cancel(true);
                }
                uploadAudioFileAsyncTask = new UploadAudioFileAsyncTask();
                uploadAudioFileAsyncTask.execute();
            } else {
                uploadAudioSucc();
            }
            return true;
        } else {
            return false;
        }

    }
    
    @Override
    protected void uploadAudioSucc() {
        super.uploadAudioSucc();
        // Turns the marked text, mentions and audio into the JSON body shared by both the
        // new-reply and update paths.
        PostsService postsService = new PostsServiceImpl(this);
        String contentStr = postsService.createPublishTopicJson(content, "ß",
                "á", mentionedFriends, audioPath, audioDuration);
        if (isUpdateReply) {
            // Keeps only the original images whose path still appears in the text. For example,
            // originals with aids 5 and 7 where only 7's path remains give "7".
            updateAid = "";
            for (int i = 0; i < updatePicPath.size(); i++) {
                if (content.contains(updatePicPath.get(i))) {
                    if (updateAid.equals("")) {
                        updateAid = updatePicList.get(i).getAid()+"";
                    } else {
                        updateAid = updateAid + "," + updatePicList.get(i).getAid();
                    }
                }
            }
            updateReplyAsyncTask = new UpdateReplyAsyncTask();
            updateReplyAsyncTask.execute(boardId, contentStr, quoteContent);
        } else {
            if (replyAsyncTask != null) {
                replyAsyncTask.cancel(true);
            }
            replyAsyncTask = new ReplyAsyncTask();
            // All parameters except the last are passed as strings and parsed back in
            // doInBackground; the title is always empty.
            replyAsyncTask.execute(boardId + "", topicId + "", contentStr, "", toReplyId + "", Boolean.toString(isQuoteTopic),
                    pageFrom + "", isCheckedSettingModel);
        }
    }
    
    /**
     * 异步任务，回复话题
     * 
     */
    class ReplyAsyncTask extends AsyncTask<Object, Void, BaseModel> {

        @Override
        protected void onPreExecute() {
            // Hides the keyboard before the progress dialog appears.
            InputMethodManager immTitleEdit = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            immTitleEdit.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
            try {
                showProgressDialog("mc_forum_warn_reply", this);
            } catch (Exception e) {

            }

        }

        @Override
        protected BaseModel doInBackground(Object... params) {
            PostsService postsService = new PostsServiceImpl(ReplyTopicActivity.this);
            long boardId = Long.parseLong((String) params[0]);
            long topicId = Long.parseLong((String) params[1]);
            String rContent = (String) params[2];
            String rTitle = (String) params[3];
            long toReplyId = Long.parseLong((String) params[4]);
            // Parses "true" or "false" from Boolean.toString; any other string gives false.
            boolean isQuote = new Boolean((String)params[5]);
            long pageFrom = Long.parseLong((String)params[6]);

            // Location fields and aid are read from the activity when the task runs, not when it
            // was started.
            return postsService.replyTopic(boardId, topicId, rContent, rTitle, toReplyId, isQuote, pageFrom,
                    longitude, latitude, locationStr, requireLocation, aid, (SettingModel) params[7]);
        }

        @Override
        protected void onPostExecute(BaseModel result) {
            // Cleared first so another publish can start whatever the outcome; a null result only
            // hides the dialog.
            publishIng = false;
            try {
                hideProgressDialog();
            } catch (Exception e) {

            }
            
            if (result != null) {
                // Rs 1 means success. The error code can still carry a message to show. The shared
                // reply upload list is cleared and the draft removed before the screen closes.
                if (result.getRs() == 1){
                    if(getReplyRetrunDelegate() != null){
                        replyRetrunDelegate.replyReturn();
                    }
                    // 提示 回复成功
                    if (!StringUtil.isEmpty(result.getErrorCode())) {
                        warnMessageByStr(result.getErrorCode());
                    } else {
                        warnMessageById("mc_forum_reply_succ");
                    }
                    // 清空回复帖子中选中的图片
                    MCSelectImageHelper.getInstance().getUploadReplyTotalList().clear();
                    deleteDraft(draftId);
                    finish();
                } else if (!result.getErrorCode().equals("")){
                    //失败 保存草稿
                    warnMessageByStr(MCForumErrorUtil.convertErrorCode(ReplyTopicActivity.this, result.getErrorCode()));
                    saveAsDraft(draftId);
                }
            } 
        }

    }
    
    /**
     * Sends an edit of an existing reply. Unlike ReplyAsyncTask, the board id arrives as a Long,
     * and the result is a string: null means success, a non-empty string is an error code, and an
     * empty string shows nothing.
     */
    class UpdateReplyAsyncTask extends AsyncTask<Object, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("mc_forum_warn_update", this);
        }

        @Override
        protected String doInBackground(Object... params) {

            long boardId = (Long) params[0];
            String content = (String) params[1];
            String quoteContent = (String) params[2];
            // Passes updateAid as rebuilt in uploadAudioSucc, along with aid from the last getAid
            // call.
            return postsService.deleteOrUpdateReply(boardId, toReplyId, content, 5, topicId, aid, updateAid, quoteContent);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            publishIng = false;
            hideProgressDialog();
            if (result != null) {
                if (!result.equals("")) {
                    String message = MCForumErrorUtil.convertErrorCode(ReplyTopicActivity.this, result);
                    warnMessageByStr(message);
                }
            } else {
                MCSelectImageHelper.getInstance().getUploadReplyTotalList().clear();
                warnMessageById("mc_forum_update_succ");
                finish();
            }
        }

    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only an unfinished reply task is cancelled. The helper's selection, album and upload
        // collections are emptied so the next picker session starts empty.
        if (replyAsyncTask != null && replyAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            replyAsyncTask.cancel(true);
        }
        MCSelectImageHelper.getInstance().getSelectedMap().clear();
        MCSelectImageHelper.getInstance().getUploadList().clear();
        MCSelectImageHelper.getInstance().getPictureAlbumList().clear();
        MCSelectImageHelper.getInstance().getUploadPictureMap().clear();
        MCSelectImageHelper.getInstance().setUploaded(false);
    }
    
    @Override
    protected boolean exitCheckChanged() {
        // Prompts on exit only when the text has not been saved and is not blank; whitespace-only
        // text counts as unchanged.
        if (!isSave && !contentEdit.getText().toString().trim().equals("")) {
            return true;
        }
        return false;
    }
    
    private String getAid() {
        // Rebuilt from scratch from the shared reply upload list on each call, and also stored in
        // the aid field.
        aid = "";
        List<UploadPictureModel> uploadPicList = MCSelectImageHelper.getInstance().getUploadReplyTotalList();
        if (uploadPicList != null) {
            for (int i = 0; i < uploadPicList.size(); i++) {
                UploadPictureModel model = uploadPicList.get(i);
                // Before a publish attempt has read the paths, every uploaded aid is included.
                // Otherwise only uploads whose path appears in picPath count. For example, uploads
                // with aids 11 and 12 where only the second path is in the text give "12". A path
                // listed twice adds its aid twice.
                if(picPath != null) {
                    for(int j=0 ; j<picPath.size() ; j++) {
                        if(picPath.get(j).equals(model.getPicPath())) {
                            if (aid.equals("")) {
                                aid = model.getAid()+"";
                            } else {
                                aid = aid + "," + model.getAid();
                            }
                        }
                    }
                } else {
                    if (aid.equals("")) {
                        aid = model.getAid()+"";
                    } else {
                        aid = aid + "," + model.getAid();
                    }
                }
            }
        }
        
        return aid;
    }
    
    /**
     * Splits content on splitChar, which is treated as a regular expression; the marker characters
     * used here are not special. Any piece that contains tagImg anywhere counts, and its first
     * character is dropped. Empty content gives an empty list. An exception stops the loop and
     * returns the paths found so far.
     */
    public static List<String> getPicPath(String content, String splitChar, String tagImg) {
        List<String> list = new ArrayList<String>();
        String[] recphoneBoView = content.split(splitChar);
        try {
            for (int i = 0; i < recphoneBoView.length; i++) {
                if (recphoneBoView[i].indexOf(tagImg) > -1) {
                    String str = recphoneBoView[i].substring(1, recphoneBoView[i].length());
                    list.add(str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    
    public static ReplyRetrunDelegate getReplyRetrunDelegate() {
        return replyRetrunDelegate;
    }

    public static void setReplyRetrunDelegate(ReplyRetrunDelegate replyRetrunDelegate) {
        ReplyTopicActivity.replyRetrunDelegate = replyRetrunDelegate;
    }
    
    @Override
    protected void exitSaveEvent() {
        // Saves the draft before closing, so the exit prompt's save choice keeps the text.
        saveAsDraft(draftId);
        finish();
    }
  //草稿相关
    /**
     * 保存草稿
     * @param draftId
     */
    protected void saveAsDraft(long draftId) {
        // 保存
        isSave = true;
        // isSave is set first so that exitCheckChanged reports no change afterwards; updateDraft
        // stores the draft under the fixed id.
        String content = contentEdit.getText().toString();
        
        TopicDraftModel draft = new TopicDraftModel();
        draft.setId(draftId);
        draft.setContent(content);
        // getAid uses the current picPath, which is null until a publish attempt, so a draft
        // saved before then records every uploaded aid.
        draft.setAid(getAid());
        if(isCheckedSettingModel != null) {
            draft.setIsCheckedSettingModel(isCheckedSettingModel);
        }
        TopicDraftDBUtil.getInstance(this).updateDraft(draft);
        
        // Each cached preview still held and not recycled is written as a JPEG under
        // LOCAL_PUBLISH_POSITION_DIR plus its cache key. Entries whose bitmap was reclaimed are
        // skipped.
        Set<String> keys = imageCache.keySet();
        String basePath = MCLibIOUtil.getBaseLocalLocation(this);
        for (String imgPath : keys) {
            WeakReference<Bitmap> weakReference = imageCache.get(imgPath);
            if (weakReference != null) {
                Bitmap bitmap = weakReference.get();
                if (bitmap != null && !bitmap.isRecycled()) {
                    String relativePath = LOCAL_PUBLISH_POSITION_DIR + imgPath;
                    MCLibIOUtil.saveImageFile(this, bitmap, Bitmap.CompressFormat.JPEG, relativePath, basePath);
                }
            }
        }
    }
    
    protected void getDraft(long draftId) {
        // Confirming rebuilds the editor from the draft. Cancelling deletes the draft and clears
        // the shared reply upload list so old pictures are not attached.
        final TopicDraftModel draft = TopicDraftDBUtil.getInstance(this).getTopicDraft(draftId);
        if (draft != null) {
            final long draftIdTemp = draftId;
            AlertDialog.Builder draftAlert = new AlertDialog.Builder(this)
                    .setTitle(resource.getStringId("mc_forum_dialog_tip"))
                    .setMessage(resource.getStringId("mc_forum_warn_load_reply_draft"));
            draftAlert.setPositiveButton(resource.getStringId("mc_forum_dialog_confirm"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            restoreView(draft);
                        }
                    });
            draftAlert.setNegativeButton(resource.getStringId("mc_forum_dialog_cancel"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            deleteDraft(draftIdTemp);
                            MCSelectImageHelper.getInstance().getUploadReplyTotalList().clear();
                        }
                    });
            draftAlert.show();
        }
    }
    
    protected void deleteDraft(long draftId) {
        // Cleared so the exit check again reacts to unsaved text.
        isSave = false;
        TopicDraftDBUtil.getInstance(this).deleteDraft(draftId);
    }
    
    protected void restoreView(TopicDraftModel draft) {
        // Restores aid and the visibility setting from the draft, then rebuilds the text piece by
        // piece from the ß-separated content.
        String[] recphoneBoView = draft.getContent().split("ß");
        aid = draft.getAid();
        isCheckedSettingModel = draft.getIsCheckedSettingModel();
        showSetVisibleLayout();
        List<UploadPictureModel> uploadTotalList = MCSelectImageHelper.getInstance().getUploadReplyTotalList();
        for(int i=0;i<recphoneBoView.length;i++) {
            // An image piece is shown only if the shared upload list still has an entry with the
            // same path. It uses its preview, or the placeholder drawable when no bitmap is
            // available, and a piece with no match is dropped.
            if(recphoneBoView[i].indexOf('á') > -1) {
                String imgPath = recphoneBoView[i].substring(1, recphoneBoView[i].length());
                for(UploadPictureModel model : uploadTotalList) {
                    if(model.getPicPath().equals(imgPath)){
                        Bitmap tBitmap = getPreviewBitmap(model.getFolderPath()+model.getName());
                        tBitmap = getUploadedBitmap(tBitmap);
                        
                        if (tBitmap == null) {
                            tBitmap = BitmapFactory.decodeResource(getResources(), resource.getDrawableId("mc_forum_add_new_img"));
                        }
                        
                        updateUIAfterUpload(imgPath, tBitmap); 
                    }
                }
            } else {
                // Text pieces are inserted at the cursor in order, so the original order of text
                // and images is kept.
                int p = getContentEditText().getSelectionEnd();
                getContentEditText().getText().insert(p, recphoneBoView[i]);
            }
        }
    }
}
