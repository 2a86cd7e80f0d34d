package com.elbefen.imstarrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.elbefen.imstarrtc.database.CoreDB;
import com.elbefen.imstarrtc.service.KeepLiveService;
import com.elbefen.imstarrtc.utils.AEvent;
import com.elbefen.imstarrtc.utils.IEventListener;
import com.starrtc.starrtcsdk.api.XHClient;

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

import stubserver.BackendServer;
import stubserver.StubServers;

/** Job 13: KeepLiveService makes an id, syncs missed group messages, logs in, re-logs in, stops. */
@RunWith(RobolectricTestRunner.class)
public class KeepLiveServiceTest {
    Context app;
    BackendServer backend;
    ServiceController<KeepLiveService> controller;
    int listUpdates;
    final IEventListener counter = new IEventListener() {
        @Override
        public void dispatchEvent(String aEventID, boolean success, Object eventObj) {
            listUpdates++;
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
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
        controller.destroy();
    }

    /** The sync announces its start and its end on AEVENT_UPDATE_MSG_LIST. */
    void awaitSyncEnd() throws InterruptedException {
        for (int i = 0; i < 1500 && (listUpdates < 2 || KeepLiveService.isSyncDate); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(2, listUpdates);
    }

    @Test
    public void noSavedIdMakesAndSavesSixDigitId() throws Exception {
        controller = Robolectric.buildService(KeepLiveService.class).create().startCommand(0, 1);
        assertTrue(MLOC.userId, MLOC.userId.matches("[1-9][0-9]{5}"));
        assertEquals(MLOC.userId, MLOC.loadSharedData(app, "userId", ""));
        awaitSyncEnd();
    }

    @Test
    public void syncsEveryGroupInBatchesLogsInReloginsOnKickStopsOnLogout() throws Exception {
        MLOC.saveSharedData(app, "userId", "100001");
        String[] groups = {"kl1_" + System.nanoTime(), "kl2_" + System.nanoTime()};
        for (String g : groups) {
            backend.addGroup(g, "", new JSONArray("[{\"user_id\":\"100002\"},{\"user_id\":\"100001\"}]"));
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
            assertEquals(70, CoreDB.getMsgList(g).size());
            assertEquals(1600000069L, CoreDB.getHistory(g).getLastTimeLong());
        }
        assertFalse(KeepLiveService.isSyncDate);
        assertTrue(XHClient.getInstance().getIsOnline());

        XHClient.getInstance().getLoginManager().logout();
        AEvent.notifyListener("AEVENT_USER_KICKED", true, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(XHClient.getInstance().getIsOnline());

        AEvent.notifyListener("AEVENT_LOGOUT", true, null);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }
}
