/*
 * Keeps the messaging client ready in the background and pulls down group messages the device
 * missed. Each start command makes sure the app context is set up. If the client is offline, it
 * also creates and saves a user id when none exists, starts a sync thread, registers event
 * listeners and initializes the SDK. The sync thread asks the server for the user's groups and
 * builds per-conversation time cursors from the local database. It then queries and stores
 * messages round by round until a round returns nothing, a server error occurs, or 50 rounds have
 * been stored. The static isSyncDate flag is raised for the whole sync, and the thread finally
 * writes out MLOC's temporary message and history lists and clears them.
 */
package com.elbefen.imstarrtc.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import com.elbefen.imstarrtc.MLOC;
import com.elbefen.imstarrtc.bean.HistoryBean;
import com.elbefen.imstarrtc.bean.MessageBean;
import com.elbefen.imstarrtc.database.CoreDB;
import com.elbefen.imstarrtc.helper.AppFileSystem;
import com.elbefen.imstarrtc.helper.NetInterfaceLayer;
import com.elbefen.imstarrtc.helper.NumAddSubMulDiv;
import com.elbefen.imstarrtc.utils.AEvent;
import com.elbefen.imstarrtc.utils.IEventListener;
import com.starrtc.starrtcsdk.api.XHClient;
import com.starrtc.starrtcsdk.apiInterface.IXHResultCallback;

