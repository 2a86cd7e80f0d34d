/*
 * Robolectric tests that drive the chat screen and the group settings screen end to end against
 * the back end from StubServers.backend() and the IM client's group manager. setUp points the app
 * at that server, logs in as ME, resets the static history bean and the static member list the
 * settings adapter shares, and drains the main looper. Each activity started through start() is
 * recorded so tearDown can pause, stop and destroy it. Helpers build groups on both sides, read
 * messages and members back from the server through NetInterfaceLayer with des3 decoding, and tap
 * the member grid, the chooser dialog and BaseDialog. Asynchronous results are awaited with
 * waitFor, which idles the looper between checks.
 */
package com.elbefen.imstarrtc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elbefen.imstarrtc.MLOC;
import com.elbefen.imstarrtc.R;
import com.elbefen.imstarrtc.adapter.MsgGroupSettingHeaderAdapter;
import com.elbefen.imstarrtc.bean.GroupMemberBean;
import com.elbefen.imstarrtc.bean.HistoryBean;
import com.elbefen.imstarrtc.database.CoreDB;
import com.elbefen.imstarrtc.helper.BaseDialog;
import com.elbefen.imstarrtc.helper.DES3;
import com.elbefen.imstarrtc.helper.NetInterfaceLayer;
import com.elbefen.imstarrtc.utils.AEvent;
import com.elbefen.imstarrtc.utils.IEventListener;
import com.starrtc.starrtcsdk.api.XHClient;
import com.starrtc.starrtcsdk.apiInterface.IXHResultCallback;
import com.starrtc.starrtcsdk.core.im.message.XHIMMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;
import stubserver.StubServers;

