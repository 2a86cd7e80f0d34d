/*
 * Shows one conversation and sends into it. The conversation comes from intent extras; an empty
 * group_info means a private chat. onCreate loads or builds its HistoryBean and publishes it in
 * historyBeanC2C for the settings screen. Messages are read from CoreDB by session id by reload,
 * which runs on resume, on AEvent message events and on the updateValue broadcast. Sending posts
 * to the server first; only after a 200 reply is the DES3-encoded reply stored, recorded as the
 * last message and passed to the IM client. Broadcasts from other screens can finish the activity,
 * send a message or switch the conversation to a group.
 */
package com.elbefen.imstarrtc.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elbefen.imstarrtc.MLOC;
import com.elbefen.imstarrtc.R;
import com.elbefen.imstarrtc.adapter.MsgListAdapter;
import com.elbefen.imstarrtc.adapter.base.CommonAdapter;
import com.elbefen.imstarrtc.adapter.base.ViewHolder;
import com.elbefen.imstarrtc.bean.HistoryBean;
import com.elbefen.imstarrtc.bean.MessageBean;
import com.elbefen.imstarrtc.database.CoreDB;
import com.elbefen.imstarrtc.helper.AppHelperBase;
import com.elbefen.imstarrtc.helper.DES3;
import com.elbefen.imstarrtc.retrofit.RetrofitHelper;
import com.elbefen.imstarrtc.utils.AEvent;
import com.starrtc.starrtcsdk.api.XHClient;
import com.starrtc.starrtcsdk.apiInterface.IXHResultCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The chat screen of one conversation (a private chat when group_info is empty, else a group):
 * its messages, a text box to send, and the settings screen.
 */
public class C2CActivity extends BaseActivity {
    /** The open conversation; the settings screen reads and updates it. */
    public static HistoryBean historyBeanC2C = new HistoryBean();

    /**
     * Key of the conversation's history row and message table; updateValue replaces it with the
     * group id in group mode.
     */
    private String sessionId = "";
    private String groupId = "";
    private String conversationId = "";
    private String groupInfo = "";
    /**
     * Only set by the updateValue broadcast; sent as real_session_id only when non-empty.
     */
    private String realSessionId = "";
    private boolean isGroup = false;

