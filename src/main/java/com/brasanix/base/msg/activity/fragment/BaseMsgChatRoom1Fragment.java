/*
 * Runs a one-to-one chat screen between the logged-in user and one other user, set through the
 * setters before the views are built. Older and newer messages load into a single in-memory list
 * that the adapter also reads. A sent message is appended to that list before the network call
 * runs, and blocking is toggled the same way through a background task. Subclasses supply the
 * actual block, send and update calls. A listener registered with MessageControllerHelper pulls in
 * new messages for this chat user, and it is removed again in onDestroyView.
 */
package com.brasanix.base.msg.activity.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.fragment.BaseFragment;
import com.brasanix.base.activity.service.LoginInterceptor;
import com.brasanix.base.activity.utils.MCForumErrorUtil;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshListView;
import com.brasanix.base.msg.activity.fragment.adapter.BaseMsgChatRoom1FragmentAdapter;
import com.brasanix.forum.android.model.HeartMsgModel;
import com.brasanix.forum.android.os.service.helper.MessageControllerHelper;
import com.brasanix.forum.android.service.HeartMsgService;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.HeartMsgServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.DateUtil;
import com.brasanix.forum.android.util.MCLogUtil;
import com.brasanix.forum.android.util.MCPhoneUtil;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMsgChatRoom1Fragment extends BaseFragment implements MCConstant {
    private EditText msgEdit;
    private Button msgBtn;
    /**
     * Longer input is rejected with a warning rather than cut short; the check counts Java chars,
     * not visible glyphs.
     */
    private final int msgEditMaxLen = 200;
    private Button blackBtn;
    private Button backBtn;
    private TextView msgTitle;

    private String chatUserNickname = null;
    private long chatUserId = 0;
    private long currUserId;
    private String chatUserIcon = "";
    /**
     * 1 means the chat user is blocked and 0 means not blocked; any other value leaves the block
     * button's text untouched.
     */
    private int blackStatus = 0;
    private boolean flag = false;

    private LoadDataAsyncTask loadDataAsyncTask;
    private BlackAsyncTask blackAsyncTask;
    private SendAsyncTask sendAsyncTask;

    private BaseMsgChatRoom1FragmentAdapter adapter;
    /**
     * The adapter holds this same list instance, so the list is changed in place and never
     * replaced, and each change is followed by notifyDataSetChanged.
     */
    private List<HeartMsgModel> heartMsgList;
    
    protected UserService userService;
    protected HeartMsgService heartMsgService;

    private PullToRefreshListView chatRoomListView;

    private final int KEYBOARD_STATE_HIDE = 0;
    private final int KEYBOARD_STATE_SHOW = 1;
    private int keyboardState = KEYBOARD_STATE_HIDE;
    
    public static int queryDBStartNum = 0;
    public static int sendReceiveMessageTotalNum = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Returns the inherited view field, which initViews assigns in this class.
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        
		heartMsgService = new HeartMsgServiceImpl(activity);
		userService = new UserServiceImpl(activity);
        currUserId = userService.getLoginUserId();

        heartMsgList = new ArrayList<HeartMsgModel>();

        // The adapter gets the current chatUserIcon and chatUserId by value here; only the icon is
        // forwarded again later (in setChatUserIcon), so setChatUserId must come before this runs.
        adapter = new BaseMsgChatRoom1FragmentAdapter(activity, chatUserIcon, heartMsgList, mHandler, chatUserId,
            currUserId);

    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(mcResource.getLayoutId("mc_forum_message_base_chat_room1_fragment"), container, false);

        backBtn = (Button)view.findViewById(mcResource.getViewId("mc_forum_back_btn"));
        blackBtn = (Button)view.findViewById(mcResource.getViewId("mc_forum_black_text"));
        msgEdit = (EditText)view.findViewById(mcResource.getViewId("mc_forum_msg_chat_room_edit"));
        msgBtn = (Button)view.findViewById(mcResource.getViewId("mc_forum_msg_chat_room_btn"));

        msgTitle = (TextView)view.findViewById(mcResource.getViewId("mc_forum_msg_chat_room_title_text"));

        // Both calls read blackStatus and chatUserNickname, so those setters have to be called
        // before the views are built or the title and button start in their default state.
        updateBlackText();
        updateNicknameView();

        chatRoomListView = (PullToRefreshListView)view.findViewById(mcResource.getViewId("mc_forum_chat_room_listview"));

        chatRoomListView.setAdapter(adapter);
        chatRoomListView.removeFooterLayout();
        
        chatRoomListView.updateHeaderLabel(1, mcResource.getString("mc_forum_cache_message"));
        chatRoomListView.updateHeaderLabel(2, mcResource.getString("mc_forum_cache_message"));

        return view;
    }

    @Override
    protected void initWidgetActions() {
        backBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                BaseMsgChatRoom1Fragment.this.getActivity().finish();
            }

        });
        blackBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // A still-running block request is cancelled before a new one starts; a cancelled
                // AsyncTask does not reach onPostExecute, so only the latest toggle updates the
                // state.
                if (blackAsyncTask != null && blackAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
                    blackAsyncTask.cancel(true);
                }
                blackAsyncTask = new BlackAsyncTask();
                // The task receives the target state: 0 to unblock when currently blocked, and 1
                // otherwise.
                if (getBlackStatus() == 1) {
                    blackAsyncTask.execute(0);
                } else {
                    blackAsyncTask.execute(1);
                }
            }

        });
        chatRoomListView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                changeKeyboardState(KEYBOARD_STATE_HIDE);
                // Returning false leaves the touch unconsumed, so the list still scrolls while the
                // keyboard is hidden.
                return false;
            }

        });
        msgBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if(LoginInterceptor.doInterceptor(activity, null, null)){

                    // 0 is the field's default, so it means no chat partner was set.
                    if (chatUserId == 0) {
                        warnMessageById("mc_forum_msg_send_user_error");
                    } else {
                        String message = msgEdit.getText().toString();
                        int len = message.length();
                        // Empty input is silently ignored.
                        if (len > 0) {
                            if (len > msgEditMaxLen) {
                                warnMessageById("mc_forum_msg_chat_room_len_error");
                            } else {
                                // Optimistic send: the model (status -1) is shown at the end of
                                // the list before the server call, and sendMessage receives that
                                // same object, so any change it makes appears on the refresh in
                                // SendAsyncTask.onPostExecute.
                                HeartMsgModel heartMsgModel = createSendMessageModel(message);
                                heartMsgList.add(heartMsgModel);
                                adapter.notifyDataSetChanged();
                                chatRoomListView.setSelection(heartMsgList.size()-1);
                                sendAsyncTask = new SendAsyncTask();
                                sendAsyncTask.execute(heartMsgModel);
                            }
                        }
                    }
                
                }
            }

        });
        msgEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                msgEdit.requestFocus();
                changeKeyboardState(KEYBOARD_STATE_SHOW);
                return false;
            }
        });
        chatRoomListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            
            @Override
            public void onRefresh() {
                LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
                // Pulling the top loads older messages (state 2); pulling the bottom below loads
                // newer ones (state 1).
                loadDataAsyncTask.execute(2);
            }
        });
        chatRoomListView.setOnBottomRefreshListener(new PullToRefreshListView.OnBottomRefreshListener() {

            @Override
            public void onRefresh() {
                LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
                loadDataAsyncTask.execute(1);
            }
        });
        chatRoomListView.onRefresh();
        MessageControllerHelper.getInstance().setMessageControllerChatListener(new MessageControllerHelper.MessageControllerChatListener() {
            
            @Override
            public void showChatRoomData(final long mcuserId) {
                // The callback is posted onto mHandler before the list is touched, and it only
                // triggers a bottom refresh when the new message belongs to this chat's user.
                mHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        if(chatUserId == mcuserId) {
                            chatRoomListView.onBottomRefreshExt();
                        }
                    }
                });
            }
            
            @Override
            public long getCurrentChatUserId() {
                // Lets the helper ask which user this screen is chatting with.
                return chatUserId;
            }
        });
    }   

    private void changeKeyboardState(int kbState) {
        keyboardState = kbState;
        switch (keyboardState) {
        case KEYBOARD_STATE_SHOW:

            if (chatRoomListView != null) {
                boolean isBoday = false;
                // At-bottom test: with 20 messages, first visible position 12 and 9 children,
                // 12+9-1 = 20 equals the size, so no scroll is needed; otherwise the list jumps to
                // the last message.
                if(heartMsgList.size() == (chatRoomListView.getFirstVisiblePosition()+chatRoomListView.getChildCount()-1)){
                    isBoday = true;
                }
                if(!isBoday){
                    // Posted so that the selection runs after the current touch event has been
                    // handled.
                    mHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            chatRoomListView.setSelection(heartMsgList.size()-1);
                            
                        }
                    });
                
                }
            }
            showSoftKeyboard();
            break;
        case KEYBOARD_STATE_HIDE:
        default:
            hideSoftKeyboard();
                
            break;
        }
    }

    /**
     * Both branches apply the same layout (27dip high, 8dip right margin, right-aligned and
     * vertically centred); only the label differs by state.
     */
    private void updateBlackText() {
        if (getBlackStatus() == 1) {
            blackBtn.setText(mcResource.getString("mc_forum_cancel_black"));
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, MCPhoneUtil.getRawSize(
                activity, TypedValue.COMPLEX_UNIT_DIP, 27.0F));
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            lp.rightMargin = MCPhoneUtil.getRawSize(activity, TypedValue.COMPLEX_UNIT_DIP, 8.0F);

            blackBtn.setLayoutParams(lp);
        } else if (getBlackStatus() == 0) {
            blackBtn.setText(mcResource.getString("mc_forum_add_black"));
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, MCPhoneUtil.getRawSize(
                activity, TypedValue.COMPLEX_UNIT_DIP, 27.0F));
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            lp.rightMargin = MCPhoneUtil.getRawSize(activity, TypedValue.COMPLEX_UNIT_DIP, 8.0F);

            blackBtn.setLayoutParams(lp);
        }
    }

    private void updateNicknameView() {
        // A null nickname leaves the title as it is. Names over 10 chars make the title focusable
        // with no gravity; shorter names are centred and not focusable.
        if (getChatUserNickname() != null) {
            msgTitle.setText(getChatUserNickname());
            if (getChatUserNickname().length() > 10) {
                msgTitle.setFocusable(true);
                msgTitle.setGravity(Gravity.NO_GRAVITY);
            } else {
                msgTitle.setFocusable(false);
                msgTitle.setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * Builds the local outgoing message: msgId 0, sender 1 (the current user; the other user is
     * 2), and status -1, so the older-message load, which anchors on status 0, never uses it.
     */
    private HeartMsgModel createSendMessageModel(String content) {
        HeartMsgModel heartMsgModel = new HeartMsgModel();
        heartMsgModel.setContent(content);
        heartMsgModel.setMsgId(0);
        heartMsgModel.setSender(1);
        heartMsgModel.setTime(DateUtil.getCurrentTime());
        heartMsgModel.setStatus(-1);
        return heartMsgModel;

    }

    /**
     * Implementations return null on success or an error code on failure; onPostExecute shows
     * non-empty strings as errors, and an empty non-null string causes neither a warning nor a
     * state change.
     */
    abstract String setUserBlack(int blackStatus, long currUserId, long chatUserId);

    abstract String sendMessage(HeartMsgModel sendMessage, long chatUserId, long currUserId);   

    abstract void updateMessage(List<HeartMsgModel> mHeartMsgList);

    public String getChatUserNickname() {
        return chatUserNickname;
    }

    public void setChatUserNickname(String chatUserNickname) {
        this.chatUserNickname = chatUserNickname;
    }

    public long getChatUserId() {
        return chatUserId;
    }

    public void setChatUserId(long chatUserId) {
        this.chatUserId = chatUserId;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public int getBlackStatus() {
        return blackStatus;
    }

    public void setBlackStatus(int blackStatus) {
        this.blackStatus = blackStatus;
    }

    public String getChatUserIcon() {
        return chatUserIcon;
    }

    public void setChatUserIcon(String chatUserIcon) {
        this.chatUserIcon = chatUserIcon;
        // adapter is still null until initData runs, so an early call only stores the icon, which
        // initData then passes to the adapter.
        if(adapter!=null){ 
            adapter.setChatUserIcon(chatUserIcon);
        }
    }

    // reqState 1 loads newer messages at the bottom, 2 loads older messages at the top
    private class LoadDataAsyncTask extends AsyncTask<Integer, Void, List<HeartMsgModel>> {
        private int reqState ;

        @Override
        protected List<HeartMsgModel> doInBackground(Integer... params) {
            List<HeartMsgModel> mHeartMsgList = null;
            reqState = params[0];
            long time = 0;
            // Older load: the anchor is the time of the first (oldest) message with status 0, and
            // 10 rows are requested. If no such message exists, time stays 0 and the fallback
            // below runs instead.
            if(reqState == 2){
                if(!heartMsgList.isEmpty()){
                    for (int i = 0, size = heartMsgList.size(); i < size; i++) {
                        // Logs each message's status at error level during the scan.
                        MCLogUtil.e("heartMsgList.get(i).getStatus()", heartMsgList.get(i).getStatus()+"");
                        if(heartMsgList.get(i).getStatus() == 0){
                            time = heartMsgList.get(i).getTime();
                            break;
                        }
                    }
                    
                    if(time > 0){
                        mHeartMsgList = heartMsgService.getMessageInfoList(chatUserId, currUserId, time, 10, 1);
                        
                    }
                    
                }
                
            } else if (reqState == 1){
                if (!heartMsgList.isEmpty()) {
                    // use the time of the latest message from the other user, else of the last message
                    HeartMsgModel lastMsgModel = heartMsgList.get(heartMsgList.size()-1);
                    // Newer load anchors on the most recent message from the other user (sender
                    // 2), because the user's own messages may exist only locally.
                    if(lastMsgModel.getSender()!=2){ 
                        for (int i = heartMsgList.size()-1, size = 0; i >= size; i--) {
                            if(heartMsgList.get(i).getSender() == 2){
                                time = heartMsgList.get(i).getTime();
                                break;
                            }
                        }
                    }else {
                        time = lastMsgModel.getTime();
                    }
                    // Covers a list with no sender-2 messages at all: the last message's own time
                    // is used.
                    if(time == 0){
                        time = lastMsgModel.getTime();
                    }
                }
                if(time > 0){
                    mHeartMsgList = heartMsgService.getMessageInfoList(chatUserId, currUserId, time, 10, 2);
                    if(mHeartMsgList!=null){
                        // On any non-null fetch, the helper is notified with arguments 3 and 0 for
                        // this chat user.
                        MessageControllerHelper.getInstance().updateMsgNum(activity, 3, 0, chatUserId);
                    }
                }
            }
            
            // Reached on an empty list in either state, on an older load with no status-0 message,
            // or when the anchor time is 0. In each case it queries with time 0 and mode 1, and
            // onPostExecute still places the result by reqState.
            if(time==0){
                mHeartMsgList = heartMsgService.getMessageInfoList(chatUserId, currUserId, time, 10, 1);
                if(mHeartMsgList!=null){
                    MessageControllerHelper.getInstance().updateMsgNum(activity, 3, 0, chatUserId);
                }
            }

            return mHeartMsgList;
        }
        
        @Override
        protected void onPostExecute(List<HeartMsgModel> result) {
            // A null result ends only the top refresh indicator, whatever the request state was.
            if(result!=null){
                switch (reqState) {
                case 1:
                    boolean isBoday = false;
                    // The at-bottom position is measured before appending, so the list follows new
                    // messages only if the reader was already at the end.
                    if(heartMsgList.size() == (chatRoomListView.getFirstVisiblePosition()+chatRoomListView.getChildCount()-1)){
                        isBoday = true;
                    }
                    heartMsgList.addAll(result);
                    onMorePostExecute(heartMsgList);
                    // keep the list at the bottom if it was already there
                    if(isBoday){
                        chatRoomListView.setSelection(heartMsgList.size()-1);
                    }
                    
                    break;
                case 2:
                    // Prepends the older messages: the list is rebuilt as result followed by the
                    // existing items, then copied back into the same heartMsgList instance the
                    // adapter holds.
                    List<HeartMsgModel> list = new ArrayList<HeartMsgModel>();
                    list.addAll(result);
                    list.addAll(heartMsgList);
                    heartMsgList.clear();
                    heartMsgList.addAll(list);
                    list.clear();
                    onRefreshPostExecute(heartMsgList);
                    int currentPostion = 0;
                    if(result!=null && !result.isEmpty()){
                        currentPostion = result.size();
                    }
                    // Selects position result.size(); for example, after 10 older messages arrive
                    // it selects 10, so the view stays near where the reader was instead of
                    // jumping to the top.
                    chatRoomListView.setSelection(currentPostion);
                    break;
                default:
                    break;
                }
                
                // Safe to clear because the list's items were already copied into heartMsgList.
                result.clear();
            } else {
                chatRoomListView.onRefreshComplete();
            }
        }
    }

    private class BlackAsyncTask extends AsyncTask<Integer, Void, String> {

        private int blackStatus;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Integer... params) {
            blackStatus = params[0];

            return setUserBlack(blackStatus, currUserId, chatUserId);
        }

        @Override
        protected void onPostExecute(String result) {
            if (!StringUtil.isEmpty(result)) {
                warnMessageByStr(MCForumErrorUtil.convertErrorCode(activity, result));
            } else if (result == null) {
                // The toggle is based on the fragment's current blackStatus, not on the value this
                // task sent.
                if (getBlackStatus() == 0) {
                    warnMessageById("mc_forum_black_user_succ");
                    setBlackStatus(1);
                    // The helper is told the new block state so that other screens can reflect it.
                    MessageControllerHelper.getInstance().changeBlackStatus(chatUserId, 1);
                } else if (getBlackStatus() == 1) {
                    warnMessageById("mc_forum_un_black_user_succ");
                    setBlackStatus(0);
                    MessageControllerHelper.getInstance().changeBlackStatus(chatUserId, 0);
                }
                updateBlackText();
            }

        }

    }

    private void onRefreshPostExecute(List<HeartMsgModel> result) {
        chatRoomListView.onRefreshComplete();
        if (result != null && !result.isEmpty()) {

            adapter.notifyDataSetChanged();
        }
    }

    private void onMorePostExecute(List<HeartMsgModel> result) {
        // Always ends the bottom indicator; the adapter is refreshed only when the list is
        // non-empty.
        chatRoomListView.onBottomRefreshComplete(3);
        if (result != null && !result.isEmpty()) {

            adapter.notifyDataSetChanged();

        }
    }
    
    private class SendAsyncTask extends AsyncTask<HeartMsgModel, Void, String> {
        HeartMsgModel sendMessModel;
        
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the send starts, so the input box is cleared even if
            // the send later fails.
            msgEdit.setText("");
        }

        @Override
        protected String doInBackground(HeartMsgModel... params) {
            sendMessModel = params[0];
            return sendMessage(sendMessModel, chatUserId, currUserId);
        }
        
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The returned string is ignored; the view is refreshed so that any change sendMessage
            // made to the model shows.
            adapter.notifyDataSetChanged();
        }
        
    }

    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling keeps the pending tasks' onPostExecute from touching views after the fragment
        // is destroyed.
        if (loadDataAsyncTask != null) {
            loadDataAsyncTask.cancel(true);
        }

        if (sendAsyncTask != null) {
            sendAsyncTask.cancel(true);
        }
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the listener so the helper stops calling into this fragment's views once they are
        // gone.
        MessageControllerHelper.getInstance().setMessageControllerChatListener(null);
    }
}
