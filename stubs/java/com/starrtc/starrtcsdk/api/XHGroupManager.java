/*
 * Stand-in for the IM service's client SDK (com.starrtc.starrtcsdk), which no registry serves:
 * groups and group messages. Written from the module's callers. Groups live in memory; the creator
 * is a member; calls on an unknown group or while offline fail. Callbacks and deliveries are
 * posted to the main Looper; a message sent to a group the user is in comes back to the listeners.
 */
package com.starrtc.starrtcsdk.api;

import com.starrtc.starrtcsdk.apiInterface.IXHGroupManagerListener;
import com.starrtc.starrtcsdk.apiInterface.IXHResultCallback;
import com.starrtc.starrtcsdk.core.im.message.XHIMMessage;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class XHGroupManager {
    private final XHClient client;
    private final List<IXHGroupManagerListener> listeners = new ArrayList<>();

    XHGroupManager(XHClient client) {
        this.client = client;
    }

    public void addListener(IXHGroupManagerListener listener) {
        synchronized (client) {
            listeners.add(listener);
        }
    }

    /** Creates a group with the logged-in user as its member; success answers the new group id. */
    public void createGroup(String groupName, IXHResultCallback callback) {
        synchronized (client) {
            if (!client.online) {
                XHClient.fail(callback, "not logged in");
                return;
            }
            String groupId = String.valueOf(client.nextGroupId++);
            LinkedHashSet<String> members = new LinkedHashSet<>();
            members.add(client.userId);
            client.groups.put(groupId, members);
            XHClient.succeed(callback, groupId);
        }
    }

    public void addGroupMembers(String groupId, List<String> ids, IXHResultCallback callback) {
        synchronized (client) {
            LinkedHashSet<String> members = checkGroup(groupId, callback);
            if (members != null) {
                members.addAll(ids);
                XHClient.succeed(callback, groupId);
            }
        }
    }

    public void deleteGroupMembers(String groupId, List<String> ids, IXHResultCallback callback) {
        synchronized (client) {
            LinkedHashSet<String> members = checkGroup(groupId, callback);
            if (members != null) {
                members.removeAll(ids);
                XHClient.succeed(callback, groupId);
            }
        }
    }

    /** Sends content to a group the user is in; success answers the message's index. */
    public XHIMMessage sendMessage(String content, String groupId, IXHResultCallback callback) {
        synchronized (client) {
            XHIMMessage message = client.newMessage(content, groupId, "group");
            LinkedHashSet<String> members = checkGroup(groupId, callback);
            if (members == null) {
                return message;
            }
            if (!members.contains(client.userId)) {
                XHClient.fail(callback, "not a member of group " + groupId);
                return message;
            }
            XHClient.succeed(callback, client.nextMsgIndex++);
            deliver(message);
            return message;
        }
    }

    private LinkedHashSet<String> checkGroup(String groupId, IXHResultCallback callback) {
        if (!client.online) {
            XHClient.fail(callback, "not logged in");
            return null;
        }
        LinkedHashSet<String> members = client.groups.get(groupId);
        if (members == null) {
            XHClient.fail(callback, "no such group: " + groupId);
        }
        return members;
    }

    void deliver(final XHIMMessage message) {
        final List<IXHGroupManagerListener> targets = new ArrayList<>(listeners);
        XHClient.post(new Runnable() {
            @Override
            public void run() {
                for (IXHGroupManagerListener listener : targets) {
                    listener.onReceivedMessage(message);
                }
            }
        });
    }
}
