/*
 * Stand-in for the IM service's client SDK (com.starrtc.starrtcsdk), which no registry serves.
 * Written from the module's callers. The service itself lives in this process: the login state,
 * the groups and the routing of messages are kept in memory.
 *
 * Every callback (success / failed) and every delivery to a registered listener is posted to the
 * main Looper; none runs inside the call that caused it.
 *
 * Routing: a private message sent to the logged-in user's own id comes back to the chat listeners;
 * a group message sent to a group the user is in comes back to the group listeners.
 * deliverMessage / deliverSystemMessage let a test or the start example play the service and hand
 * the logged-in user a message "from" another user; XHLoginManager.logout drops the session the
 * way a kick by the service does.
 */
package com.starrtc.starrtcsdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.starrtc.starrtcsdk.apiInterface.IXHResultCallback;
import com.starrtc.starrtcsdk.core.im.message.XHIMMessage;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public class XHClient {
    private static XHClient instance;

    public static synchronized XHClient getInstance() {
        if (instance == null) {
            instance = new XHClient();
        }
        return instance;
    }

    Context context;
    String userId = "";
    boolean online;
    int nextGroupId = 9000001;
    int nextMsgIndex = 1;
    /** group id -> member ids */
    final Map<String, LinkedHashSet<String>> groups = new HashMap<>();

    private final XHLoginManager loginManager = new XHLoginManager(this);
    private final XHChatManager chatManager = new XHChatManager(this);
    private final XHGroupManager groupManager = new XHGroupManager(this);

    private XHClient() {
    }

    /** Sets the identity the next login uses; a different id ends the current session. */
    public synchronized void init(Context context, String userId) {
        this.context = context;
        if (!userId.equals(this.userId)) {
            online = false;
        }
        this.userId = userId;
    }

    public synchronized boolean getIsOnline() {
        return online;
    }

    public XHLoginManager getLoginManager() {
        return loginManager;
    }

    public XHChatManager getChatManager() {
        return chatManager;
    }

    public XHGroupManager getGroupManager() {
        return groupManager;
    }

    /**
     * The service hands the logged-in user a message: to the chat listeners when targetId is the
     * user's id, else to the group listeners (targetId is then the group id).
     * Returns false (nothing delivered) while offline.
     */
    public synchronized boolean deliverMessage(final XHIMMessage message) {
        if (!online) {
            return false;
        }
        if (message.targetId.equals(userId)) {
            chatManager.deliver(message, false);
        } else {
            groupManager.deliver(message);
        }
        return true;
    }

    /** The service hands the logged-in user a system message. Returns false while offline. */
    public synchronized boolean deliverSystemMessage(XHIMMessage message) {
        if (!online) {
            return false;
        }
        chatManager.deliver(message, true);
        return true;
    }

    XHIMMessage newMessage(String content, String targetId, String type) {
        XHIMMessage message = new XHIMMessage();
        message.contentData = content;
        message.fromId = userId;
        message.targetId = targetId;
        message.type = type;
        message.time = System.currentTimeMillis();
        return message;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static void succeed(final IXHResultCallback callback, final Object data) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.success(data);
            }
        });
    }

    static void fail(final IXHResultCallback callback, final String errMsg) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.failed(errMsg);
            }
        });
    }
}
