/*
 * Builds a new topic or edits one, then sends it in the background. initData reads the intent and
 * resets the shared upload helper, and initViews picks the title, loads the board list when no
 * board was given and builds the type selector. The publish button runs publicTopic, which
 * validates the input and captures title, content and picture paths. Through audio upload or
 * directly, it then reaches uploadAudioSucc, which builds the content JSON and starts the publish
 * or update task. getAid picks the uploads still in the text. The publishIng flag blocks repeat
 * taps until a task returns, and drafts are stored under draftId.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.brasanix.base.activity.adapter.PublishTopicBoardListAdapter;
import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.helper.MCSelectImageHelper;
import com.brasanix.base.activity.utils.MCForumErrorUtil;
import com.brasanix.forum.android.db.TopicDraftDBUtil;
import com.brasanix.forum.android.model.BoardCategoryModel;
import com.brasanix.forum.android.model.BoardModel;
import com.brasanix.forum.android.model.ClassficationTypeModel;
import com.brasanix.forum.android.model.ForumModel;
import com.brasanix.forum.android.model.TopicContentModel;
import com.brasanix.forum.android.model.TopicDraftModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.model.UploadPictureModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.BoardServiceImpl;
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
 * 发表主题
 *
 * Started without a board (from the home screen) the user picks one from the board list; started
 * from a board it publishes there, offering the board's topic types passed in
 * "classificationType_list". With "update_publish" it edits the topic in "topicmodel" instead.
 */
public class PublishTopicActivity extends BasePublishWithFriendActivity implements MCConstant {

    // 发帖草稿使用的草稿 id; the poll screen sets its own before onCreate
    protected long draftId = 1L;

    protected String boardName;
    /**
     * title and content are captured when publishing starts, and the background tasks send these
     * copies rather than the editors' live text.
     */
    protected String title;
    protected String content;

    /** True when the screen was opened without a board, so the board list is offered. */
    protected boolean pageFromNotBoard = false;
    /**
     * Also read by showTypeListBox, so closing the type list does not hide the overlay while the
     * board list is still open.
     */
    protected boolean isShowBoardBox = false;
    protected RelativeLayout transparentLayout;

    private String classificationTopName;
    private List<ClassficationTypeModel> typeList;
    /**
     * 0 means no type is chosen. The value is sent as is with both publish and update.
     */
    private int typeId = 0;
    private boolean isShowTypeBox = false;
    private ArrayAdapter<String> typeListAdapter;

    private List<BoardModel> boardList;
    private PublishTopicBoardListAdapter boardListAdapter;

    /**
     * Null until publicTopic fills it. While null, getAid counts every upload of the helper.
     */
    protected List<String> picPath;
    private PostsService postsService;

    //判断是否是编辑主题
    private boolean isUpdatePublish = false;
    private TopicModel topicModel;
    private List<UploadPictureModel> updatePicList;
    private List<String> updatePicPath;
    /**
     * Comma-separated aids of the original pictures the text still shows. It is rebuilt on every
     * attempt in uploadAudioSucc and sent with the update.
     */
    private String updateAid = "";

    /**
     * Each field holds the latest run of its task, so a new run can cancel the previous one and
     * onDestroy can cancel them all.
     */
    private ObtainBoardListTask obtainBoardListTask;
    private ObtainTypeListTask obtainTypeListTask;
    private PublishTopicAsyncTask publishTopicAsyncTask;
    private UpdateTopicAsyncTask updateTopicAsyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Edit mode fills the editors from the topic and never offers a draft.
        if (isUpdatePublish) {
            updateTopicView(topicModel);
        } else if (getClass() == PublishTopicActivity.class) {
            // The poll screen offers its own draft once its poll views exist.
            getDraft(draftId);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        // boardId and isOnlytTopicType belong to the base class and are read there as well as
        // here.
        boardId = intent.getLongExtra("boardId", 0);
        boardName = intent.getStringExtra("boardName");
        classificationTopName = intent.getStringExtra("classificationTop_name");
        typeList = (List<ClassficationTypeModel>) intent.getSerializableExtra("classificationType_list");
        if (typeList == null) {
            typeList = new ArrayList<ClassficationTypeModel>();
        }
        // 1 makes a topic type mandatory in publicTopic. ObtainTypeListTask overwrites it for a
        // board picked here.
        isOnlytTopicType = intent.getIntExtra("isOnlyTopicType", 0);
        isUpdatePublish = intent.getBooleanExtra("update_publish", false);
        topicModel = (TopicModel) intent.getSerializableExtra("topicmodel");
        // A board of 0 means the screen was opened outside a board.
        pageFromNotBoard = boardId <= 0;

        // The helper is shared across screens. Naming this one "publish" pairs with
        // getUploadPublishTotalList, which getAid and the draft code read.
        MCSelectImageHelper.getInstance().setCurrentActivityName("publish");
        // Reset so a reused instance counts all uploads again until the next publicTopic.
        picPath = null;
        boardList = new ArrayList<BoardModel>();
        updatePicList = new ArrayList<UploadPictureModel>();
        updatePicPath = new ArrayList<String>();
        postsService = new PostsServiceImpl(this);
    }

