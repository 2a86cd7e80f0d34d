package com.elbefen.imstarrtc;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.elbefen.imstarrtc.bean.HistoryBean;
import com.elbefen.imstarrtc.bean.MessageBean;
import com.elbefen.imstarrtc.database.CoreDB;
import com.elbefen.imstarrtc.helper.AppFileSystem;
import com.elbefen.imstarrtc.helper.AppHelperBase;
import com.elbefen.imstarrtc.listener.XHChatManagerListener;
import com.elbefen.imstarrtc.listener.XHGroupManagerListener;
import com.elbefen.imstarrtc.pattern.LockPatternUtils;
import com.starrtc.starrtcsdk.api.XHChatManager;
import com.starrtc.starrtcsdk.api.XHClient;
import com.starrtc.starrtcsdk.api.XHGroupManager;
import com.starrtc.starrtcsdk.apiInterface.IXHResultCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The module's shared state: the logged-in identity the host saved, the back-end address, the
 * settings store, and the writes of conversations and messages.
 */
public class MLOC {
    public static Context appContext;
    public static String userId = "";
    public static String userName = "";
    public static String userAvatar = "";
    public static String token = "";
    /** Prefix of the IM ids; stripped before ids are compared as numbers. */
    public static String projectTag = "elbefen_";
    /** Base URL of the back end, from the "ipAdd" setting, e.g. http://127.0.0.1:8123 (no trailing /). */
    public static String ipAdd = "";
    public static LockPatternUtils mLockPatternUtils;
    public static boolean hasNewC2CMsg = false;
    public static boolean hasNewGroupMsg = false;
    /** Messages and conversations received while KeepLiveService syncs; written when the sync ends. */
    public static List<MessageBean> tempMessageContentBeanList = new CopyOnWriteArrayList<>();
    public static List<HistoryBean> tempMessageHistoryBeanList = new CopyOnWriteArrayList<>();

    private static final String SHARED_NAME = "imstarrtc";
    private static XHChatManager listenedChatManager;
    private static XHGroupManager listenedGroupManager;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        userId = loadSharedData(context, "userId", "");
        userName = loadSharedData(context, "user_name", "");
        userAvatar = loadSharedData(context, "userAvatar", "");
        token = loadSharedData(context, "userToken", "");
        ipAdd = loadSharedData(context, "ipAdd", "");
        mLockPatternUtils = new LockPatternUtils(context);
        AppFileSystem.createFileDir(context);
        CoreDB.init(context);
    }

    public static void saveSharedData(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(key, value).apply();
    }

    public static String loadSharedData(Context context, String key, String defValue) {
        SharedPreferences sp = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }

    public static void saveUserId(String id) {
        saveSharedData(appContext, "userId", id);
    }

    /**
     * Hands the identity to the IM client, registers the message listeners (once per client) and
     * logs in.
     */
    public static void initStarrtc() {
        XHClient.getInstance().init(appContext, userId);
        if (listenedChatManager != XHClient.getInstance().getChatManager()) {
            listenedChatManager = XHClient.getInstance().getChatManager();
            listenedChatManager.addListener(new XHChatManagerListener());
        }
        if (listenedGroupManager != XHClient.getInstance().getGroupManager()) {
            listenedGroupManager = XHClient.getInstance().getGroupManager();
            listenedGroupManager.addListener(new XHGroupManagerListener());
        }
        XHClient.getInstance().getLoginManager().loginFree(new IXHResultCallback() {
            @Override
            public void success(Object data) {
                d("MLOC", "loginFree success " + data);
            }

            @Override
            public void failed(String errMsg) {
                d("MLOC", "loginFree failed " + errMsg);
            }
        });
    }

    /**
     * Stores the conversation (new row, or its last message for a known one); read=false adds the
     * bean's newMsgCount to the conversation's unread counter.
     */
    public static void addHistory(HistoryBean historyBean, boolean read) {
        CoreDB.addHistory(historyBean, read);
    }

    /** Stores the conversation's group information. */
    public static void updateHistory(HistoryBean historyBean) {
        CoreDB.updateHistory(historyBean);
    }

    /**
     * Builds the message and, when isNewMSG, stores it in allMsgTable_ + sessionID. isNewMSG is
     * false while KeepLiveService syncs: the caller queues the message and it is stored at the replay.
     */
    public static MessageBean saveMessage(boolean isNewMSG, String msgId, String sessionID, String conversation_id, long timeLong,
                                          String msg, String fromId, int readFlag, String type, String myAvatar, String otherAvatar,
                                          String myName, String otherName, String sendStatus) {
        MessageBean messageBean = new MessageBean();
        messageBean.setMsgId(msgId);
        messageBean.setSessionID(sessionID);
        messageBean.setConversation_id(conversation_id);
        messageBean.setTimeLong(timeLong);
        messageBean.setMsg(msg);
        messageBean.setFromId(fromId);
        messageBean.setReadFlag(readFlag);
        messageBean.setType(type);
        messageBean.setMyAvatar(myAvatar);
        messageBean.setOtherAvatar(otherAvatar);
        messageBean.setMyName(myName);
        messageBean.setOtherName(otherName);
        messageBean.setSendStatus(sendStatus);
        if (isNewMSG) {
            CoreDB.saveMessage(messageBean);
        }
        return messageBean;
    }

    /** Removes the conversation's messages and its row. */
    public static void deleteMsgList(String id) {
        CoreDB.deleteMsgList(id);
    }

    public static void showMsg(Context context, String text) {
        AppHelperBase.showToast(context, text);
    }

    public static void d(String tag, String text) {
        Log.d(tag, text);
    }
}
