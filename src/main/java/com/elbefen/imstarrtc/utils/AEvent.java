package com.elbefen.imstarrtc.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Static event bus: listeners register per event id and are called on the main thread.
 */
public class AEvent {
    private static final HashMap<String, List<IEventListener>> listeners = new HashMap<>();

    public static void addListener(String aEventID, IEventListener listener) {
        synchronized (listeners) {
            List<IEventListener> list = listeners.get(aEventID);
            if (list == null) {
                list = new ArrayList<>();
                listeners.put(aEventID, list);
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    public static void removeListener(String aEventID, IEventListener listener) {
        synchronized (listeners) {
            List<IEventListener> list = listeners.get(aEventID);
            if (list != null) {
                list.remove(listener);
            }
        }
    }

    /**
     * Calls every listener of the id on the main thread: at once when already on it, else posted to
     * the main Looper.
     */
    public static void notifyListener(final String aEventID, final boolean success, final Object eventObj) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(aEventID, success, eventObj);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dispatch(aEventID, success, eventObj);
                }
            });
        }
    }

    private static void dispatch(String aEventID, boolean success, Object eventObj) {
        List<IEventListener> copy;
        synchronized (listeners) {
            List<IEventListener> list = listeners.get(aEventID);
            if (list == null) {
                return;
            }
            // a listener may remove itself while the event is delivered
            copy = new ArrayList<>(list);
        }
        for (IEventListener listener : copy) {
            listener.dispatchEvent(aEventID, success, eventObj);
        }
    }
}
