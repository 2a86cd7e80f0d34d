/*
 * Stand-in for the IM service's client SDK (com.starrtc.starrtcsdk), which no registry serves:
 * the listener of group events. Written from the module's callers.
 */
package com.starrtc.starrtcsdk.apiInterface;

import com.starrtc.starrtcsdk.core.im.message.XHIMMessage;

public interface IXHGroupManagerListener {
    void onReceivedMessage(XHIMMessage message);

    void onMembersUpdeted(String groupId, int memberCount);

    void onSelfKicked(String groupId);

    void onGroupDeleted(String groupId);
}
