/*
 * Stand-in for the IM service's client SDK (com.starrtc.starrtcsdk), which no registry serves:
 * private messages. Written from the module's callers. Callbacks and deliveries are posted to the
 * main Looper; a message sent to the logged-in user's own id comes back to the listeners.
 */
package com.starrtc.starrtcsdk.api;

import com.starrtc.starrtcsdk.apiInterface.IXHChatManagerListener;
import com.starrtc.starrtcsdk.apiInterface.IXHResultCallback;
import com.starrtc.starrtcsdk.core.im.message.XHIMMessage;

import java.util.ArrayList;
import java.util.List;

public class XHChatManager {
    private final XHClient client;
    private final List<IXHChatManagerListener> listeners = new ArrayList<>();

    XHChatManager(XHClient client) {
        this.client = client;
    }

    public void addListener(IXHChatManagerListener listener) {
        synchronized (client) {
            listeners.add(listener);
        }
    }

    /** Sends content to targetId; success answers the message's index. */
    public XHIMMessage sendMessage(String content, String targetId, IXHResultCallback callback) {
        synchronized (client) {
            XHIMMessage message = client.newMessage(content, targetId, "c2c");
            if (!client.online) {
                XHClient.fail(callback, "not logged in");
                return message;
            }
            XHClient.succeed(callback, client.nextMsgIndex++);
            if (targetId.equals(client.userId)) {
                deliver(message, false);
            }
            return message;
        }
    }

    void deliver(final XHIMMessage message, final boolean system) {
        final List<IXHChatManagerListener> targets = new ArrayList<>(listeners);
        XHClient.post(new Runnable() {
            @Override
            public void run() {
                for (IXHChatManagerListener listener : targets) {
                    if (system) {
                        listener.onReceivedSystemMessage(message);
                    } else {
                        listener.onReceivedMessage(message);
                    }
                }
            }
        });
    }
}
