/*
 * Stand-in for the IM service's client SDK (com.starrtc.starrtcsdk), which no registry serves:
 * login. Written from the module's callers. Callbacks are posted to the main Looper.
 */
package com.starrtc.starrtcsdk.api;

import com.starrtc.starrtcsdk.apiInterface.IXHResultCallback;

public class XHLoginManager {
    private final XHClient client;

    XHLoginManager(XHClient client) {
        this.client = client;
    }

    /** Logs in the id given to XHClient.init; fails when there is none. */
    public void loginFree(IXHResultCallback callback) {
        synchronized (client) {
            if (client.userId == null || client.userId.isEmpty()) {
                XHClient.fail(callback, "no user id: call XHClient.init first");
                return;
            }
            client.online = true;
            XHClient.succeed(callback, client.userId);
        }
    }

    /** Ends the session (what the service does when it kicks the user). */
    public void logout() {
        synchronized (client) {
            client.online = false;
        }
    }
}
