/*
 * Handles incoming one-to-one and system messages from the chat SDK. Each chat payload is
 * decrypted into JSON. Read receipts update reader records and stop there. Any other message
 * becomes a conversation-list entry, a row in a per-session message table and an event for UI
 * listeners. While KeepLiveService.isSyncDate is set, messages are stored without raising the
 * unread count and are also queued in MLOC's temporary lists. The static msgStr is shared with the
 * group listener, which writes it too.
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
import com.starrtc.starrtcsdk.apiInterface.IXHChatManagerListener;
import com.starrtc.starrtcsdk.core.im.message.XHIMMessage;

import org.json.JSONObject;

public class XHChatManagerListener implements IXHChatManagerListener {
    /**
     * Holds the last decrypted non-receipt message as JSON text; it is static, so a later message
     * handled by either listener overwrites it.
     */
    public static String msgStr = "";

    @Override
    public void onReceivedMessage(XHIMMessage message) {
        DES3 des3 = new DES3();
        JSONObject msgJSON = new JSONObject();
        try {
            // A payload that fails to decrypt or parse drops the message entirely: nothing is
            // stored and no event fires.
            msgJSON = new JSONObject(des3.decode(message.contentData));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if(msgJSON.optString("type").equals("isRead")){
            try {
                String session_id = msgJSON.optString("session_id");
                String content = msgJSON.optString("content");
                // Content holds one message id or a comma-separated list; for example, "a1,b2"
                // marks both a1 and b2 as read by the sender.
                if(content.indexOf(",")!=-1){
                    String[] contentArr= content.split(",");
                    for(int i =0;i<contentArr.length;i++){
                        CoreDB.updateReader(session_id,contentArr[i],message.fromId);
                    }
                }else{
                    CoreDB.updateReader(session_id,content,message.fromId);
                }

                // Only the session id and time are set, so this entry just moves the
                // conversation's last time to the receipt's createtime.
                HistoryBean historyBean = new HistoryBean();
                historyBean.setSessionID(msgJSON.optString("session_id"));
                historyBean.setLastTime(msgJSON.optString("createtime"));
                CoreDB.updateHistoryTime(historyBean);
            }catch (Exception e){
                e.printStackTrace();
            }

            // Fires even if the database updates above threw, since their exceptions are only
            // printed.
            AEvent.notifyListener("AEVENT_UPDATE_ISREAD",true, message);
            return ;
        }
        msgStr = msgJSON.toString();
        boolean isNewMSG = true;
        HistoryBean historyBean = new HistoryBean();
        historyBean.setType("group");
        String profileId = "";
        String userName = "";
        historyBean.setGroupInfo(msgJSON.optString("group_info"));
        // A non-empty real_session_id becomes the session key, with nick_name and group_avatar.
        // Otherwise session_id, name and avatar are used. Only this branch sets the string last
        // time.
        if(!msgJSON.optString("real_session_id").isEmpty()){
            profileId = msgJSON.optString("real_session_id");
            userName = msgJSON.optString("nick_name");
            historyBean.setGroup_avatar(msgJSON.optString("group_avatar"));
            historyBean.setGroupName(userName);
            historyBean.setGroupId(profileId);
            historyBean.setSessionID(profileId);
            // Integer division by 1000 drops the remainder; for example, 12345 becomes 12.
            historyBean.setLastTime(message.time/1000+"");
            historyBean.setLastTimeLong(message.time / 1000);
            historyBean.setConversation_id(msgJSON.optString("real_session_id"));
        }else{
            profileId = msgJSON.optString("session_id");
            userName = msgJSON.optString("name");
            historyBean.setGroup_avatar(msgJSON.optString("avatar"));
            historyBean.setGroupName(userName);
            historyBean.setGroupId(profileId);
            historyBean.setSessionID(profileId);
            historyBean.setLastTimeLong(message.time / 1000);
            historyBean.setConversation_id(msgJSON.optString("conversation_id"));
        }
        // The last message stored is the still-encrypted contentData, not the decoded JSON.
        historyBean.setLastMsg(message.contentData);

        // 如果正在收消息同步消息，则不显示新消息数量，否则显示新消息
        if (KeepLiveService.isSyncDate) {
            isNewMSG = false;
            MLOC.addHistory(historyBean, true);
        } else {
            // Checks for a duplicate in allMsgTable_<session_id>. If the msg_id is already stored,
            // the history step is skipped, but the message is still saved below.
            boolean existenceMsgId = CoreDB.isExistenceMsgId(msgJSON.optString("msg_id"), "allMsgTable_" + msgJSON.optString("session_id"));
            if (!existenceMsgId) {
                // Group notice types add history with the flag true and no count; any other type
                // counts as one unread.
                if(msgJSON.optString("type").equals("isRead") || msgJSON.optString("type").equals("group_invitation") || msgJSON.optString("type").equals("group_kickout") || msgJSON.optString("type").equals("group_nameChange") || msgJSON.optString("type").equals("group_exit")){
                    MLOC.addHistory(historyBean, true);
                }else{
                    historyBean.setNewMsgCount(1);
                    Log.e("uni交互:", "XHChatManagerListener中新消息 setNewMsgCount(1):msgID为:" + msgJSON.optString("msg_id"));
                    MLOC.addHistory(historyBean, false);
                }
            }
        }
        CoreDB.updateHistoryAvatar(historyBean);
        // The table is always keyed by session_id, even when profileId came from real_session_id.
        CoreDB.createMsgTable(msgJSON.optString("session_id"));
        // 写入本地
        MessageBean messageBean = MLOC.saveMessage(isNewMSG, msgJSON.optString("msg_id"), profileId, msgJSON.optString("conversation_id"), message.time / 1000, message.contentData, message.fromId, 0, msgJSON.optString("type"), "", "", "", "", "");
        // During sync the saved message and its history entry are also queued in MLOC's temporary
        // lists.
        if (KeepLiveService.isSyncDate) {
            MLOC.tempMessageContentBeanList.add(messageBean);
            MLOC.tempMessageHistoryBeanList.add(historyBean);
        }
        AEvent.notifyListener("AEVENT_C2C_REV_MSG",true, message);
    }

    /**
     * System messages skip decryption. fromId serves as session, conversation and sender. Each one
     * counts as one unread, with no duplicate check and no sync handling.
     */
    @Override
    public void onReceivedSystemMessage(XHIMMessage mXHDirectMessage) {
        // 同步最新消息
        HistoryBean historyBean = new HistoryBean();
        historyBean.setType("group");
        historyBean.setLastTimeLong(mXHDirectMessage.time / 1000);
        historyBean.setLastMsg(mXHDirectMessage.contentData);
        historyBean.setSessionID(mXHDirectMessage.fromId);
        historyBean.setNewMsgCount(1);
        MLOC.addHistory(historyBean, false);
        // The message is saved with an empty msg id, and the SDK type number is turned into text.
        CoreDB.createMsgTable(mXHDirectMessage.fromId);
        // 写入本地
        MLOC.saveMessage(true, "",mXHDirectMessage.fromId,mXHDirectMessage.fromId, mXHDirectMessage.time / 1000, mXHDirectMessage.contentData, mXHDirectMessage.fromId, 0, mXHDirectMessage.type + "", "", "", "", "", "");
        AEvent.notifyListener("AEVENT_REV_SYSTEM_MSG",true, mXHDirectMessage);
    }
}