    @Override
    protected void initViews() {
        setContentView(resource.getLayoutId("mc_forum_publish_topic_activity"));
        super.initViews();
        transparentLayout = (RelativeLayout) findViewById(resource.getViewId("mc_forum_transparent_box"));

        adView.showAd(PUBLIC_TOPIC_POSITION);

        // Priority: the edit label, then the classification name from the intent, then the plain
        // publish label.
        if (isUpdatePublish) {
            titleLabelText.setText(resource.getStringId("mc_forum_publish_update"));
        } else if (!StringUtil.isEmpty(classificationTopName)) {
            titleLabelText.setText(classificationTopName);
        } else {
            titleLabelText.setText(resource.getStringId("mc_forum_publish"));
        }

        if (pageFromNotBoard) {
            selectBoardImg.setText(resource.getStringId("mc_forum_publish_select_board_hint"));
            boardListAdapter = new PublishTopicBoardListAdapter(this, boardList);
            obtainBoardListTask = new ObtainBoardListTask();
            obtainBoardListTask.execute();
        } else {
            selectBoardImg.setText(boardName);
        }

        initTypeList();
        showSetVisibleLayout();
    }

    /**
     * The type selector is shown only when the board has types. It starts on the type marked
     * selected (the "please select" entry the board list puts first).
     */
    private void initTypeList() {
        List<String> typeNames = new ArrayList<String>();
        for (int i = 0; i < typeList.size(); i++) {
            ClassficationTypeModel type = typeList.get(i);
            typeNames.add(type.getClassficationTypeName());
            if (type.isSelect()) {
                typeId = type.getClassficationTypeId();
                selectTypeImg.setText(type.getClassficationTypeName());
            }
        }
        typeListAdapter = new ArrayAdapter<String>(this,
                resource.getLayoutId("mc_forum_publish_board_item"),
                resource.getViewId("mc_forum_board_name_text"), typeNames) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                View selectImg = view.findViewById(resource.getViewId("mc_forum_select_board_image"));
                if (typeList.get(position).isSelect()) {
                    selectImg.setVisibility(View.VISIBLE);
                } else {
                    selectImg.setVisibility(View.GONE);
                }
                return view;
            }
        };
        if (typeList.isEmpty()) {
            selectTypeImg.setVisibility(View.GONE);
        } else {
            selectTypeImg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the visibility block when there is no group or no topic settings. Otherwise the block
     * shows only if showCheckBox added entries to visibleList. It runs again after a board change
     * and a draft restore, because the settings depend on them.
     */
    private void showSetVisibleLayout() {
        getSettingModel();
        if (setVisibleGroup == null || settingModelPostInfo == null
                || settingModelPostInfo.getTopicSettingModel() == null) {
            setVisible.setVisibility(View.GONE);
            return;
        }
        showCheckBox(settingModelPostInfo, ISTOPIC);
        if (visibleList.size() > 0) {
            setVisible.setVisibility(View.VISIBLE);
        } else {
            setVisible.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();

        publishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                poiBox.setVisibility(View.GONE);
                poiBox.setAnimation(closeAnimation);
                // The flag is cleared in the tasks' onPostExecute or right below when publicTopic
                // refuses, so a second tap during a send does nothing.
                if (!publishIng) {
                    publishIng = true;
                    // false means the input was refused and nothing is on its way, so the button
                    // works again.
                    if (!publicTopic()) {
                        publishIng = false;
                    }
                }
            }
        });

        selectBoardImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The board is fixed when the screen was opened from one.
                if (pageFromNotBoard) {
                    // A tap on an open board list closes it. Otherwise the board list opens and
                    // the type list is closed first, so only one list shows at a time.
                    boolean isShow = !(isShowBoardBox && boardListview.getVisibility() == View.VISIBLE);
                    showTypeListBox(false);
                    showBoardListBox(isShow);
                }
            }
        });

        selectTypeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same toggle for the type list, closing the board list first.
                boolean isShow = !(isShowTypeBox && typeListView.getVisibility() == View.VISIBLE);
                showBoardListBox(false);
                showTypeListBox(isShow);
            }
        });

        transparentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the overlay closes both lists. Returning false does not consume the
                // touch.
                if (transparentLayout.getVisibility() == View.VISIBLE) {
                    showBoardListBox(false);
                    showTypeListBox(false);
                }
                return false;
            }
        });

        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only taken while the type list is shown; board rows handle their own clicks.
                if (!isShowTypeBox) {
                    return;
                }
                // Flags are set by position, so only the tapped entry is selected. Tapping the
                // hint entry sets typeId back to 0.
                for (int i = 0; i < typeList.size(); i++) {
                    typeList.get(i).setSelect(i == position);
                }
                ClassficationTypeModel type = typeList.get(position);
                typeId = type.getClassficationTypeId();
                selectTypeImg.setText(type.getClassficationTypeName());
                showTypeListBox(false);
            }
        });
    }

    /**
     * Opens or closes the board list together with the overlay behind it.
     */
    protected void showBoardListBox(boolean isShow) {
        // The flag is set before the view checks. showTypeListBox reads it to decide whether the
        // overlay stays.
        isShowBoardBox = isShow;
        if (isShow) {
            hideSoftKeyboard();
            boardListview.setAdapter(boardListAdapter);
            boardListview.setVisibility(View.VISIBLE);
            transparentLayout.setVisibility(View.VISIBLE);
        } else if (boardListview != null) {
            boardListview.setVisibility(View.GONE);
            transparentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Opens or closes the topic type list. It is shown in the same list view as the boards.
     */
    private void showTypeListBox(boolean isShow) {
        isShowTypeBox = isShow;
        if (isShow) {
            hideSoftKeyboard();
            typeListView.setAdapter(typeListAdapter);
            typeListView.setVisibility(View.VISIBLE);
            transparentLayout.setVisibility(View.VISIBLE);
        } else if (!isShowBoardBox) {
            typeListView.setVisibility(View.GONE);
            transparentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Takes the board picked in the board list: its name, its posting settings and the voice
     * button they allow, and loads its topic types.
     */
    public void updateView(BoardModel boardModel) {
        // The old types are cleared and typeId reset to 0 before the new ones load, so the
        // previous board's type cannot be sent. The earlier type task is cancelled so it cannot
        // append that board's types late.
        boardId = boardModel.getBoardId();
        boardName = boardModel.getBoardName();
        selectBoardImg.setText(boardName);
        showBoardListBox(false);
        showSetVisibleLayout();
        typeList = new ArrayList<ClassficationTypeModel>();
        typeId = 0;
        initTypeList();
        if (obtainTypeListTask != null) {
            obtainTypeListTask.cancel(true);
        }
        obtainTypeListTask = new ObtainTypeListTask();
        obtainTypeListTask.execute(boardId);
    }

    /**
     * Reads the title into title and checks its length; a refusal is shown to the user.
     */
    protected boolean checkTitle() {
        // Trimmed before the checks: "  ab " is stored as "ab" and its length 2 is compared with
        // titleMaxLen.
        title = titleEdit.getText().toString().trim();
        if (StringUtil.isEmpty(title)) {
            warnMessageById("mc_forum_publish_min_title_length_error");
            return false;
        } else if (title.length() > titleMaxLen) {
            warnMessageById("mc_forum_publish_max_title_length_error");
            return false;
        }
        return true;
    }

    @Override
    protected boolean publicTopic() {
        // The base class's answer is not used here. The checks run in order: board, title, type,
        // content.
        super.publicTopic();
        content = contentEdit.getText().toString();
        if (boardId <= 0) {
            warnMessageById("mc_forum_publish_select_board");
            return false;
        }
        if (!checkTitle()) {
            return false;
        }
        // A board that only takes typed topics needs one of its types.
        if (isOnlytTopicType == 1 && !typeList.isEmpty() && typeId <= 0) {
            // For example, isOnlytTopicType 1 with types loaded and the hint entry still chosen
            // (typeId 0) is refused here.
            warnMessageById("mc_forum_publish_select_type_hint");
            return false;
        }
        // A recording may stand in for empty text. The maximum length counts the raw text, picture
        // markers included.
        if (StringUtil.isEmpty(content) && !hasAudio) {
            warnMessageById("mc_forum_publish_min_length_error");
            return false;
        } else if (content.length() > contentMaxLen) {
            warnMessageById("mc_forum_publish_max_length_error");
            return false;
        }
        canPublishTopic = true;
        // Paths must be extracted before getAid, which filters uploads by picPath.
        picPath = ReplyTopicActivity.getPicPath(content, "" + splitChar, "" + tagImg);

        // Without a finished location the method returns false, which re-enables the button, and
        // nothing is sent. Without audio it goes straight to uploadAudioSucc, which builds and
        // sends the topic.
        if (locationComplete) {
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
        }
        return false;
    }

    @Override
    protected void uploadAudioSucc() {
        super.uploadAudioSucc();
        // Built from the captured content, so later edits in the editor are not sent.
        String contentStr = postsService.createPublishTopicJson(content, "" + splitChar,
                "" + tagImg, mentionedFriends, audioPath, audioDuration);
        if (isUpdatePublish) {
            // The pictures the topic had and still shows keep their attachments.
            updateAid = "";
            // With updatePicPath [p1, p2, p3] and p2 removed from the text, updateAid becomes
            // "a1,a3", using the aids stored at the same indexes.
            for (int i = 0; i < updatePicPath.size(); i++) {
                if (content.contains(updatePicPath.get(i))) {
                    if (updateAid.equals("")) {
                        updateAid = updatePicList.get(i).getAid() + "";
                    } else {
                        updateAid = updateAid + "," + updatePicList.get(i).getAid();
                    }
                }
            }
            if (updateTopicAsyncTask != null) {
                updateTopicAsyncTask.cancel(true);
            }
            updateTopicAsyncTask = new UpdateTopicAsyncTask();
            updateTopicAsyncTask.execute(contentStr);
        } else {
            // A new send replaces any earlier publish task.
            if (publishTopicAsyncTask != null) {
                publishTopicAsyncTask.cancel(true);
            }
            publishTopicAsyncTask = new PublishTopicAsyncTask();
            publishTopicAsyncTask.execute(contentStr);
        }
    }

    /**
     * The attachment ids of the pictures uploaded here, comma separated. Once publicTopic has read
     * the picture paths of the text, only the uploads still in the text count.
     */
    protected String getAid() {
        // With uploads at x, y and z and picPath [x, z], the result is "aidx,aidz". An empty list
        // gives "".
        String aid = "";
        List<UploadPictureModel> uploadPicList = MCSelectImageHelper.getInstance().getUploadPublishTotalList();
        if (uploadPicList != null) {
            for (int i = 0; i < uploadPicList.size(); i++) {
                UploadPictureModel model = uploadPicList.get(i);
                if (picPath == null || picPath.contains(model.getPicPath())) {
                    if (aid.equals("")) {
                        aid = model.getAid() + "";
                    } else {
                        aid = aid + "," + model.getAid();
                    }
                }
            }
        }
        return aid;
    }

    /**
     * Fills the editors with the topic being edited: its title, its text, and its pictures, which
     * arrive one by one as they load.
     */
    private void updateTopicView(TopicModel topic) {
        // A null topic or content list leaves the editors empty.
        if (topic == null) {
            return;
        }
        titleEdit.setText(topic.getTitle());
        List<TopicContentModel> contentList = topic.getTopicContentList();
        if (contentList == null) {
            return;
        }
        for (int i = 0; i < contentList.size(); i++) {
            TopicContentModel topicContent = contentList.get(i);
            // Type 0 is text, inserted at the cursor with a newline. Type 1 is a picture, and
            // other types are skipped.
            if (topicContent.getType() == 0) {
                getContentEditText().getText().insert(getContentEditText().getSelectionEnd(),
                        topicContent.getInfor() + "\n");
            } else if (topicContent.getType() == 1) {
                final String path;
                // Addresses without a scheme are taken as relative and prefixed with the base
                // request URL from the resources.
                if (topicContent.getInfor().contains("http://") || topicContent.getInfor().contains("https://")) {
                    path = topicContent.getInfor();
                } else {
                    path = resource.getString("mc_discuz_base_request_url") + topicContent.getInfor();
                }
                asyncTaskLoaderImage.loadAsync(AsyncTaskLoaderImage.formatUrl(path, "brasanixSmallPreview"),
                        new AsyncTaskLoaderImage.BitmapImageCallback() {

                    @Override
                    public void onImageLoaded(Bitmap bitmap, String url) {
                        Bitmap tBitmap = null;
                        // A picture wider than 300 px goes through ImageUtil.extractThumbnail and
                        // its original is recycled. Others are used as they are. A null bitmap
                        // gets the add-picture drawable below.
                        if (bitmap != null && bitmap.getWidth() > 300) {
                            float scale = 300f / bitmap.getHeight();
                            tBitmap = ImageUtil.extractThumbnail(bitmap, 300, (int) (bitmap.getHeight() * scale), 0);
                            bitmap.recycle();
                        } else {
                            tBitmap = bitmap;
                        }
                        // The marker holds the picture's own address, which uploadAudioSucc looks
                        // for in the text to keep its attachment.
                        String text = "" + splitChar + tagImg + path + splitChar;
                        final SpannableStringBuilder spannable = new SpannableStringBuilder(text);
                        ImageSpan span;
                        if (tBitmap != null) {
                            span = new ImageSpan(PublishTopicActivity.this, tBitmap, ImageSpan.ALIGN_BASELINE);
                        } else {
                            span = new ImageSpan(PublishTopicActivity.this, resource.getDrawableId("mc_forum_add_new_img"), ImageSpan.ALIGN_BASELINE);
                        }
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
                // Filled together in content order, so index i is the same picture in both.
                UploadPictureModel model = new UploadPictureModel();
                model.setAid(topicContent.getAid());
                model.setPicPath(path);
                // Recorded at once, not when the image arrives, in the order the pictures appear
                // in the content.
                updatePicList.add(model);
                updatePicPath.add(path);
            }
        }
    }

    @Override
    protected boolean exitCheckChanged() {
        // Unsaved, non-blank title or content counts as a change worth asking about on exit.
        if (!isSave && (!titleEdit.getText().toString().trim().equals("")
                || !contentEdit.getText().toString().trim().equals(""))) {
            return true;
        }
        return false;
    }

    @Override
    protected void exitSaveEvent() {
        // Stored under the same draftId the screen offers on its next start.
        saveAsDraft(draftId, new TopicDraftModel());
        finish();
    }

    //草稿相关
    /**
     * 保存草稿: the title, the text with its picture markers, the attachments and the visibility
     * choices; the pictures still in memory are written under the publish folder.
     */
    protected void saveAsDraft(long dId, TopicDraftModel topicDraftModel) {
        // isSave makes exitCheckChanged report no change until deleteDraft clears it.
        isSave = true;
        topicDraftModel.setId(dId);
        topicDraftModel.setTitle(titleEdit.getText().toString());
        topicDraftModel.setContent(contentEdit.getText().toString());
        // Uses picPath when publicTopic has run, so a draft saved after a failed send keeps only
        // the uploads still in the text.
        topicDraftModel.setAid(getAid());
        if (isCheckedSettingModel != null) {
            topicDraftModel.setIsCheckedSettingModel(isCheckedSettingModel);
        }
        TopicDraftDBUtil.getInstance(this).updateDraft(topicDraftModel);

        // Cache entries are weak. Bitmaps already collected or recycled are skipped, and the rest
        // are written as JPEG to LOCAL_PUBLISH_POSITION_DIR plus the key, under the base local
        // location.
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

    /**
     * Offers the draft kept under draftId, if any: restored on confirm, deleted on cancel.
     */
    protected void getDraft(long draftId) {
        // With no stored draft nothing is shown.
        final TopicDraftModel draft = TopicDraftDBUtil.getInstance(this).getTopicDraft(draftId);
        if (draft != null) {
            // A final copy, because the listener below cannot capture the parameter.
            final long draftIdTemp = draftId;
            AlertDialog.Builder draftAlert = new AlertDialog.Builder(this)
                    .setTitle(resource.getStringId("mc_forum_dialog_tip"))
                    .setMessage(resource.getStringId("mc_forum_warn_load_draft"));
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
                            // The draft's uploaded pictures go with it, so their aids are not
                            // attached to the new topic.
                            deleteDraft(draftIdTemp);
                            MCSelectImageHelper.getInstance().getUploadPublishTotalList().clear();
                        }
                    });
            draftAlert.show();
        }
    }

    protected void deleteDraft(long draftId) {
        // Cleared so that exiting asks about unsaved text again.
        isSave = false;
        TopicDraftDBUtil.getInstance(this).deleteDraft(draftId);
    }

    /**
     * Puts the draft's title and text back, with each picture whose upload is still known; a
     * picture without one is dropped.
     */
    protected void restoreView(TopicDraftModel draft) {
        titleEdit.setText(draft.getTitle());
        if (draft.getIsCheckedSettingModel() != null) {
            isCheckedSettingModel = draft.getIsCheckedSettingModel();
        }
        showSetVisibleLayout();
        if (draft.getContent() == null) {
            return;
        }
        // Markers are written as splitChar, tagImg, path, splitChar. With S for splitChar and T
        // for tagImg, "hi S T/a.jpg S bye" splits into "hi ", "T/a.jpg" and " bye", and the middle
        // piece without its first character gives "/a.jpg".
        String[] pieces = draft.getContent().split("" + splitChar);
        List<UploadPictureModel> uploadTotalList = MCSelectImageHelper.getInstance().getUploadPublishTotalList();
        for (int i = 0; i < pieces.length; i++) {
            if (pieces[i].indexOf(tagImg) > -1) {
                String imgPath = pieces[i].substring(1, pieces[i].length());
                for (UploadPictureModel model : uploadTotalList) {
                    if (imgPath.equals(model.getPicPath())) {
                        // The preview is rebuilt from the upload's folder and name. The
                        // add-picture drawable is used when that fails.
                        Bitmap tBitmap = getUploadedBitmap(getPreviewBitmap(model.getFolderPath() + model.getName()));
                        if (tBitmap == null) {
                            tBitmap = BitmapFactory.decodeResource(getResources(), resource.getDrawableId("mc_forum_add_new_img"));
                        }
                        updateUIAfterUpload(imgPath, tBitmap);
                    }
                }
            } else {
                getContentEditText().getText().insert(getContentEditText().getSelectionEnd(), pieces[i]);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels every task this screen started, so no callback acts on the finished screen.
        super.onDestroy();
        if (obtainBoardListTask != null) {
            obtainBoardListTask.cancel(true);
        }
        if (obtainTypeListTask != null) {
            obtainTypeListTask.cancel(true);
        }
        if (publishTopicAsyncTask != null) {
            publishTopicAsyncTask.cancel(true);
        }
        if (updateTopicAsyncTask != null) {
            updateTopicAsyncTask.cancel(true);
        }
    }

    /**
     * Loads the boards of every category for the board list: each board of a two-column row on
     * its own, each followed by its child boards.
     */
    class ObtainBoardListTask extends AsyncTask<Void, Void, ForumModel> {

        /**
         * Filled on the background thread and copied into boardList only in onPostExecute on the
         * UI thread.
         */
        private List<BoardModel> boards = new ArrayList<BoardModel>();

        @Override
        protected ForumModel doInBackground(Void... params) {
            BoardServiceImpl boardService = new BoardServiceImpl(PublishTopicActivity.this);
            ForumModel forumModel = boardService.getForumInfo();
            List<BoardCategoryModel> categoryList = forumModel == null ? null : forumModel.getBoardCategoryList();
            for (int i = 0; categoryList != null && i < categoryList.size(); i++) {
                List<BoardModel> rows = categoryList.get(i).getBoardList();
                for (int j = 0; rows != null && j < rows.size(); j++) {
                    // A row with no inner boards stands for one board and is taken through
                    // subList(j, j + 1). Otherwise the row's inner boards are used, so a
                    // two-column row adds both.
                    List<BoardModel> rowBoards = rows.get(j).getBoards().isEmpty() ? rows.subList(j, j + 1) : rows.get(j).getBoards();
                    for (BoardModel board : rowBoards) {
                        boards.add(board);
                        if (board.getBoardChild() > 0) {
                            // One extra request per board that has children, with the children
                            // placed right after their parent.
                            boards.addAll(boardService.getBoardChildList(board.getBoardId()));
                        }
                    }
                }
            }
            return forumModel;
        }

        @Override
        protected void onPostExecute(ForumModel result) {
            // A null result leaves the list empty. An error code is shown instead of the list.
            if (result == null) {
                return;
            }
            if (!StringUtil.isEmpty(result.getErrorCode())) {
                warnMessageByStr(MCForumErrorUtil.convertErrorCode(PublishTopicActivity.this, result.getErrorCode()));
                return;
            }
            // The list is replaced as a whole and the adapter is told to redraw.
            boardList.clear();
            boardList.addAll(boards);
            boardListAdapter.setBoardList(boardList);
            boardListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads the topic types of the picked board from its topic list, as the board's screen does,
     * with the "please select" entry first.
     */
    class ObtainTypeListTask extends AsyncTask<Long, Void, TopicModel> {

        @Override
        protected TopicModel doInBackground(Long... params) {
            // Only the first returned TopicModel is read, for its type list and its
            // isOnlyTopicType.
            return postsService.getBoardTopicList(params[0], 1, 1).get(0);
        }

        @Override
        protected void onPostExecute(TopicModel result) {
            List<ClassficationTypeModel> types = result.getClassficationTypeModleList();
            // With no types, typeList stays empty, as updateView left it, and the selector stays
            // hidden.
            if (types.isEmpty()) {
                return;
            }
            ClassficationTypeModel model = new ClassficationTypeModel();
            model.setClassficationTypeId(0);
            model.setClassficationTypeName(resource.getString("mc_forum_publish_select_type_hint"));
            // The hint entry starts selected, so initTypeList sets typeId 0 and shows the hint
            // text.
            model.setSelect(true);
            typeList.add(model);
            typeList.addAll(types);
            isOnlytTopicType = result.getIsOnlyTopicType();
            initTypeList();
        }
    }

    class PublishTopicAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // The keyboard is hidden from both editors before the progress dialog appears.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
            try {
                showProgressDialog("mc_forum_warn_publish", this);
            } catch (Exception e) {
            }
            // The button stays disabled until onPostExecute re-enables it.
            publishBtn.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... params) {
            // getAid runs here on the background thread, at the moment of sending.
            return postsService.publishTopic(boardId, title, params[0], typeId, longitude,
                    latitude, locationStr, requireLocation, getAid(), isCheckedSettingModel);
        }

        @Override
        protected void onPostExecute(String result) {
            publishBtn.setEnabled(true);
            publishIng = false;
            try {
                hideProgressDialog();
            } catch (Exception e) {
            }
            // null is success: the draft goes, the board's list is refreshed and the screen
            // closes. An error code is shown and the topic kept as a draft.
            if (result == null) {
                warnMessageById("mc_forum_publish_succ");
                application.getForumCacheData().setSelectClasssificetion(true);
                deleteDraft(draftId);
                exitNoSaveEvent();
            } else if (!result.equals("")) {
                warnMessageByStr(MCForumErrorUtil.convertErrorCode(PublishTopicActivity.this, result));
                saveAsDraft(draftId, new TopicDraftModel());
            }
        }
    }

    class UpdateTopicAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // The update path does not disable the button. publishIng alone holds off repeat taps
            // until onPostExecute.
            showProgressDialog("mc_forum_warn_update", this);
        }

        @Override
        protected String doInBackground(String... params) {
            return postsService.deleteOrUpdateTopic(boardId, topicModel.getTopicId(), typeId, title,
                    params[0], 5, getAid(), updateAid);
        }

        @Override
        protected void onPostExecute(String result) {
            publishIng = false;
            hideProgressDialog();
            // null is success and closes without a draft. An error code is shown and the edits
            // stay on screen. An empty string shows nothing.
            if (result != null) {
                if (!result.equals("")) {
                    warnMessageByStr(MCForumErrorUtil.convertErrorCode(PublishTopicActivity.this, result));
                }
            } else {
                warnMessageById("mc_forum_update_succ");
                exitNoSaveEvent();
            }
        }
    }
}