/** Jobs 10 (chat screen) and 7 (group chat settings), against the stub back end and the IM stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatAndGroupSettingsTest {
    static final String ME = "elbefen_3001";
    BackendServer server;
    /**
     * Controllers of the activities started by start(), in start order; tearDown walks this list
     * so one test's activities, with their listeners and receivers, are gone before the next test
     * runs.
     */
    final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StubServers.backend();
        Application app = RuntimeEnvironment.getApplication();
        // The server address and user are stored before MLOC.init and initStarrtc run, so both run
        // with these values already saved.
        MLOC.saveSharedData(app, "ipAdd", server.getBaseUrl());
        MLOC.saveSharedData(app, "userId", ME);
        MLOC.saveSharedData(app, "user_name", "Me");
        MLOC.init(app);
        MLOC.initStarrtc();
        // These two fields are static and outlive a test in the same JVM, so each test starts from
        // a fresh history bean and an empty member list; members() reads that list.
        C2CActivity.historyBeanC2C = new HistoryBean();
        MsgGroupSettingHeaderAdapter.mMembersDatas = new ArrayList<>();
        idle();
    }

    /** Started the way the code starts them; ended (listeners and receivers gone) after the test. */
    <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views are ready on
        // return.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        started.add(controller);
        return controller.get();
    }

    @After
    public void tearDown() {
        // Each controller is paused, stopped and destroyed in the order it was started.
        for (ActivityController<?> c : started) c.pause().stop().destroy();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 500 times with a 10 ms sleep and a looper idle each round, about five seconds in
     * all, then asserts once more so a timeout fails with the condition still false.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /** A group made in the IM service and on the back end, the first id its creator. */
    String makeGroup(String... ids) throws Exception {
        // A one-element array lets the anonymous callback hand back the new id; it is only read
        // after idle(), so createGroup's success must have arrived on the main looper by then, and
        // if failed is called the id stays null.
        final String[] gid = {null};
        IXHResultCallback cb = new IXHResultCallback() {
            public void success(Object data) {
                gid[0] = (String) data;
            }

            public void failed(String errMsg) {
            }
        };
        XHClient.getInstance().getGroupManager().createGroup("t", cb);
        idle();
        // The ids are added to the IM group and registered on the back end with an empty name; the
        // first id becomes the creator, which the settings intent later reports as "creator".
        XHClient.getInstance().getGroupManager().addGroupMembers(gid[0], Arrays.asList(ids), cb);
        server.addGroup(gid[0], "", users(ids));
        idle();
        return gid[0];
    }

    static JSONArray users(String... ids) throws Exception {
        JSONArray users = new JSONArray();
        // Each id becomes an object with user_id, a name of "u" plus the id, and an empty avatar;
        // for "3014" the name is "u3014", and for "elbefen_3022" it is "uelbefen_3022".
        for (String id : ids) users.put(new JSONObject().put("user_id", id).put("name", "u" + id).put("avatar", ""));
        return users;
    }

    /**
     * The one session id is passed as session, group and conversation id alike.
     */
    static Intent chat(String session, String groupInfo) {
        return new Intent(RuntimeEnvironment.getApplication(), C2CActivity.class).putExtra("session_id", session)
                .putExtra("group_id", session).putExtra("conversation_id", session).putExtra("group_info", groupInfo);
    }

    String serverMsgs(String conversation) throws Exception {
        // A createtime of 0 asks for the conversation's whole history; the reply's data field is
        // DES3 encoded, and the decoded JSON text is returned as is so callers can search it with
        // contains.
        JSONArray q = new JSONArray().put(new JSONObject().put("conversation_id", conversation).put("createtime", 0));
        return NetInterfaceLayer.des3.decode(new JSONObject(NetInterfaceLayer.http_query_msg(q)).getString("data"));
    }

    /** The group's member ids on the back end, without the tag. */
    String serverMembers(String gid) throws Exception {
        // Only the first group object in the decoded reply is read.
        JSONArray users = new JSONArray(NetInterfaceLayer.des3.decode(new JSONObject(NetInterfaceLayer.http_getGroupInfo(gid))
                .getString("data"))).getJSONObject(0).getJSONArray("users");
        String ids = "";
        // Each id's "elbefen_" prefix becomes a space and the result is trimmed, so elbefen_3001
        // and elbefen_3012 give "3001 3012"; an id without the prefix would join the one before it
        // with no space.
        for (int i = 0; i < users.length(); i++) ids += users.getJSONObject(i).getString("user_id").replace("elbefen_", " ");
        return ids.trim();
    }

    static String members() {
        List<String> ids = new ArrayList<>();
        // As the tests assert, the list ends with a "btnAdd" entry when the current user owns the
        // group.
        for (GroupMemberBean b : MsgGroupSettingHeaderAdapter.getmMembersDatas()) ids.add(b.getUser_id());
        return ids.toString();
    }

    /** Taps the avatar of the member grid's row. */
    static void tapMember(Activity settings, int position) {
        RecyclerView rv = (RecyclerView) settings.findViewById(R.id.recycler_list);
        // View holders exist only for laid-out rows, so the grid is measured and laid out at 1080
        // by 1920 first; a position outside that area would return a null holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.head_img).performClick();
    }

    static void choose(int which) {
        // The chooser's rows as the tests use them: 0 shows the avatar, 1 opens a private chat, 2
        // removes the member.
        ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialogchoose_ll);
        items.getChildAt(which).performClick();
        idle();
    }

    static void dialogSure(String input) {
        BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
        // Null leaves the input untouched, for confirm dialogs that ask for no text.
        if (input != null) dialog.intput_et.setText(input);
        dialog.dialogsure.performClick();
        idle();
    }

    MessageGroupSettingActivity openSettings(C2CActivity chat) {
        chat.findViewById(R.id.c2c_setting_btn).performClick();
        // The intent the chat screen fired is replayed through start() so the settings activity is
        // tracked and destroyed after the test.
        return start(MessageGroupSettingActivity.class, shadowOf(chat).getNextStartedActivity());
    }

    /** Picks the contacts the way the picker answers the settings screen's "+" (request 1). */
    static void addPicked(Activity settings, String... ids) throws Exception {
        // The last grid entry is the "+" cell, so this only works while the list ends with btnAdd,
        // which holds only for the owner.
        tapMember(settings, MsgGroupSettingHeaderAdapter.getmMembersDatas().size() - 1);
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
        // Taking the intent from both queues also empties them, so later getNextStartedActivity
        // calls in the test see only newer starts.
        assertEquals(picker, shadowOf(settings).getNextStartedActivity()); // Activity_Choose_Contact1, in both lists
        // The result has the same shape ContactPickerTest shows the picker returns: a JSON array
        // of user objects under data_JA.
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("data_JA", users(ids).toString()));
    }

    @Test
    public void chatShowsStoredSendsTextAndOpensSettings() throws Exception {
        final String gid = makeGroup(ME, "elbefen_3002", "elbefen_3003");
        // The info lists two members on purpose; the settings intent must pass it through
        // unchanged.
        String info = new JSONObject().put("group_id", gid).put("group_name", "T0").put("now_group_members", users(ME, "elbefen_3002")).toString();
        HistoryBean row = new HistoryBean();
        row.setSessionID(gid);
        row.setName("Team");
        // The history row's name, not the info's group_name, becomes the screen title.
        MLOC.addHistory(row, true);
        String stored = new JSONObject().put("type", "text").put("content", "{\"text\":\"早\"}").toString();
        // The stored body is DES3 encoded JSON whose content field holds the text JSON; the list
        // shows only its text value.
        MLOC.saveMessage(true, "s1", gid, gid, 1700000000, new DES3().encode(stored), "elbefen_3002", 1, "text", "", "", "", "", "2");
        final List<Object> received = new ArrayList<>();
        // Group messages echoed back by the IM client land here; an echo is the signal that the
        // send finished.
        AEvent.addListener("AEVENT_GROUP_REV_MSG", new IEventListener() {
            public void dispatchEvent(String id, boolean ok, Object m) {
                received.add(m);
            }
        });

        C2CActivity chat = start(C2CActivity.class, chat(gid, info));
        assertEquals("Team", ((TextView) chat.findViewById(R.id.title_text)).getText().toString());
        final ListView list = (ListView) chat.findViewById(R.id.c2c_msg_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("早", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());

        ((EditText) chat.findViewById(R.id.c2c_input_et)).setText("你好");
        chat.findViewById(R.id.c2c_send_btn).performClick();
        // The message shows locally, is stored on the server, and comes back through the IM client
        // with the same encoding as the stored row.
        waitFor(() -> !received.isEmpty());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("你好", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
        assertTrue(serverMsgs(gid).contains("你好"));
        XHIMMessage im = (XHIMMessage) received.get(0); // came back from the group through the IM stand-in
        assertEquals(gid, im.targetId);
        assertEquals("{\"text\":\"你好\"}", new JSONObject(new DES3().decode(im.contentData)).getString("content"));

        chat.findViewById(R.id.c2c_setting_btn).performClick();
        Intent settings = shadowOf(chat).getNextStartedActivity();
        assertEquals(Arrays.asList(gid, gid, info, ME), Arrays.asList(settings.getStringExtra("group_id"),
                settings.getStringExtra("session_id"), settings.getStringExtra("group_info"), settings.getStringExtra("creator")));
    }

    @Test
    public void ownerRenamesAddsRemovesAndLeaves() throws Exception {
        final String gid = makeGroup(ME, "elbefen_3012", "elbefen_3013");
        // Only ME is listed in the info, so the three members awaited below come from the server,
        // not from the intent.
        String info = new JSONObject().put("group_id", gid).put("now_group_members", users(ME)).toString();
        C2CActivity chat = start(C2CActivity.class, chat(gid, info));
        final MessageGroupSettingActivity settings = openSettings(chat);
        waitFor(() -> members().equals("[elbefen_3001, elbefen_3012, elbefen_3013, btnAdd]"));

        // The leave button at three members only shows a refusal toast; the later leave goes
        // through with four.
        settings.findViewById(R.id.button).performClick();
        dialogSure(null);
        assertEquals("群聊最少三人", ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.group_name_ll).performClick();
        dialogSure("");
        assertEquals("群聊名不能为空", ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.group_name_ll).performClick();
        dialogSure("新群名");
        // A rename updates both the stored group_info JSON and the history row's group name, then
        // posts a notice message to the server.
        assertEquals("新群名", new JSONObject(CoreDB.getHistory(gid).getGroupInfo()).getString("group_name"));
        assertEquals("新群名", CoreDB.getHistory(gid).getGroupName());
        waitFor(() -> serverMsgs(gid).contains("Me 修改群名为 新群名"));

        addPicked(settings, "3014", "3015");
        waitFor(() -> serverMsgs(gid).contains("group_invitation"));
        assertEquals("3001 3012 3013 3014 3015", serverMembers(gid));
        // The bean at position 1 is kept so a reload, which replaces the list's entries, can be
        // seen.
        final Object bean = MsgGroupSettingHeaderAdapter.getmMembersDatas().get(1);
        waitFor(() -> MsgGroupSettingHeaderAdapter.getmMembersDatas().get(1) != bean); // the reload the invitation's echo asks for

        tapMember(settings, 1);
        choose(0); // view the avatar
        assertFalse(ShadowDialog.getLatestDialog() instanceof BaseDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        tapMember(settings, 1);
        // Removing the member at position 1 posts a group_kickout message and drops the member on
        // the back end.
        choose(2); // remove elbefen_3012
        waitFor(() -> serverMsgs(gid).contains("group_kickout"));
        assertEquals("3001 3013 3014 3015", serverMembers(gid));

        settings.findViewById(R.id.button).performClick();
        dialogSure(null);
        waitFor(() -> serverMsgs(gid).contains("Me 已退出群聊"));
        assertTrue(settings.isFinishing());
        // The last message of the first conversation in the reply is the exit notice.
        JSONArray sent = new JSONArray(serverMsgs(gid)).getJSONObject(0).getJSONArray("msg");
        JSONObject exit = sent.getJSONObject(sent.length() - 1); // carries the group without me and its new avatar
        // Four members before leaving minus ME gives the number 3 in the notice's group info.
        assertEquals(3, new JSONObject(exit.getString("group_info")).getInt("number"));
        assertEquals("3013 3014 3015", serverMembers(gid)); // the exit message is the back end's word of the leave
        assertTrue(exit.getString("group_avatar").startsWith(server.getBaseUrl() + "/uploads/"));
    }

    @Test
    public void refusedOrOfflineMemberChangesCloseTheLoadingDialog() throws Exception {
        final String gid = makeGroup(ME, "elbefen_3032", "elbefen_3033", "elbefen_3034");
        String info = new JSONObject().put("group_id", gid).put("now_group_members", users(ME)).toString();
        MessageGroupSettingActivity settings = openSettings(start(C2CActivity.class, chat(gid, info)));
        waitFor(() -> members().equals("[elbefen_3001, elbefen_3032, elbefen_3033, elbefen_3034, btnAdd]"));

        // Removing the member on the server first makes the app's own removal fail on the back
        // end, whose error text is toasted.
        NetInterfaceLayer.http_delGroupMember(gid, "elbefen_3032"); // the back end already let 3032 go
        tapMember(settings, 1);
        choose(2);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("user elbefen_3032 is not in group " + gid, ShadowToast.getTextOfLatestToast());

        // After logout the IM client refuses group changes; both removal and adding must then
        // toast a failure and close the loading dialog.
        XHClient.getInstance().getLoginManager().logout(); // the IM service refuses while offline
        tapMember(settings, 2);
        choose(2);
        assertEquals("成员删除失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        addPicked(settings, "3035");
        // addPicked does not idle, so the looper is drained here before the toast is read.
        idle();
        assertEquals("成员添加失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void memberPrivateChatThenPlusMakesNewGroup() throws Exception {
        // Here the first id, elbefen_3021, is the creator, so ME is a plain member and the grid
        // has no "+" cell.
        String gid = makeGroup("elbefen_3021", ME, "elbefen_3022");
        String info = new JSONObject().put("group_id", gid).put("now_group_members", users("elbefen_3021")).toString();
        MessageGroupSettingActivity group = openSettings(start(C2CActivity.class, chat(gid, info)));
        waitFor(() -> members().equals("[elbefen_3021, elbefen_3001, elbefen_3022]")); // not the owner: no "+"
        tapMember(group, 2);
        choose(1); // open a private chat with elbefen_3022
        waitFor(() -> shadowOf(group).peekNextStartedActivity() != null);
        Intent privateChat = shadowOf(group).getNextStartedActivity();
        assertEquals("elbefen_3022", privateChat.getStringExtra("session_id"));
        // The private chat's conversation on the server is "elbefen_" followed by ME's number then
        // the contact's, "elbefen_30013022", holding those two users.
        assertEquals("3001 3022", serverMembers("elbefen_30013022"));

        final MessageGroupSettingActivity settings = openSettings(start(C2CActivity.class, privateChat));
        // In a private chat the "+" is offered, and adding contacts creates a new group instead of
        // changing this chat.
        assertEquals("[elbefen_3001, elbefen_3022, btnAdd]", members());
        addPicked(settings, "3023", "3024");
        waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        final Intent newChat = shadowOf(settings).getNextStartedActivity();
        final String newGid = newChat.getStringExtra("group_id");
        // Four members: ME, the chat partner and the two picked contacts.
        assertEquals(4, new JSONObject(newChat.getStringExtra("group_info")).getJSONArray("now_group_members").length());
        assertEquals("3001 3022 3023 3024", serverMembers(newGid));
        waitFor(() -> serverMsgs(newGid).contains("group_invitation"));
        JSONObject invitation = new JSONArray(serverMsgs(newGid)).getJSONObject(0).getJSONArray("msg").getJSONObject(0);
        assertEquals("group_invitation", invitation.getString("type"));
        // Names are joined with "、"; ME appears by the saved user_name and the others by the names
        // users() gave them.
        assertEquals("Me、uelbefen_3022、u3023、u3024", new JSONObject(invitation.getString("content")).getString("names"));
    }
}