    private TextView titleText;
    private EditText inputEt;
    private final List<MessageBean> msgList = new ArrayList<>();
    private CommonAdapter<MessageBean> msgAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c2c);
        // extra turns a missing extra into "", so later isEmpty checks never see null.
        sessionId = extra("session_id");
        groupId = extra("group_id");
        conversationId = extra("conversation_id");
        groupInfo = extra("group_info");
        isGroup = !groupInfo.isEmpty();
        // CoreDB.MSG_TABLE is static and shared, so it is set on every conversation change, e.g.
        // session "42" gives "allMsgTable_42".
        CoreDB.MSG_TABLE = "allMsgTable_" + sessionId;
        HistoryBean history = CoreDB.getHistory(sessionId);
        // An unknown conversation gets a bean built from the extras; it is stored only when a send
        // succeeds, by addHistory in sendMsg.
        if (history == null) {
            history = new HistoryBean();
            history.setType("group");
            history.setSessionID(sessionId);
            history.setGroupId(groupId);
            history.setConversation_id(conversationId);
            history.setGroupInfo(groupInfo);
            if (isGroup) {
                // optString gives "" when group_name is missing, so the title then falls back to
                // the session id.
                history.setGroupName(jsonOf(groupInfo).optString("group_name"));
            }
        }
        // Replaces the static bean, so the settings screen sees the conversation opened last.
        historyBeanC2C = history;

        titleText = (TextView) findViewById(R.id.title_text);
        inputEt = (EditText) findViewById(R.id.c2c_input_et);
        msgAdapter = new CommonAdapter<MessageBean>(this, msgList, R.layout.item_c2c_msg) {
            @Override
            public void convert(ViewHolder helper, MessageBean item) {
                ((TextView) helper.getConvertView()).setText(msgText(item));
            }
        };
        ((ListView) findViewById(R.id.c2c_msg_list)).setAdapter(msgAdapter);
        findViewById(R.id.c2c_send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = inputEt.getText().toString();
                // Empty input is ignored; text of only spaces is still sent.
                if (text.isEmpty()) {
                    return;
                }
                // The box is cleared before the send, so on a failed send the text is not put
                // back.
                inputEt.setText("");
                sendMsg("text", text, null);
            }
        });
        findViewById(R.id.c2c_setting_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String creator = "";
                // The creator is the user_id of the first entry in now_group_members; it is ""
                // when the list is missing or empty, or when group_info is not JSON.
                JSONArray members = jsonOf(groupInfo).optJSONArray("now_group_members");
                if (members != null && members.length() > 0) {
                    creator = members.optJSONObject(0).optString("user_id");
                }
                Intent intent = new Intent(C2CActivity.this, MessageGroupSettingActivity.class);
                intent.putExtra("group_id", groupId);
                intent.putExtra("session_id", sessionId);
                intent.putExtra("group_info", groupInfo);
                intent.putExtra("creator", creator);
                startActivity(intent);
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction(getPackageName() + ".finishC2CActivity");
        filter.addAction(getPackageName() + ".sendMsg");
        filter.addAction(getPackageName() + ".updateValue");
        // From API 33 a runtime receiver must say whether it is exported; RECEIVER_NOT_EXPORTED
        // limits it to this app's broadcasts.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(getPackageName() + ".finishC2CActivity")) {
                finish();
            } else if (action.equals(getPackageName() + ".sendMsg")) {
                String data = intent.getStringExtra("data");
                // A missing or empty data extra passes null, and sendMsg then wraps msgContent as
                // {"text": ...}.
                JSONObject dataJO = data == null || data.isEmpty() ? null : jsonOf(data);
                sendMsg(intent.getStringExtra("msgType"), intent.getStringExtra("msgContent"), dataJO);
            } else if (action.equals(getPackageName() + ".updateValue")) {
                groupId = intent.getStringExtra("group_id");
                groupInfo = intent.getStringExtra("groupInfoJO");
                // When the extra is absent, the current mode is kept.
                isGroup = intent.getBooleanExtra("isGroup", isGroup);
                realSessionId = intent.getStringExtra("real_session_id");
                if (isGroup) {
                    // In group mode, the session and conversation both become the group id, so
                    // messages are stored and read under it.
                    sessionId = groupId;
                    conversationId = groupId;
                }
                CoreDB.MSG_TABLE = "allMsgTable_" + sessionId;
                reload();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are added here and removed in onPause, so events only refresh a visible
        // screen. The reload catches anything stored while the screen was paused.
        AEvent.addListener("AEVENT_C2C_REV_MSG", this);
        AEvent.addListener("AEVENT_GROUP_REV_MSG", this);
        AEvent.addListener("AEVENT_UPDATE_C2CACTIVITY", this);
        reload();
    }

    @Override
    public void onPause() {
        super.onPause();
        AEvent.removeListener("AEVENT_C2C_REV_MSG", this);
        AEvent.removeListener("AEVENT_GROUP_REV_MSG", this);
        AEvent.removeListener("AEVENT_UPDATE_C2CACTIVITY", this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver lives from onCreate to onDestroy, so the broadcasts also work while the
        // screen is paused.
        unregisterReceiver(receiver);
    }

    @Override
    public void dispatchEvent(String aEventID, boolean success, Object eventObj) {
        super.dispatchEvent(aEventID, success, eventObj);
        switch (aEventID) {
            case "AEVENT_C2C_REV_MSG":
            case "AEVENT_GROUP_REV_MSG":
            case "AEVENT_UPDATE_C2CACTIVITY":
                reload();
                break;
        }
    }

    /** Reads the title and the messages of the conversation from the database. */
    private void reload() {
        // The title falls back from the name to the group name, then to the session id.
        String name = historyBeanC2C.getName();
        if (name.isEmpty()) {
            name = historyBeanC2C.getGroupName();
        }
        titleText.setText(name.isEmpty() ? sessionId : name);
        msgList.clear();
        msgList.addAll(CoreDB.getMsgList(sessionId));
        msgAdapter.notifyDataSetChanged();
    }

    /**
     * Sends a message of the given type to this conversation: stored on the server first, then
     * passed on through the IM service (to the partner in a private chat, to the group in a group
     * chat), then stored locally and shown. A text message without jsonObject sends content.
     */
    public void sendMsg(final String type, String content, JSONObject jsonObject) {
        // Captured before the async call, so an updateValue that arrives mid-send does not
        // redirect this message.
        final String targetSessionId = sessionId;
        final String targetGroupId = groupId;
        final boolean toGroup = isGroup;
        JSONObject dbData = new JSONObject();
        try {
            if (jsonObject == null) {
                jsonObject = new JSONObject();
                jsonObject.put("text", content);
            }
            JSONObject groupInfoJO = jsonOf(groupInfo);
            dbData.put("content", jsonObject.toString());
            // Seconds, not milliseconds, e.g. 5,250 ms becomes 5.
            dbData.put("createtime", System.currentTimeMillis() / 1000);
            dbData.put("msg_id", AppHelperBase.getRandomString(10, System.currentTimeMillis()));
            dbData.put("msg_uid", MLOC.userId);
            if (realSessionId != null && !realSessionId.isEmpty()) {
                dbData.put("real_session_id", realSessionId);
            }
            dbData.put("avatar", MLOC.userAvatar);
            dbData.put("user_name", MLOC.userName);
            dbData.put("conversation_id", conversationId);
            dbData.put("type", type);
            // Group messages carry the group id as session and re-serialize group_info with the
            // sender as last_user_name.
            if (toGroup) {
                groupInfoJO.put("last_user_name", MLOC.userName);
                dbData.put("session_id", targetGroupId);
                dbData.put("name", historyBeanC2C.getGroupName());
                dbData.put("group_info", groupInfoJO.toString());
                dbData.put("group_avatar", historyBeanC2C.getGroup_avatar());
                dbData.put("now_group_number", groupInfoJO.optString("number"));
                dbData.put("nick_name", historyBeanC2C.getGroupName());
            } else {
                // the receiver files a private message under the sender's id and name
                dbData.put("session_id", MLOC.userId);
                dbData.put("name", MLOC.userName);
                dbData.put("group_info", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An offline client only starts a login here; its result arrives later through MLOC's
        // callback.
        if (!XHClient.getInstance().getIsOnline()) {
            MLOC.initStarrtc();
        }
        RetrofitHelper.Retrofit_SendMsg(dbData, new RetrofitHelper.RetrofitResultInterface() {
            @Override
            public void Result(boolean isSuccess, int code, String data, String error, String jsonResult) {
                // Anything but success with code 200 shows the error and stops, so nothing is
                // stored locally or sent over IM.
                if (!(isSuccess && code == 200)) {
                    AppHelperBase.showToast(C2CActivity.this, error);
                    return;
                }
                try {
                    JSONObject jsonMsg = new JSONObject(jsonResult);
                    // The server's reply, not dbData, is encoded. The same string is stored, kept
                    // as the last message and sent over IM, and msgText decodes it.
                    String des3Data = new DES3().encode(jsonMsg.toString());
                    long createTime = jsonMsg.optLong("createtime");
                    // The message is stored under the captured session with readFlag 1 and
                    // sendStatus "2", as the user's own message.
                    MLOC.saveMessage(true, jsonMsg.optString("msg_id"), targetSessionId, jsonMsg.optString("conversation_id"), createTime,
                            des3Data, MLOC.userId, 1, type, MLOC.userAvatar, historyBeanC2C.getGroup_avatar(), MLOC.userName,
                            historyBeanC2C.getGroupName(), "2");
                    historyBeanC2C.setLastMsg(des3Data);
                    historyBeanC2C.setLastTimeLong(createTime);
                    // read=true, so the user's own message does not raise the unread counter.
                    MLOC.addHistory(historyBeanC2C, true);
                    IXHResultCallback callback = new IXHResultCallback() {
                        @Override
                        public void success(Object o) {
                            MLOC.d("C2CActivity", "sent " + o);
                        }

                        @Override
                        public void failed(String s) {
                            MLOC.d("C2CActivity", "send failed " + s);
                        }
                    };
                    // A group message goes to the group manager with the group id; a private one
                    // goes to the chat manager with the session id.
                    if (toGroup) {
                        XHClient.getInstance().getGroupManager().sendMessage(des3Data, targetGroupId, callback);
                    } else {
                        XHClient.getInstance().getChatManager().sendMessage(des3Data, targetSessionId, callback);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after any 200 reply, even when storing or sending above threw.
                reload();
            }

            @Override
            public void Progress(long currentBytes) {
            }
        });
    }

    /** The words a row shows for a stored message: the text, or the notice of a group event as the list shows it. */
    private static String msgText(MessageBean bean) {
        try {
            // Two levels of JSON: the decoded message's content is itself a string, e.g.
            // {"type":"text","content":"{\"text\":\"hi\"}"} shows "hi".
            JSONObject msg = new JSONObject(new DES3().decode(bean.getMsg()));
            String type = msg.optString("type");
            JSONObject content = new JSONObject(msg.optString("content"));
            if (type.equals("text")) {
                return content.optString("text");
            }
            // Other types take their wording from the message list, and an unknown type gives "".
            String notice = MsgListAdapter.groupNoticeText(type, content);
            return notice == null ? "" : notice;
        } catch (Exception e) {
            // Any decode or parse failure shows an empty row instead of throwing.
            e.printStackTrace();
        }
        return "";
    }

    private String extra(String key) {
        String value = getIntent().getStringExtra(key);
        return value == null ? "" : value;
    }

    /**
     * Null or invalid text gives an empty object, so callers can use opt* without checks.
     */
    private static JSONObject jsonOf(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
