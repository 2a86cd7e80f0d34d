/*
 * Tests Activity_DetailInf, opened with an "id" extra, which shows a contact from the database
 * ContactPickerTest.fillContacts writes. setUp also saves the user id "10", a user name and the
 * back end's address from StubServers, runs MLOC.init, and empties CoreDB.MSG_TABLE. The tests
 * check the fields shown and the confirm step before dialling, the toast and finish for an unknown
 * id, and the send button, which first creates the chat on the server and locally, then opens it
 * at once on a later tap.
 */
package com.elbefen.imstarrtc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elbefen.imstarrtc.MLOC;
import com.elbefen.imstarrtc.R;
import com.elbefen.imstarrtc.database.CoreDB;
import com.elbefen.imstarrtc.helper.NetInterfaceLayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServers;

/** Contact details. */
@RunWith(RobolectricTestRunner.class)
public class DetailInfTest {
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        ContactPickerTest.fillContacts(ctx);
        MLOC.saveSharedData(ctx, "userId", "10");
        MLOC.saveSharedData(ctx, "user_name", "我");
        MLOC.saveSharedData(ctx, "ipAdd", StubServers.backend().getBaseUrl());
        MLOC.init(ctx);
        // Emptied so the final assertion proves that opening an existing chat sets the message
        // table.
        CoreDB.MSG_TABLE = "";
    }

    private Activity_DetailInf open(int id) {
        Intent intent = new Intent(ctx, Activity_DetailInf.class).putExtra("id", id);
        return Robolectric.buildActivity(Activity_DetailInf.class, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheContactAndDialsAfterAsking() {
        Activity_DetailInf a = open(11);
        String[] shown = {text(a, R.id.tv_name), text(a, R.id.tv_1), text(a, R.id.tv_2), text(a, R.id.tv_3),
                text(a, R.id.tv_4), text(a, R.id.tv_5), text(a, R.id.tv_6), text(a, R.id.tv_7), text(a, R.id.tv_8),
                text(a, R.id.tv_9)};
        // Department and role are shown by name, resolved from the ids 1 and 1 stored on the user;
        // the gender value "0" is shown as the first expected text.
        String[] expected = {"张三", "研发部", "经理", "13800000000", "男", "1990-01-02", "北京", "10001",
                "zs@example.com", "研发负责人"};
        for (int i = 0; i < expected.length; i++) assertEquals(expected[i], shown[i]);

        a.findViewById(R.id.ll_tel).performClick();
        // Tapping the phone row starts nothing by itself; the dial intent comes only from the
        // dialog's confirm button.
        assertNull(shadowOf(a).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialogsure).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000000", dial.getDataString());
    }

    @Test
    public void unknownIdToastsAndFinishes() {
        // No user has id 99 in the contact database.
        Activity_DetailInf a = open(99);
        assertEquals("没有找到这个用户", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void sendCreatesTheChatOnTheServerThenOpensIt() throws Exception {
        Activity_DetailInf a = open(12);
        assertEquals(View.VISIBLE, a.findViewById(R.id.send).getVisibility());
        a.findViewById(R.id.send).performClick();
        Intent chat = null;
        // Polls up to 500 times, sleeping 10 ms and idling the looper each round, until the chat
        // activity is started.
        for (int i = 0; i < 500 && chat == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            chat = shadowOf(a).getNextStartedActivity();
        }
        assertEquals(C2CActivity.class.getName(), chat.getComponent().getClassName());
        // The session id is "elbefen_" plus the contact id 12; the conversation id appends the own
        // id "10" and then 12, giving "elbefen_1012".
        assertEquals("elbefen_12", chat.getStringExtra("session_id"));
        assertEquals("elbefen_1012", chat.getStringExtra("conversation_id"));
        // A local history row exists and a message table named "allMsgTable_" plus the session id
        // is created in imstarrtc_core.db.
        assertTrue(CoreDB.isExistenceC2C("elbefen_12"));
        SQLiteDatabase core = SQLiteDatabase.openDatabase(ctx.getDatabasePath("imstarrtc_core.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        Cursor table = core.rawQuery("SELECT 1 FROM sqlite_master WHERE name=?", new String[]{"allMsgTable_elbefen_12"});
        assertEquals(1, table.getCount());
        table.close();
        core.close();
        JSONObject reply = new JSONObject(NetInterfaceLayer.http_getGroupInfo("elbefen_1012"));
        JSONArray users = new JSONArray(NetInterfaceLayer.des3.decode(reply.getString("data")))
                .getJSONObject(0).getJSONArray("users");
        // The server's group for the conversation holds exactly two users, the sender and the
        // contact.
        assertEquals(2, users.length());

        // the chat now exists: it opens at once
        a.findViewById(R.id.send).performClick();
        chat = shadowOf(a).getNextStartedActivity();
        assertNotNull(chat);
        assertEquals("elbefen_12", chat.getStringExtra("session_id"));
        assertEquals("allMsgTable_elbefen_12", CoreDB.MSG_TABLE);
    }
}
