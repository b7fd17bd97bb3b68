/*
 * Chat-room fragment that hands blacklist and send requests straight to heartMsgService and
 * returns that service's string result unchanged. It calls HeartMsgOSService.setHBTime with true
 * once initData runs and with false when the fragment is destroyed, so that flag is on only
 * between those two calls.
 */
package com.brasanix.base.msg.activity.fragment;

import com.brasanix.forum.android.model.HeartMsgModel;
import com.brasanix.forum.android.os.service.HeartMsgOSService;

import java.util.List;

public class MsgChatRoom1FragmentVer extends BaseMsgChatRoom1Fragment {
    
    protected void initData() {
        super.initData();
        HeartMsgOSService.setHBTime(true);
    }

    String setUserBlack(int isBlack, long friendId, long boardId) {
		return heartMsgService.setUserBlack(isBlack, friendId,boardId);
	}
    
    String sendMessage(HeartMsgModel sendMessModel, long chatUserId, long pkgId) {
        return heartMsgService.sendMessage(sendMessModel, chatUserId, pkgId);
    }
    
    void updateMessage(List<HeartMsgModel> messageNetList) {
    }
    
    public void onDestroy() {
        super.onDestroy();
        HeartMsgOSService.setHBTime(false);
    }
}
