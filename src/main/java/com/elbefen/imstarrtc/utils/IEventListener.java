package com.elbefen.imstarrtc.utils;

/**
 * Receives the events sent on the AEvent bus.
 */
public interface IEventListener {
    void dispatchEvent(String aEventID, boolean success, Object eventObj);
}
