/*
 * A Robolectric test that fills MsgListAdapter with eleven HistoryBean rows, one for each kind of
 * last message. It checks every row's name, summary text, time format and unread badge. Each row
 * carries its last message as DES3-encoded JSON of type and content. Unread counts come from
 * messages saved through MLOC for the user ME.
 */
package com.elbefen.imstarrtc;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elbefen.imstarrtc.adapter.MsgListAdapter;
import com.elbefen.imstarrtc.bean.HistoryBean;
import com.elbefen.imstarrtc.helper.DES3;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The conversation rows of MsgListAdapter. */
@RunWith(RobolectricTestRunner.class)
public class MsgListAdapterTest {
    static final String ME = "elbefen_1001";
    Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MLOC.saveSharedData(app, "userId", ME);
        // init runs after the userId is saved, so ME is the current user, and ME's own messages
        // are not unread.
        MLOC.init(app);
    }

    /**
     * Builds a row named "name " + session, with its group info, its last time, and the encoded
     * last message.
     */
    HistoryBean row(String session, String groupInfo, long time, String type, String content) throws Exception {
        HistoryBean h = new HistoryBean();
        h.setSessionID(session);
        h.setGroupName("name " + session);
        h.setGroupInfo(groupInfo);
        h.setLastTimeLong(time);
        h.setLastMsg(new DES3().encode(new JSONObject().put("type", type).put("content", content).toString()));
        return h;
    }

    @Test
    public void rowsShowNameMessageTimeAndUnreadCount() throws Exception {
        // Saves 100 messages from another user in s2, enough to reach the badge's cap.
        for (int i = 0; i < 100; i++) {
            MLOC.saveMessage(true, "m" + i, "s2", "c2", 1700000000 + i, "x", "elbefen_1002", 0, "text", "", "", "", "", "2");
        }
        for (int i = 0; i < 3; i++) {
            // In s1, m0 is from ME and m2 has flag 1, so only m1 counts and the badge shows 1.
            MLOC.saveMessage(true, "m" + i, "s1", "c1", 1700000000 + i, "x", i == 0 ? ME : "elbefen_1002", i == 2 ? 1 : 0, "text", "", "", "", "", "2");
        }
        long now = System.currentTimeMillis();
        Calendar c = Calendar.getInstance();
        // Moves to a different day in the same year: yesterday, or tomorrow when today is 1
        // January, so the date never drops into last year.
        c.add(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) == 1 ? 1 : -1);
        long otherDayThisYear = c.getTimeInMillis();
        // Moves to the same day one year earlier, to get the full date format.
        c.add(Calendar.YEAR, -1);
        long lastYearMs = c.getTimeInMillis();
        String g = "{\"last_user_name\":\"Bob\"}";
        List<HistoryBean> list = new ArrayList<>();
        list.add(row("s1", "", now / 1000, "text", "{\"text\":\"hello\"}"));
        list.add(row("s2", g, otherDayThisYear / 1000, "pic", "{}"));
        // s3 passes its time in milliseconds, where s1 and s2 pass seconds. The final check still
        // expects last year's full date for it.
        list.add(row("s3", g, lastYearMs, "short", "{}"));
        list.add(row("s4", "", 0, "voice", "{}"));
        // An inviter_id equal to ME is shown as 您.
        list.add(row("s5", g, 0, "group_invitation", "{\"inviter_id\":\"" + ME + "\",\"names\":\"Ann、Cid\"}"));
        // ME is the second id here, so the second name is replaced, giving Ann、您.
        list.add(row("s6", g, 0, "group_invitation",
                "{\"inviter_id\":\"x\",\"inviter_name\":\"Eve\",\"ids\":\"a、" + ME + "\",\"names\":\"Ann、Me\"}"));
        // ME as handler_id in s7, or as kickouter_uid in s8, is shown as 您. s9 uses the names as
        // given.
        list.add(row("s7", g, 0, "group_kickout", "{\"handler_id\":\"" + ME + "\",\"kickouter_name\":\"Dan\"}"));
        list.add(row("s8", g, 0, "group_kickout", "{\"handler_name\":\"Eve\",\"kickouter_uid\":\"" + ME + "\"}"));
        list.add(row("s9", g, 0, "group_kickout", "{\"handler_name\":\"Eve\",\"kickouter_name\":\"Dan\"}"));
        // Renames and exits show their text unchanged.
        list.add(row("s10", g, 0, "group_nameChange", "{\"text\":\"Eve 修改群名为 Team\"}"));
        list.add(row("s11", g, 0, "group_exit", "{\"text\":\"Eve 已退出群聊\"}"));

        View empty = new View(app);
        MsgListAdapter adapter = new MsgListAdapter(app, empty);
        // An empty list shows the empty view, and a non-empty list hides it.
        adapter.setmDatas(new ArrayList<HistoryBean>());
        assertEquals(View.VISIBLE, empty.getVisibility());
        adapter.setmDatas(list);
        assertEquals(View.GONE, empty.getVisibility());

        // Rows whose group info has last_user_name put it before the summary, as in Bob:[图片]. The
        // type short shows [视频]. s4 has no group info, so it shows only [语音].
        String[] expected = {"hello", "Bob:[图片]", "Bob:[视频]", "[语音]", "您 邀请 Ann、Cid 加入了群聊",
                "Eve 邀请 Ann、您 加入了群聊", "Dan 已被 您 移出了群聊", "您 已被 Eve 移出了群聊", "Dan 已被 Eve 移出了群聊",
                "Eve 修改群名为 Team", "Eve 已退出群聊"};
        FrameLayout parent = new FrameLayout(app);
        View[] rows = new View[list.size()];
        for (int i = 0; i < list.size(); i++) {
            // A null convertView makes getView inflate a fresh row for each position.
            rows[i] = adapter.getView(i, null, parent);
            assertEquals("name s" + (i + 1), text(rows[i], R.id.item_id));
            assertEquals(expected[i], text(rows[i], R.id.item_msg));
        }
        // Today's time shows as HH:mm, another day this year as M月dd日, and an earlier year as
        // yyyy年M月dd日.
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(now)), text(rows[0], R.id.item_time));
        assertEquals(new SimpleDateFormat("M月dd日").format(new Date(otherDayThisYear)), text(rows[1], R.id.item_time));
        assertEquals(new SimpleDateFormat("yyyy年M月dd日").format(new Date(lastYearMs)), text(rows[2], R.id.item_time));

        assertEquals("1", text(rows[0], R.id.item_count)); // own and read messages do not count
        assertEquals(View.VISIBLE, rows[0].findViewById(R.id.item_count).getVisibility());
        // The 100 unread messages in s2 show as 99+.
        assertEquals("99+", text(rows[1], R.id.item_count));
        // s3 has no saved messages, so its badge is hidden but keeps its space.
        assertEquals(View.INVISIBLE, rows[2].findViewById(R.id.item_count).getVisibility());
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
