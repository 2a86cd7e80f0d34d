/*
 * Robolectric test that sends a connectivity-change broadcast for Wi-Fi, first connected and then
 * disconnected, to the application and records what each one raises on the UPDATE_UNLOCK_VIEW
 * event. The listener is removed in finally, so it does not stay registered after the test
 * whatever the outcome.
 */
package com.elbefen.imstarrtc.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.elbefen.imstarrtc.utils.AEvent;
import com.elbefen.imstarrtc.utils.IEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The manifest's network receiver raises UPDATE_UNLOCK_VIEW. */
@RunWith(RobolectricTestRunner.class)
public class NetWorkChangReceiverTest {

    @Test
    public void connectivityChangeRaisesUnlockViewEvent() {
        final List<Object> events = new ArrayList<>();
        IEventListener listener = new IEventListener() {
            @Override
            public void dispatchEvent(String aEventID, boolean success, Object eventObj) {
                // Only the event object is kept; the assertion expects the strings "true" and
                // "false", not Boolean values.
                events.add(eventObj);
            }
        };
        AEvent.addListener("UPDATE_UNLOCK_VIEW", listener);
        try {
            Application app = RuntimeEnvironment.getApplication();
            for (NetworkInfo.State state : new NetworkInfo.State[]{NetworkInfo.State.CONNECTED, NetworkInfo.State.DISCONNECTED}) {
                // Builds a NetworkInfo whose detailed state matches the state, with type Wi-Fi,
                // subtype 0 and available set to true.
                NetworkInfo info = ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED
                                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, state);
                app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                        .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
                // Runs the main looper so the broadcast is delivered and its event recorded before
                // the next one is sent, which keeps the recorded order.
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            AEvent.removeListener("UPDATE_UNLOCK_VIEW", listener);
        }
        assertEquals(Arrays.asList("true", "false"), events);
    }
}
