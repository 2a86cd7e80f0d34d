/*
 * Stand-in for the IM service's client SDK (com.starrtc.starrtcsdk), which no registry serves:
 * the listener of private and system messages. Written from the module's callers.
 */
package com.starrtc.starrtcsdk.apiInterface;

import com.starrtc.starrtcsdk.core.im.message.XHIMMessage;

public interface IXHChatManagerListener {
    void onReceivedMessage(XHIMMessage message);

    void onReceivedSystemMessage(XHIMMessage message);
}
