/*
 * Robolectric tests that log ME in through MLOC.initStarrtc and hand XHIMMessage objects to
 * XHClient. They check what lands in CoreDB and which AEvent ids fire, in order. A recorder
 * listener logs five event ids. deliver idles the main looper after each message, so posted
 * handlers finish before the asserts. The cases are a private text sent twice, a read receipt, a
 * system notice, a message during a sync, and a group text followed by a group exit.
 */
package com.elbefen.imstarrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.elbefen.imstarrtc.bean.HistoryBean;
import com.elbefen.imstarrtc.database.CoreDB;
import com.elbefen.imstarrtc.helper.DES3;
import com.elbefen.imstarrtc.service.KeepLiveService;
import com.elbefen.imstarrtc.utils.AEvent;
import com.elbefen.imstarrtc.utils.IEventListener;
import com.starrtc.starrtcsdk.api.XHClient;
import com.starrtc.starrtcsdk.core.im.message.XHIMMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 11 and 12: messages handed to the logged-in user by the IM stand-in reach the listeners MLOC registered. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveMessageTest {
    static final String ME = "elbefen_1001", BOB = "elbefen_1002";
    static final String[] EVENTS = {"AEVENT_C2C_REV_MSG", "AEVENT_UPDATE_ISREAD", "AEVENT_REV_SYSTEM_MSG",
            "AEVENT_GROUP_REV_MSG", "AEVENT_UPDATE_MSG_LIST"};
    final List<String> events = new ArrayList<>();
    final IEventListener recorder = new IEventListener() {
        @Override
        public void dispatchEvent(String aEventID, boolean success, Object eventObj) {
            events.add(aEventID);
        }
    };

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        // Clears the sync flag and the held lists, so a sync left by another test cannot divert
        // messages away from CoreDB.
        KeepLiveService.isSyncDate = false;
        MLOC.tempMessageContentBeanList.clear();
        MLOC.tempMessageHistoryBeanList.clear();
        MLOC.saveSharedData(app, "userId", ME);
        MLOC.init(app);
        MLOC.initStarrtc();
        shadowOf(Looper.getMainLooper()).idle();
        // The login posted to the main looper must have finished before any message is delivered.
        assertTrue(XHClient.getInstance().getIsOnline());
        for (String id : EVENTS) AEvent.addListener(id, recorder);
    }

    @After
    public void tearDown() {
        for (String id : EVENTS) AEvent.removeListener(id, recorder);
        // Reset here too, because messageDuringSyncIsQueuedNotStored sets the flag to true.
        KeepLiveService.isSyncDate = false;
    }

    /**
     * The time is in milliseconds. Content that starts with { is treated as JSON and DES3-encoded,
     * and anything else, such as the system notice, is sent as plain text.
     */
    static XHIMMessage im(String from, String target, long timeMs, String json) throws Exception {
        XHIMMessage m = new XHIMMessage();
        m.fromId = from;
        m.targetId = target;
        m.time = timeMs;
        m.contentData = json.startsWith("{") ? new DES3().encode(json) : json;
        return m;
    }

    /**
     * The history times the tests assert follow the message's millisecond time divided by 1000,
     * for example 1700000050000 gives 1700000050, and not this fixed createtime.
     */
    static String msg(String msgId, String session, String type, String content) throws Exception {
        return new JSONObject().put("msg_id", msgId).put("session_id", session).put("conversation_id", "elbefen_10011002")
                .put("name", "Bob").put("type", type).put("content", content).put("createtime", "1700000100").toString();
    }

    void deliver(XHIMMessage m) {
        // deliverMessage returns true when the message is accepted, and the idle runs the handlers
        // it posted.
        assertTrue(XHClient.getInstance().deliverMessage(m));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void privateMessageReceiptAndSystemMessage() throws Exception {
        // m0 is ME's own message in Bob's conversation, stored first so that the receipt below has
        // two ids to mark.
        MLOC.saveMessage(true, "m0", BOB, "elbefen_10011002", 1700000000, "mine", ME, 0, "text", "", "", "", "", "2");
        XHIMMessage text = im(BOB, ME, 1700000050000L, msg("m1", BOB, "text", "{\"text\":\"hi\"}"));
        deliver(text);
        deliver(text); // the same msg_id again is not stored twice
        HistoryBean h = CoreDB.getHistory(BOB);
        assertEquals("Bob", h.getGroupName());
        assertEquals(1700000050L, h.getLastTimeLong());
        // There are two rows, m0 and m1 once. m1 is second, after m0.
        assertEquals(2, CoreDB.getMsgList(BOB).size());
        assertEquals("m1", CoreDB.getMsgList(BOB).get(1).getMsgId());
        assertEquals(1, CoreDB.getIsReadMsg(BOB).length()); // own message m0 is not unread

        // An isRead message names the read ids separated by commas. It marks Bob as the reader and
        // moves the last time to 1700000100, but adds no row.
        deliver(im(BOB, ME, 1700000100000L, msg("r1", BOB, "isRead", "m0,m1")));
        assertEquals(BOB, CoreDB.getMsgList(BOB).get(0).getReader());
        assertEquals(1700000100L, CoreDB.getHistory(BOB).getLastTimeLong());
        assertEquals(2, CoreDB.getMsgList(BOB).size());

        // The sender is "system" and the content is plain text, so im leaves it unencoded.
        XHIMMessage sys = im("system", ME, 1700000200000L, "notice");
        assertTrue(XHClient.getInstance().deliverSystemMessage(sys));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("notice", CoreDB.getMsgList("system").get(0).getMsg());
        assertEquals("notice", CoreDB.getHistory("system").getLastMsg());
        assertEquals(1700000200L, CoreDB.getHistory("system").getLastTimeLong()); // seconds, as every other path stores
        assertEquals(1700000200L, CoreDB.getMsgList("system").get(0).getTimeLong());
        // There are two C2C events because the repeated text still notifies, then one for the
        // receipt and one for the system notice.
        assertEquals("[AEVENT_C2C_REV_MSG, AEVENT_C2C_REV_MSG, AEVENT_UPDATE_ISREAD, AEVENT_REV_SYSTEM_MSG]", events.toString());
    }

    @Test
    public void messageDuringSyncIsQueuedNotStored() throws Exception {
        // While a sync runs, the message goes to the two held lists instead of CoreDB.
        KeepLiveService.isSyncDate = true;
        deliver(im(BOB, ME, 1700000050000L, msg("m1", BOB, "text", "{\"text\":\"hi\"}")));
        assertTrue(CoreDB.getMsgList(BOB).isEmpty());
        assertEquals("m1", MLOC.tempMessageContentBeanList.get(0).getMsgId());
        assertEquals(BOB, MLOC.tempMessageHistoryBeanList.get(0).getSessionID());
    }

    @Test
    public void groupMessageThenGroupExit() throws Exception {
        // name, nick_name, group_info and group_avatar describe the group, and user_name names the
        // sender.
        JSONObject g = new JSONObject().put("msg_id", "g1m").put("session_id", "g1").put("conversation_id", "g1")
                .put("name", "Team").put("nick_name", "Team").put("group_info", "{\"number\":4}").put("group_avatar", "")
                .put("type", "text").put("content", "{\"text\":\"hello\"}").put("user_name", "Bob").put("avatar", "");
        deliver(im(BOB, "g1", 1700000300000L, g.toString()));
        HistoryBean h = CoreDB.getHistory("g1");
        assertEquals("Team", h.getGroupName());
        assertEquals("{\"number\":4}", h.getGroupInfo());
        assertEquals("Bob", CoreDB.getMsgList("g1").get(0).getOtherName());
        // Bob's group message counts as one unread for ME.
        assertEquals(1, CoreDB.getIsReadMsg("g1").length());

        // Reuses the JSON with a new id, the group_exit type and changed group details.
        g.put("msg_id", "g1x").put("type", "group_exit").put("name", "Team2").put("nick_name", "Carol")
                .put("group_info", "{\"number\":3}").put("group_avatar", "http://127.0.0.1/a.png");
        // The exit updates the history's group name, name, info, avatar and time, but stores no
        // message row, so only g1m remains.
        deliver(im("elbefen_1003", "g1", 1700000400000L, g.toString()));
        h = CoreDB.getHistory("g1");
        assertEquals("Team2", h.getGroupName());
        assertEquals("Carol", h.getName());
        assertEquals("{\"number\":3}", h.getGroupInfo());
        assertEquals("http://127.0.0.1/a.png", h.getGroup_avatar());
        assertEquals(1700000400L, h.getLastTimeLong());
        assertEquals(1, CoreDB.getMsgList("g1").size());
        // The text fires AEVENT_GROUP_REV_MSG, and the exit fires only AEVENT_UPDATE_MSG_LIST.
        assertEquals("[AEVENT_GROUP_REV_MSG, AEVENT_UPDATE_MSG_LIST]", events.toString());
    }
}
