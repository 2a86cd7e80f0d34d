/*
 * Handles incoming group messages from the chat SDK, decrypting each payload to JSON and ignoring
 * read receipts. A group_exit notice only updates the existing conversation's avatar, time and
 * names and fires refresh events, without storing a message. Every other type refreshes history
 * and is saved to the per-session table, with a system flag for group notices. It is also queued
 * while KeepLiveService.isSyncDate is set and announced as a group message event. The
 * member-count, self-kick and deletion callbacks do nothing.
 */
package com.elbefen.imstarrtc.listener;

import android.util.Log;

import com.elbefen.imstarrtc.MLOC;
import com.elbefen.imstarrtc.bean.HistoryBean;
import com.elbefen.imstarrtc.bean.MessageBean;
import com.elbefen.imstarrtc.database.CoreDB;
import com.elbefen.imstarrtc.helper.DES3;
import com.elbefen.imstarrtc.service.KeepLiveService;
import com.elbefen.imstarrtc.utils.AEvent;
import com.starrtc.starrtcsdk.apiInterface.IXHGroupManagerListener;
import com.starrtc.starrtcsdk.core.im.message.XHIMMessage;

import org.json.JSONObject;

public class XHGroupManagerListener implements IXHGroupManagerListener {

    @Override
    public void onReceivedMessage(XHIMMessage message) {
        DES3 des3 = new DES3();
        JSONObject msgJSON = new JSONObject();
        try {
            // An undecodable payload is dropped with no store and no event.
            msgJSON = new JSONObject(des3.decode(message.contentData));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Receipts arriving through the group channel are discarded here, unlike the chat
        // listener, which records them.
        if(msgJSON.optString("type").equals("isRead")){
            return;
        }
        if (msgJSON.optString("type").equals("group_exit")) {
            // 更新历史记录
            HistoryBean historyBean = new HistoryBean();
            historyBean.setSessionID(msgJSON.optString("session_id"));
            historyBean.setGroup_avatar(msgJSON.optString("group_avatar"));
            historyBean.setGroupName(msgJSON.optString("name"));
            historyBean.setName(msgJSON.optString("nick_name"));
            historyBean.setGroupInfo(msgJSON.optString("group_info"));
            // On exit only the string last time and the names are set; no message row is written
            // and no unread count changes.
            historyBean.setLastTime(message.time/1000+"");
            MLOC.updateHistory(historyBean);
            CoreDB.updateHistoryAvatar(historyBean);
            CoreDB.updateHistoryTime(historyBean);
            CoreDB.updateHistoryName(historyBean);

            // Three refresh events let the settings, chat and list screens reload after the exit.
            AEvent.notifyListener("AEVENT_REFRESH_SETTING_VIEW",true, message);
            AEvent.notifyListener("AEVENT_UPDATE_C2CACTIVITY",true, message);
            AEvent.notifyListener("AEVENT_UPDATE_MSG_LIST",true, message);
        }else{
            // Writes the chat listener's shared static last-message text.
            XHChatManagerListener.msgStr = msgJSON.toString();

            // 更新历史记录
            HistoryBean historyBean = new HistoryBean();
            historyBean.setType("group");
            historyBean.setGroupInfo(msgJSON.optString("group_info"));
            historyBean.setGroup_avatar(msgJSON.optString("group_avatar"));
            historyBean.setGroupName(msgJSON.optString("name"));
            historyBean.setName(msgJSON.optString("nick_name"));
            historyBean.setSessionID(msgJSON.optString("session_id"));
            historyBean.setConversation_id(msgJSON.optString("conversation_id"));
            historyBean.setGroupId(msgJSON.optString("session_id"));
            historyBean.setLastTimeLong(message.time / 1000);
            historyBean.setLastMsg(message.contentData);
            boolean isNewMSG = true;
            // 如果正在收消息同步消息，则不显示新消息数量，否则显示新消息
            if (KeepLiveService.isSyncDate) {
                isNewMSG = false;
                MLOC.addHistory(historyBean, true);
            } else {

                // If the msg_id is already in allMsgTable_<session_id>, history is not added here,
                // but updateHistory and saveMessage below still run.
                boolean existenceMsgId = CoreDB.isExistenceMsgId(msgJSON.optString("msg_id"), "allMsgTable_" + msgJSON.optString("session_id"));
                if (!existenceMsgId) {
                    // Group notices add history with no unread count; other types count as one
                    // unread.
                    if(msgJSON.optString("type").equals("isRead") || msgJSON.optString("type").equals("group_invitation") || msgJSON.optString("type").equals("group_kickout") || msgJSON.optString("type").equals("group_nameChange") || msgJSON.optString("type").equals("group_exit")){
                        MLOC.addHistory(historyBean, true);
                    }else{
                        historyBean.setNewMsgCount(1);
                        Log.e("uni交互:", "XHGroupManagerListener中新消息 setNewMsgCount(1):msgID为:" + msgJSON.optString("msg_id"));
                        MLOC.addHistory(historyBean, false);
                    }
                }

            }
            // Runs for every non-exit message, including duplicates and messages during sync.
            MLOC.updateHistory(historyBean);
            CoreDB.updateHistoryAvatar(historyBean);
            CoreDB.createMsgTable(msgJSON.optString("session_id"));
            // 写入本地
            int isSystemInt = 0;
            // Notices are stored with system flag 1 and also refresh the settings and chat
            // screens; ordinary messages use 0.
            if (msgJSON.optString("type").equals("isRead") || msgJSON.optString("type").equals("group_invitation") || msgJSON.optString("type").equals("group_kickout") || msgJSON.optString("type").equals("group_nameChange") || msgJSON.optString("type").equals("group_exit")) {
                isSystemInt = 1;
                AEvent.notifyListener("AEVENT_REFRESH_SETTING_VIEW",true, message);
                AEvent.notifyListener("AEVENT_UPDATE_C2CACTIVITY",true, message);
            } else {
                isSystemInt = 0;
            }

            // Unlike the chat listener, this passes the sender's avatar and user_name into
            // saveMessage.
            MessageBean messageBean = MLOC.saveMessage(isNewMSG, msgJSON.optString("msg_id"), msgJSON.optString("session_id"), msgJSON.optString("conversation_id"), message.time / 1000, message.contentData, message.fromId, isSystemInt, msgJSON.optString("type"), "", msgJSON.optString("avatar"), "", msgJSON.optString("user_name"), "");
            // 如果正在收消息同步消息，保存消息至临时列表
            if (KeepLiveService.isSyncDate) {
                MLOC.tempMessageContentBeanList.add(messageBean);
                MLOC.tempMessageHistoryBeanList.add(historyBean);
            }
            // Fires for every stored group message, whether a notice or not.
            AEvent.notifyListener("AEVENT_GROUP_REV_MSG",true, message);

        }
    }

    /**
     * Member count changes are ignored.
     */
    @Override
    public void onMembersUpdeted(String groupId, int memberCount) {

    }

    /**
     * Being kicked from a group triggers no local cleanup.
     */
    @Override
    public void onSelfKicked(String groupId) {

    }

    /**
     * Group deletion is likewise ignored.
     */
    @Override
    public void onGroupDeleted(String groupId) {

    }
}
