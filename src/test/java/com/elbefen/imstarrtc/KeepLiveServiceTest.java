/*
 * Robolectric tests that drive KeepLiveService through a ServiceController against an HTTP back
 * end. setUp clears the shared MLOC state, the sync flag and the login, saves the back end's URL
 * as ipAdd, and counts AEVENT_UPDATE_MSG_LIST events. The tests cover making an id when none is
 * saved, a two-group sync followed by login, re-login on kick, stopping on logout, and failed
 * syncs that must still store messages received while they waited.
 */
package com.elbefen.imstarrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.elbefen.imstarrtc.database.CoreDB;
import com.elbefen.imstarrtc.helper.DES3;
import com.elbefen.imstarrtc.service.KeepLiveService;
import com.elbefen.imstarrtc.utils.AEvent;
import com.elbefen.imstarrtc.utils.IEventListener;
import com.starrtc.starrtcsdk.api.XHClient;
import com.starrtc.starrtcsdk.core.im.message.XHIMMessage;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.SynchronousQueue;

import stubserver.BackendServer;
import stubserver.StubServers;

/** KeepLiveService makes an id, syncs missed group messages, logs in, re-logs in, stops. */
@RunWith(RobolectricTestRunner.class)
public class KeepLiveServiceTest {
    Context app;
    BackendServer backend;
    ServiceController<KeepLiveService> controller;
    int listUpdates;
    /**
     * Counts every AEVENT_UPDATE_MSG_LIST event. The failure test sets it back to zero before each
     * run.
     */
    final IEventListener counter = new IEventListener() {
        @Override
        public void dispatchEvent(String aEventID, boolean success, Object eventObj) {
            listUpdates++;
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clears static state an earlier test may have left: the MLOC context and user id, the
        // sync flag, and the two lists of messages held during a sync. It also logs out, so every
        // service start begins offline.
        MLOC.appContext = null;
        MLOC.userId = "";
        KeepLiveService.isSyncDate = false;
        MLOC.tempMessageContentBeanList.clear();
        MLOC.tempMessageHistoryBeanList.clear();
        XHClient.getInstance().getLoginManager().logout();
        backend = StubServers.backend();
        MLOC.saveSharedData(app, "ipAdd", backend.getBaseUrl());
        AEvent.addListener("AEVENT_UPDATE_MSG_LIST", counter);
    }

    @After
    public void tearDown() {
        AEvent.removeListener("AEVENT_UPDATE_MSG_LIST", counter);
        // Every test sets controller, and destroying it stops the service before the next test.
        controller.destroy();
    }

    /** The sync announces its start and its end on AEVENT_UPDATE_MSG_LIST. */
    void awaitSyncEnd() throws InterruptedException {
        // Runs up to 1500 rounds of 20 ms, about 30 s, idling the main looper each time until both
        // events have come and isSyncDate is false. The assert then also fails on a third event.
        for (int i = 0; i < 1500 && (listUpdates < 2 || KeepLiveService.isSyncDate); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(2, listUpdates);
    }

    @Test
    public void noSavedIdMakesAndSavesSixDigitId() throws Exception {
        // startCommand(0, 1) passes no flags and start id 1.
        controller = Robolectric.buildService(KeepLiveService.class).create().startCommand(0, 1);
        // With no saved userId the service makes a six-digit id whose first digit is not 0, such
        // as 100000 to 999999, and saves it under userId.
        assertTrue(MLOC.userId, MLOC.userId.matches("[1-9][0-9]{5}"));
        assertEquals(MLOC.userId, MLOC.loadSharedData(app, "userId", ""));
        awaitSyncEnd();
    }

    @Test
    public void syncsEveryGroupInBatchesLogsInReloginsOnKickStopsOnLogout() throws Exception {
        MLOC.saveSharedData(app, "userId", "100001");
        // The nanoTime suffix keeps these group ids apart from any groups other tests left in the
        // shared back end.
        String[] groups = {"kl1_" + System.nanoTime(), "kl2_" + System.nanoTime()};
        for (String g : groups) {
            // Both groups list 100001 as a member, so a sync for that user takes in both.
            backend.addGroup(g, "", new JSONArray("[{\"user_id\":\"100002\"},{\"user_id\":\"100001\"}]"));
            // The createtime values run 1600000000 to 1600000069 in each group.
            for (int k = 0; k < 70; k++) {   // 140 in all: more than one batch of 100
                backend.addMessage(new JSONObject().put("session_id", g).put("conversation_id", g).put("type", "text")
                        .put("content", "{\"text\":\"m" + k + "\"}").put("createtime", 1600000000 + k)
                        .put("msg_uid", "100002").put("name", "群" + g).put("group_info", "{\"group_id\":\"" + g + "\"}"));
            }
        }
        controller = Robolectric.buildService(KeepLiveService.class).create().startCommand(0, 1);
        awaitSyncEnd();

        assertEquals("100001", MLOC.userId);
        for (String g : groups) {
            // Each group keeps all 70 messages, and its history's last time is the newest
            // createtime, 1600000000 + 69.
            assertEquals(70, CoreDB.getMsgList(g).size());
            assertEquals(1600000069L, CoreDB.getHistory(g).getLastTimeLong());
        }
        assertFalse(KeepLiveService.isSyncDate);
        assertTrue(XHClient.getInstance().getIsOnline());

        // After a manual logout, AEVENT_USER_KICKED must make the service log in again once the
        // main looper has run.
        XHClient.getInstance().getLoginManager().logout();
        AEvent.notifyListener("AEVENT_USER_KICKED", true, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(XHClient.getInstance().getIsOnline());

        AEvent.notifyListener("AEVENT_LOGOUT", true, null);
        // No idle is needed here: notifyListener dispatches at once on the main thread, so
        // stopSelf has already been called.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void failedSyncEndsAndStoresWhatArrivedMeanwhile() throws Exception {
        // a back end that knows one group and answers each message query with the reply the test hands it
        final SynchronousQueue<String> replies = new SynchronousQueue<>();
        // The group list reply is code 200 whose data is the DES3-encoded array naming the single
        // group klf.
        final String groups = "{\"code\":200,\"data\":\"" + new DES3().encode("[\"klf\"]") + "\"}";
        // Port 0 lets the system pick a free loopback port, which is read back two lines below for
        // ipAdd.
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", ex -> {
            String reply = groups;
            try {
                // Only message queries block, on take(), so the group list answers at once while
                // the sync waits at its query until the test puts a reply.
                if (ex.getRequestURI().getPath().equals("/api/msg/query")) reply = replies.take();
            } catch (InterruptedException e) {
            }
            byte[] body = reply.getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        failing.start();
        MLOC.saveSharedData(app, "ipAdd", "http://127.0.0.1:" + failing.getAddress().getPort());
        MLOC.saveSharedData(app, "userId", "100001");
        // The service is created once, and each run sends it another start command with a new
        // start id.
        controller = Robolectric.buildService(KeepLiveService.class).create();
        // refused, then unreadable
        String[] bad = {"{\"code\":500,\"message\":\"busy\"}", "{\"code\":200,\"data\":\"not encoded\"}"};
        for (int run = 0; run < bad.length; run++) {
            listUpdates = 0;
            XHClient.getInstance().getLoginManager().logout();
            controller.startCommand(0, run + 1);
            shadowOf(Looper.getMainLooper()).idle();
            String session = "100002_" + run;
            XHIMMessage m = ReceiveMessageTest.im(session, "100001", 1700000000000L, new JSONObject().put("msg_id", "q" + run)
                    .put("session_id", session).put("conversation_id", session).put("type", "text").put("content", "{\"text\":\"hi\"}").toString());
            // Waits up to 5 s for the sync to begin, that is, for isSyncDate to turn true.
            for (int i = 0; i < 500 && !KeepLiveService.isSyncDate; i++) Thread.sleep(10);
            assertTrue(XHClient.getInstance().deliverMessage(m)); // arrives while the sync waits for its query
            shadowOf(Looper.getMainLooper()).idle();
            // The message came during the sync, so it is held and not yet written to CoreDB.
            assertTrue(CoreDB.getMsgList(session).isEmpty());
            // put() blocks until the server thread takes the reply. The sync must then end despite
            // the bad answer.
            replies.put(bad[run]);
            awaitSyncEnd();
            // Once the failed sync ends, the held message must have been written under its
            // session.
            assertEquals("q" + run, CoreDB.getMsgList(session).get(0).getMsgId());
        }
        failing.stop(0);
    }
}
