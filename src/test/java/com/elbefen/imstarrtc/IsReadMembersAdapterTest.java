/*
 * Robolectric tests of IsReadMembersAdapter. The adapter sits in a RecyclerView inside a plain
 * Activity and is pointed at the back end from StubServers.backend(). Each test queries it with a
 * JSON array of member ids. await idles the main looper until rows appear or a toast shows. The
 * tests then check the row names and read marks, or the error toast.
 */
package com.elbefen.imstarrtc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elbefen.imstarrtc.adapter.IsReadMembersAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServers;

/** Who has read a message, from the back end's member list. */
@RunWith(RobolectricTestRunner.class)
public class IsReadMembersAdapterTest {
    Activity activity;
    RecyclerView list;
    IsReadMembersAdapter adapter;

    @Before
    public void setUp() throws Exception {
        // This is the current user: of the three ids queried in the first test, 100001 is the one
        // left out, so only two rows appear.
        MLOC.userId = "100001";
        MLOC.ipAdd = StubServers.backend().getBaseUrl();
        activity = Robolectric.setupActivity(Activity.class);
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new IsReadMembersAdapter(activity);
        list.setAdapter(adapter);
        activity.setContentView(list);
    }

    /**
     * Runs up to 500 rounds of 20 ms, about 10 s. Each round runs pending main-thread work and
     * stops once the adapter has items or a toast exists. The final idle runs work posted after
     * the last check.
     */
    void await(boolean[] done) throws InterruptedException {
        for (int i = 0; i < 500 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            done[0] = adapter.getItemCount() > 0 || ShadowToast.getTextOfLatestToast() != null;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    TextView text(int row, int id) {
        return (TextView) list.getChildAt(row).findViewById(id);
    }

    @Test
    public void readersFirstAndMarkedSelfLeftOut() throws Exception {
        // The reader 100003 must come first with its read mark visible, while 100002 follows with
        // the mark gone.
        adapter.setReader("100003");
        adapter.queryIsReadMemberList("[{\"user_id\":\"100001\"},{\"user_id\":\"100002\"},{\"user_id\":\"100003\"}]");
        await(new boolean[1]);

        assertEquals(2, list.getChildCount());
        assertEquals("李娜", text(0, R.id.item_id).getText().toString());
        assertEquals(View.VISIBLE, text(0, R.id.isread_tv).getVisibility());
        assertEquals("王芳", text(1, R.id.item_id).getText().toString());
        assertEquals(View.GONE, text(1, R.id.isread_tv).getVisibility());
    }

    @Test
    public void nonOkReplyShowsItsMessage() throws Exception {
        adapter.queryIsReadMemberList("[]");   // no ids: the back end answers 400 "ids is empty"
        await(new boolean[1]);

        assertEquals(0, adapter.getItemCount());
        // The toast shows the message of the non-OK reply as the back end sent it.
        assertEquals("ids is empty", ShadowToast.getTextOfLatestToast());
    }
}
