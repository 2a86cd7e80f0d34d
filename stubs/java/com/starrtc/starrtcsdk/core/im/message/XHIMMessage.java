/*
 * Stand-in for the IM service's client SDK (com.starrtc.starrtcsdk), which no registry serves:
 * one message as the service carries it. Written from the module's callers.
 */
package com.starrtc.starrtcsdk.core.im.message;

public class XHIMMessage {
    public String contentData = "";
    public String fromId = "";
    public String targetId = "";
    public String type = "";
    /** Milliseconds. */
    public long time;
}