import java.security.SecureRandom;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class KeepLiveService extends Service implements IEventListener {
    /**
     * The Handler is created without an explicit looper, so it runs on the thread that constructed
     * the service; a message whose what is 11 re-runs the SDK initialization there, and every
     * other message goes to the default handling.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 11) {
                MLOC.initStarrtc();
            }
            super.handleMessage(msg);
        }
    };
    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the same nine events that addListener registers, so the destroyed instance
        // gets no further dispatches.
        removeListener();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start request, not just the first, so a repeated start while offline
        // starts another sync thread and registers the listeners again.
        initSDK();
        // Returns the base Service's default restart mode for this start.
        return super.onStartCommand(intent, flags, startId);
    }

    private void initSDK() {
        initFree();
    }

    private void initFree() {
        // MLOC.init is only called when the shared context is missing, so a restart of the service
        // in a process that already initialized MLOC keeps its existing state.
        if (MLOC.appContext == null){
            MLOC.init(this);
        }
        // All setup below is skipped when the SDK already reports the client online; in that case
        // no sync runs and no listeners are added by this call.
        isLoginStarrtc = XHClient.getInstance().getIsOnline();
        Log.e("uni交互:","isLogin" + isLoginStarrtc);
        if (!isLoginStarrtc) {
            // A fresh id is only made when the stored one is the empty string; an existing id is
            // kept, and so are the cache paths already in use.
            if (MLOC.userId.equals("")){
                int max = 999999;//最大值
                int min = 100000;//最小值
                Random random = new SecureRandom();
                // nextInt(900000) yields 0 to 899999, so adding min gives 100000 to 999999, always
                // six digits; for example 23456 becomes user id 123456.
                int result = random.nextInt(max - min + 1);
                MLOC.userId=min+result+"";
                MLOC.saveUserId(MLOC.userId);
                AppFileSystem.createFileDir(MLOC.appContext);
                // The cache folders are suffixed with the id, so user 123456 gets
                // "/video/videocache123456/", "/img/imgcache123456/" and
                // "/voice/voicecache123456/".
                AppFileSystem.videoCache = "/video/videocache" + MLOC.userId+ "/";
                AppFileSystem.imgCache = "/img/imgcache" + MLOC.userId+ "/";
                AppFileSystem.voiceCache = "/voice/voicecache" + MLOC.userId+ "/";
            }
            // Order matters here: the sync thread is started before the listeners are registered
            // and before the SDK is initialized.
            getOnlineMsgData();
            addListener();
            MLOC.initStarrtc();
        }
    }
    /**
     * Start time of the current sync, reset by getOnlineMsgData and used only for the
     * total-duration log when the sync ends.
     */
    long syncStartTime=System.currentTimeMillis();
    public void getOnlineMsgData() {
        syncStartTime = System.currentTimeMillis();
        new Thread(new Runnable() {
            @Override
            public void run() {
                //同步开始
                isSyncDate=true;
                // The message-list event is sent once when the sync starts and again on each way
                // it ends, with isSyncDate already set accordingly each time.
                AEvent.notifyListener("AEVENT_UPDATE_MSG_LIST", true,null);
                Log.e("KeepLiveService获取数据 ","同步状态 isSyncDate="+isSyncDate+" 时间："+System.currentTimeMillis());
                // The group-id reply is JSON whose data field is decoded with des3 into an array
                // of conversation id strings; anything other than code 200 ends the sync through
                // the outer else.
                String dataString=NetInterfaceLayer.http_getUserGroupId(MLOC.userId);
                try {
                    JSONObject dataJO=new JSONObject(dataString);
                    //code=200
                    if (dataJO.optInt("code")==200){
                        String base64Data=dataJO.optString("data");
                        //解密
                        String data1 = NetInterfaceLayer.des3.decode(base64Data);
                        JSONArray jsonArray = new JSONArray(data1);
                        JSONArray dataJA = new JSONArray();
                        Log.e("KeepLiveService获取数据 ","该用户所加的群:"+jsonArray);
                        // Counts the rounds; only rounds 1 to 50 have their results stored, and
                        // the 51st round's query result is discarded and ends the sync.
                        int dacishu = 0;
                        // Reads the static flag, so the loop stops once any path in this thread
                        // sets it to false: a non-200 reply clears it and the loop exits after
                        // logging that round.
                        while (KeepLiveService.isSyncDate){
                            dacishu=dacishu+1;
                            //大循环查询消息每次100条记录
                            long start = System.currentTimeMillis();
                            //CreatetimeJA {"conversation_id":"1119", "createtime":"22645678869"}
                            JSONArray CreatetimeJA = CoreDB.getCreateTimeById();
                            Log.e("KeepLiveService获取数据 ","该用户本地存在的群:"+CreatetimeJA);
                            // The cursors are rebuilt from the database on every round, so
                            // whatever the previous round saved is reflected in the next query.
                            JSONArray CreatetimeJA1 = new JSONArray();
                            // One cursor is built per server group id. A local match supplies its
                            // stored createtime, and a group with no local row, or an empty local
                            // table, starts from 0. Example: server ["1119","2000"] with local
                            // [{1119, 22645678869}] gives {1119, createtime 22645678869} and
                            // {2000, createtime 0}. Local conversations the server no longer lists
                            // are not queried.
                            for (int j0 = 0; j0 < jsonArray.length(); j0++) {
                                String sql_conversation_id = jsonArray.optString(j0);
                                if (CreatetimeJA.length() != 0) {
                                    for (int j = 0; j < CreatetimeJA.length(); j++) {
                                        JSONObject jsonObject1 = new JSONObject();
                                        String SQLsql_conversation_id = CreatetimeJA.optJSONObject(j).optString("conversation_id");
                                        String SQLcreatetime = CreatetimeJA.optJSONObject(j).optString("createtime");
                                        if (SQLsql_conversation_id.equals(sql_conversation_id)) {
                                            //找到
                                            jsonObject1.put("conversation_id", sql_conversation_id);
                                            jsonObject1.put("user_id", MLOC.userId);
                                            jsonObject1.put("createtime", SQLcreatetime);
                                            CreatetimeJA1.put(jsonObject1);
                                            break;
                                        } else {
                                            // The not-found cursor is only added after the last
                                            // local row has been compared, because a match breaks
                                            // out of the loop before reaching that index.
                                            if (j == CreatetimeJA.length() - 1) {
                                                //没找到
                                                jsonObject1.put("conversation_id", sql_conversation_id);
                                                jsonObject1.put("user_id", MLOC.userId);
                                                jsonObject1.put("createtime", 0);
                                                CreatetimeJA1.put(jsonObject1);
                                            }
                                        }

                                    }
                                } else {
                                    JSONObject jsonObject1 = new JSONObject();
                                    jsonObject1.put("conversation_id", sql_conversation_id);
                                    jsonObject1.put("user_id", MLOC.userId);
                                    jsonObject1.put("createtime", 0);
                                    CreatetimeJA1.put(jsonObject1);
                                }

                            }
                            Log.e("KeepLiveService获取数据 ","查询消息的传值:"+CreatetimeJA1);
                            // The reply's data is des3-decoded into an array of {conversation_id,
                            // msg:[...]} entries; each message object is handled on its own below.
                            String urlresult = NetInterfaceLayer.http_query_msg(CreatetimeJA1);
                            JSONObject jsonObject = new JSONObject(urlresult);
                            int code = jsonObject.optInt("code");
                            if (code == 200) {
                                String base64data1 = jsonObject.optString("data");
                                String data2 = NetInterfaceLayer.des3.decode(base64data1);
                                JSONArray data2JA = new JSONArray(data2);
                                Log.e("KeepLiveService获取数据 ","返回的数据data2JA" + data2JA);
                                // An empty array means the server has nothing newer than the
                                // cursors, so the sync finishes through the else branch.
                                if (data2JA.length() != 0 && dacishu<=50) {
                                    //有数据，逐条处理并保存至本地
                                    for (int i = 0; i < data2JA.length(); i++) {
                                        JSONObject dataJo = data2JA.optJSONObject(i);
                                        String conversation_id1 = dataJo.optString("conversation_id");
                                        JSONArray msgA = dataJo.optJSONArray("msg");
                                        JSONObject dataJo1 = new JSONObject();
                                        for (int i1 = 0; i1 < msgA.length(); i1++) {
                                            JSONObject dataJo2 = msgA.optJSONObject(i1);
                                            String msgc = dataJo2.toString();
                                            //加密消息体
                                            String msg1 = NetInterfaceLayer.des3.encode(msgc);
                                            String sessionID = dataJo2.optString("session_id");
                                            // Read receipts, kick-outs and exits for a session
                                            // with no local record create a group history entry
                                            // instead of a message row. The name comes from
                                            // nick_name, or from name when nick_name is empty.
                                            // When group_info is empty the avatar field is used,
                                            // otherwise group_avatar.
                                            if (!CoreDB.isExistenceC2C(dataJo2.optString("session_id"))
                                                    && ((dataJo2.optString("type").equals("isRead")) || (dataJo2.optString("type").equals("group_kickout"))|| (dataJo2.optString("type").equals("group_exit")))) {
                                                HistoryBean historyBean = new HistoryBean();
                                                historyBean.setType("group");
                                                historyBean.setGroupInfo(dataJo2.optString("group_info"));
                                                if ((dataJo2.optString("nick_name")).isEmpty()){
                                                    historyBean.setGroupName(dataJo2.optString("name"));
                                                } else {
                                                    historyBean.setGroupName(dataJo2.optString("nick_name"));
                                                }if ((dataJo2.optString("group_info")).isEmpty()){
                                                    historyBean.setGroup_avatar(dataJo2.optString("avatar"));
                                                } else {
                                                    historyBean.setGroup_avatar(dataJo2.optString("group_avatar"));
                                                }
                                                historyBean.setSessionID(dataJo2.optString("session_id"));
                                                historyBean.setGroupId(dataJo2.optString("session_id"));
                                                // For a kick-out the conversation id is taken from
                                                // session_id; all other types use the message's
                                                // conversation_id.
                                                if (dataJo2.optString("type").equals("group_kickout")){
                                                    historyBean.setConversation_id(dataJo2.optString("session_id"));
                                                } else {
                                                    historyBean.setConversation_id(dataJo2.optString("conversation_id"));
                                                }
                                                historyBean.setLastTimeLong(dataJo2.optLong("createtime"));
                                                String lastmsg = dataJo2.toString();
                                                String lastmsg1 = NetInterfaceLayer.des3.encode(lastmsg);
                                                historyBean.setLastMsg(lastmsg1);
                                                if ((!dataJo2.optString("type").equals("isRead"))&&(!dataJo2.optString("type").equals("group_invitation"))&&(!dataJo2.optString("type").equals("group_kickout"))&&(!dataJo2.optString("type").equals("group_nameChange"))&&(!dataJo2.optString("type").equals("group_exit"))) {
                                                    historyBean.setNewMsgCount(1);
                                                }
                                                MLOC.addHistory(historyBean,false);
                                                //修改最后一次聊天内容
                                                MLOC.updateHistory(historyBean);
                                                CoreDB.updateHistoryAvatar(historyBean);
                                            } else if ((dataJo2.optString("type").equals("isRead"))) {
                                                //修改该信息已读未读状态
                                                String sessionID1 = dataJo2.optString("session_id");
                                                // content holds one reader or a comma-separated
                                                // list; "a,b" gives two updateReader calls for this
                                                // session and msg_uid, while text without a comma is
                                                // passed through whole.
                                                String content = dataJo2.optString("content");
                                                String msg_uid = dataJo2.optString("msg_uid");
                                                if (content.indexOf(",") != -1) {
                                                    String[] split = content.split(",");
                                                    for (int i2 = 0; i2 < split.length; i2++) {
                                                        //没有已读未读，修改消息记录为已读
                                                        CoreDB.updateReader(sessionID1, split[i2], msg_uid);
                                                    }
                                                } else {
                                                    CoreDB.updateReader(sessionID1, content, msg_uid);
                                                }
                                                // After the read flags change, only the history
                                                // entry's time is moved to this message's
                                                // createtime.
                                                HistoryBean historyBean = new HistoryBean();
                                                historyBean.setSessionID(dataJo2.optString("session_id"));
                                                historyBean.setLastTime(dataJo2.optString("createtime"));
                                                CoreDB.updateHistoryTime(historyBean);
                                            } else if ((dataJo2.optString("type").equals("group_kickout"))&& !dataJo2.optString("real_session_id").isEmpty()) {
                                                // For a kick-out that carries real_session_id, the
                                                // history entry keyed by msg_uid gets its time
                                                // updated. A kick-out without real_session_id falls
                                                // through to the general branch and is stored as a
                                                // read message.
                                                HistoryBean historyBean = new HistoryBean();
                                                historyBean.setSessionID(dataJo2.optString("msg_uid"));
                                                historyBean.setLastTime(dataJo2.optString("createtime"));
                                                CoreDB.updateHistoryTime(historyBean);
                                            }else if ((dataJo2.optString("type").equals("group_exit"))) {
                                                // A group exit for a known session refreshes that
                                                // entry's avatar, group info and time through both
                                                // MLOC and CoreDB, without storing a message row.
                                                HistoryBean historyBean = new HistoryBean();
                                                historyBean.setSessionID(dataJo2.optString("session_id"));
                                                historyBean.setGroup_avatar(dataJo2.optString("group_avatar"));
                                                historyBean.setGroupInfo(dataJo2.optString("group_info"));
                                                historyBean.setLastTime(dataJo2.optString("createtime"));
                                                MLOC.updateHistory(historyBean);
                                                CoreDB.updateHistoryAvatar(historyBean);
                                                CoreDB.updateHistoryTime(historyBean);
                                            } else {
                                                // Every other message builds the same group history
                                                // entry as the first branch and is also saved as a
                                                // message row in its session's table.
                                                HistoryBean historyBean = new HistoryBean();
                                                historyBean.setType("group");
                                                historyBean.setGroupInfo(dataJo2.optString("group_info"));
                                                if ((dataJo2.optString("nick_name")).isEmpty()){
                                                    historyBean.setGroupName(dataJo2.optString("name"));
                                                } else {
                                                    historyBean.setGroupName(dataJo2.optString("nick_name"));
                                                }if ((dataJo2.optString("group_info")).isEmpty()){
                                                    historyBean.setGroup_avatar(dataJo2.optString("avatar"));
                                                } else {
                                                    historyBean.setGroup_avatar(dataJo2.optString("group_avatar"));
                                                }
                                                historyBean.setSessionID(dataJo2.optString("session_id"));
                                                historyBean.setGroupId(dataJo2.optString("session_id"));
                                                if (dataJo2.optString("type").equals("group_kickout")){
                                                    historyBean.setConversation_id(dataJo2.optString("session_id"));
                                                } else {
                                                    historyBean.setConversation_id(dataJo2.optString("conversation_id"));
                                                }
                                                historyBean.setLastTimeLong(dataJo2.optLong("createtime"));
                                                String lastmsg = dataJo2.toString();
                                                String lastmsg1 = NetInterfaceLayer.des3.encode(lastmsg);
                                                historyBean.setLastMsg(lastmsg1);
                                                // Without braces, only setNewMsgCount depends on
                                                // these checks. A msg_id already in
                                                // allMsgTable_<session_id> therefore does not raise
                                                // the unread count again, but the history updates
                                                // below still run for it.
                                                if (!CoreDB.isExistenceMsgId(dataJo2.optString("msg_id"), "allMsgTable_" + dataJo2.optString("session_id")))
                                                    if ((!dataJo2.optString("type").equals("isRead"))&&(!dataJo2.optString("type").equals("group_invitation"))&&(!dataJo2.optString("type").equals("group_kickout"))&&(!dataJo2.optString("type").equals("group_nameChange"))&&(!dataJo2.optString("type").equals("group_exit"))) {
                                                        historyBean.setNewMsgCount(1);
                                                    }
                                                MLOC.addHistory(historyBean,false);
                                                //修改最后一次聊天内容
                                                MLOC.updateHistory(historyBean);
                                                CoreDB.updateHistoryAvatar(historyBean);

                                                //不存在创建消息表
                                                CoreDB.createMsgTable(sessionID);
                                                // Control messages (read receipts, invitations,
                                                // kick-outs, name changes, exits) are stored as
                                                // already read (1); ordinary messages are stored
                                                // unread (0).
                                                int isReaded=0;
                                                if ((dataJo2.optString("type").equals("isRead"))||(dataJo2.optString("type").equals("group_invitation"))||(dataJo2.optString("type").equals("group_kickout"))||(dataJo2.optString("type").equals("group_nameChange"))||(dataJo2.optString("type").equals("group_exit"))) {
                                                    isReaded =1;
                                                }
                                                // The arguments follow the same order as the replay
                                                // below. The sender is msg_uid, the other party's
                                                // avatar and name come from avatar and user_name,
                                                // the own avatar and name are empty, and the send
                                                // status is "2".
                                                MLOC.saveMessage(true, dataJo2.optString("msg_id"), dataJo2.optString("session_id"), dataJo2.optString("conversation_id"),
                                                        dataJo2.optLong("createtime"), msg1, dataJo2.optString("msg_uid"), isReaded, dataJo2.optString("type"), "", dataJo2.optString("avatar"), "", dataJo2.optString("user_name"), "2");
                                            }
                                        }
                                    }
                                } else {
                                    // Total time is the elapsed milliseconds divided by 1000 to
                                    // two decimal places.
                                    Log.e("KeepLiveService获取数据 ","总共耗时：" + NumAddSubMulDiv.divStr(String.valueOf(System.currentTimeMillis() - syncStartTime), "1000", 2));
                                    // The flag is cleared before the queued lists are replayed in
                                    // the finally below, which every exit path reaches.
                                    isSyncDate=false;
                                    AEvent.notifyListener("AEVENT_UPDATE_MSG_LIST", true,null);
                                    CoreDB.setSendingMsgToFail();
                                    return;
                                }

                            } else {
                                // A non-200 message query ends the sync; the loop exits on the
                                // cleared flag after the round-time log below still runs once.
                                isSyncDate=false;
                                AEvent.notifyListener("AEVENT_UPDATE_MSG_LIST", true,null);
                                CoreDB.setSendingMsgToFail();
                            }
                            // Logs the time of this round alone, measured from start at the top of
                            // the round.
                            Log.e("KeepLiveService获取数据 ","第 " + dacishu + "次大循环100条数据耗时：" + NumAddSubMulDiv.divStr(String.valueOf(System.currentTimeMillis() - start), "1000", 2));
                        }
                    }else {
                        // Reached when the group-id request does not return code 200; no message
                        // queries are made.
                        isSyncDate=false;
                        AEvent.notifyListener("AEVENT_UPDATE_MSG_LIST", true,null);
                        CoreDB.setSendingMsgToFail();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    // Any failure ends the sync the same way: a parse error, a failed decode, or a
                    // missing msg array causing a null dereference in any round.
                    isSyncDate=false;
                    AEvent.notifyListener("AEVENT_UPDATE_MSG_LIST", true,null);
                    CoreDB.setSendingMsgToFail();
                }finally {
                    // Entries queued while the sync ran are written here, however it ended.
                    //遍历临时缓存数据
                    for (int i4 = 0; i4 < MLOC.tempMessageContentBeanList.size(); i4++) {
                        MessageBean tmp = MLOC.tempMessageContentBeanList.get(i4);
                        MLOC.saveMessage(true,tmp.getMsgId(),tmp.getSessionID(),tmp.getConversation_id(),tmp.getTimeLong(),tmp.getMsg(),tmp.getFromId(),0,tmp.getType(),tmp.getMyAvatar(),tmp.getOtherAvatar(),tmp.getMyName(),tmp.getOtherName(),tmp.getSendStatus());
                    }
                    //遍历临时缓存历史数据
                    for (int i4 = 0; i4 < MLOC.tempMessageHistoryBeanList.size(); i4++) {
                        HistoryBean tmp = MLOC.tempMessageHistoryBeanList.get(i4);
                        MLOC.addHistory(tmp, false);
                        MLOC.updateHistory(tmp);
                    }
                    // The replay loops read size() on each pass, so entries appended during the
                    // replay are still written; both lists are emptied only afterwards.
                    MLOC.tempMessageContentBeanList.clear();
                    MLOC.tempMessageHistoryBeanList.clear();
                }
            }
        }).start();
    }


    /**
     * Static, so the flag is shared by every service instance and the sync threads; it is true
     * from the start of a sync until that sync's thread ends it.
     */
    public static boolean isSyncDate=false;
    /**
     * Set from the SDK's online state in initFree and set to true after a successful re-login; a
     * failed re-login leaves it unchanged.
     */
    public boolean isLoginStarrtc = false;
    @Override
    public void dispatchEvent(String aEventID, boolean success, Object eventObj) {
        // Only the event ids registered in addListener reach this method. AEVENT_VOIP_REV_CALLING
        // and AEVENT_VOIP_REV_CALLING_AUDIO are registered but fall to the default case and are
        // ignored.
        switch (aEventID) {
            case "AEVENT_LOGOUT":
                removeListener();
                stopSelf();
                break;
            case "AEVENT_USER_KICKED":
            case "AEVENT_CONN_DEATH":
                MLOC.d("KeepLiveService","AEVENT_USER_KICKED OR AEVENT_CONN_DEATH");
                // On a kick or a dead connection the service re-logs in with loginFree instead of
                // stopping; the listeners stay registered either way.
                XHClient.getInstance().getLoginManager().loginFree(new IXHResultCallback() {
                    @Override
                    public void success(Object data) {
                        MLOC.d("KeepLiveService","loginSuccess");
                        isLoginStarrtc = true;
                    }
                    @Override
                    public void failed(String errMsg) {
                        MLOC.d("KeepLiveService","loginFailed "+errMsg);
                        // A failed re-login only logs and shows the error text; no retry is
                        // scheduled here.
                        MLOC.showMsg(KeepLiveService.this, errMsg);
                    }
                });
                break;
            case "AEVENT_VOIP_P2P_REV_CALLING":
            case "AEVENT_VOIP_P2P_REV_CALLING_AUDIO":
                break;
            // Both one-to-one and system messages fall through to the same flag, because the
            // second case label sits inside the first case's body.
            case "AEVENT_C2C_REV_MSG":
                //单聊消息
                case "AEVENT_REV_SYSTEM_MSG":
                //系统消息
                    MLOC.hasNewC2CMsg=true;
                break;
            // Group messages only raise MLOC.hasNewGroupMsg; the message itself is not read here.
            case "AEVENT_GROUP_REV_MSG":
                //群聊消息
                MLOC.hasNewGroupMsg=true;
                break;
            default:
        }
    }
    private void addListener() {
        // The calling event registered below, AEVENT_VOIP_P2P_REV_CALLING, is handled as a no-op
        // in dispatchEvent, while AEVENT_VOIP_P2P_REV_CALLING_AUDIO has a case there but is not
        // registered.
        AEvent.addListener("AEVENT_LOGOUT", this);
        AEvent.addListener("AEVENT_VOIP_REV_CALLING", this);
        AEvent.addListener("AEVENT_VOIP_REV_CALLING_AUDIO", this);
        AEvent.addListener("AEVENT_VOIP_P2P_REV_CALLING", this);
        AEvent.addListener("AEVENT_C2C_REV_MSG", this);
        AEvent.addListener("AEVENT_REV_SYSTEM_MSG", this);
        AEvent.addListener("AEVENT_GROUP_REV_MSG", this);
        AEvent.addListener("AEVENT_USER_KICKED", this);
        AEvent.addListener("AEVENT_CONN_DEATH", this);

    }
    private void removeListener() {
        // The removals match addListener one for one, so they must be kept in step when an event
        // is added or dropped.
        AEvent.removeListener("AEVENT_LOGOUT", this);
        AEvent.removeListener("AEVENT_VOIP_REV_CALLING", this);
        AEvent.removeListener("AEVENT_VOIP_REV_CALLING_AUDIO", this);
        AEvent.removeListener("AEVENT_VOIP_P2P_REV_CALLING", this);
        AEvent.removeListener("AEVENT_C2C_REV_MSG", this);
        AEvent.removeListener("AEVENT_REV_SYSTEM_MSG", this);
        AEvent.removeListener("AEVENT_GROUP_REV_MSG", this);
        AEvent.removeListener("AEVENT_USER_KICKED", this);
        AEvent.removeListener("AEVENT_CONN_DEATH", this);
    }
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to the service; it runs only through start
        // commands.
        return null;
    }
    boolean isInitStarrtc=false;

}
