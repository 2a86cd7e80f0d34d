package com.elbefen.imstarrtc.activity;

import android.app.Activity;

import com.elbefen.imstarrtc.utils.IEventListener;

/**
 * Base of the screens that listen on the AEvent bus; subclasses add and remove their own events.
 */
public class BaseActivity extends Activity implements IEventListener {

    @Override
    public void dispatchEvent(String aEventID, boolean success, Object eventObj) {
    }
}
