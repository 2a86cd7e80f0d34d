/*
 * Robolectric tests of the unlock activity, opened with its source in the "String" extra. setUp
 * resets two ForegroundCallbacks flags, saves the RIGHT pattern and records the data passed to the
 * "Unlock" callback. The tests cover what a right drawing does for "message", "start_app" and
 * "validation", that the fifth wrong drawing finishes the screen, deletes the pattern and sends
 * "loginout", and how back and the forget link behave for each source.
 */
package com.elbefen.imstarrtc.pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.elbefen.imstarrtc.MLOC;
import com.elbefen.imstarrtc.R;
import com.elbefen.imstarrtc.utils.ForegroundCallbacks;
import com.elbefen.imstarrtc.utils.callback2.JZCallBack;
import com.elbefen.imstarrtc.utils.callback2.JZCallBackDataVo;
import com.elbefen.imstarrtc.utils.callback2.JZOneStatusCallBack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The unlock screen. */
@RunWith(RobolectricTestRunner.class)
public class UnlockGesturePasswordActivityTest {
    /**
     * RIGHT runs down the left column and then along the bottom row; WRONG is the top row.
     * UnlockDialogPopupTest reuses both.
     */
    static final int[] RIGHT = {0, 3, 6, 7, 8}, WRONG = {0, 1, 2};
    private final List<Object> sent = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MLOC.init(app);
        // Set opposite to what the "start_app" case should leave, so that its changes show.
        ForegroundCallbacks.IsShowUnlockActivity = false;
        ForegroundCallbacks.isScreenOff = true;
        PatternTouch.savePattern(RIGHT);
        JZCallBack.single("imstarrtc").register("Unlock", new JZOneStatusCallBack<JZCallBackDataVo>() {
            @Override
            public void result(JZCallBackDataVo bean) {
                sent.add(bean.getData());
            }
        });
    }

    private UnlockGesturePasswordActivity open(String from) {
        Intent intent = new Intent(app, UnlockGesturePasswordActivity.class).putExtra("String", from);
        return Robolectric.buildActivity(UnlockGesturePasswordActivity.class, intent).setup().get();
    }

    private static void draw(UnlockGesturePasswordActivity a, int... cells) {
        PatternTouch.draw((LockPatternView) a.findViewById(R.id.gesturepwd_unlock_lockview), cells);
    }

    @Test
    public void rightPatternClosesEachSource() {
        UnlockGesturePasswordActivity message = open("message");
        draw(message, RIGHT);
        assertTrue(message.isFinishing());
        // A "message" unlock leaves destroyTime unset, while the "start_app" one below writes it.
        assertEquals("", MLOC.loadSharedData(app, "destroyTime", ""));

        UnlockGesturePasswordActivity startApp = open("start_app");
        // Opening with "start_app" sets the flag before any drawing.
        assertTrue(ForegroundCallbacks.IsShowUnlockActivity);
        draw(startApp, RIGHT);
        assertTrue(startApp.isFinishing());
        assertFalse(ForegroundCallbacks.isScreenOff);
        assertFalse(MLOC.loadSharedData(app, "destroyTime", "").isEmpty());

        UnlockGesturePasswordActivity validation = open("validation");
        draw(validation, RIGHT);
        assertTrue(validation.isFinishing());
        assertEquals(GuideGesturePasswordActivity.class.getName(),
                shadowOf(validation).getNextStartedActivity().getComponent().getClassName());
        // A right drawing sends nothing on the callback for any of the three sources.
        assertTrue(sent.isEmpty());
    }

    @Test
    public void fifthWrongPatternLogsOut() {
        UnlockGesturePasswordActivity a = open("message");
        draw(a, WRONG);
        assertEquals("密码错误，还可以再输入4次", ((TextView) a.findViewById(R.id.gesturepwd_unlock_text)).getText().toString());
        // Four wrong drawings in all still leave the screen open and the pattern saved; the fifth
        // finishes it.
        for (int i = 0; i < 3; i++) draw(a, WRONG);
        assertFalse(a.isFinishing());
        assertTrue(MLOC.mLockPatternUtils.savedPatternExists());
        draw(a, WRONG);
        assertTrue(a.isFinishing());
        assertFalse(MLOC.mLockPatternUtils.savedPatternExists());
        assertEquals("loginout", sent.get(0));
    }

    @Test
    public void backAndForget() {
        UnlockGesturePasswordActivity startApp = open("start_app");
        // Only the down event is sent. It leaves "start_app" open but finishes "message".
        startApp.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(startApp.isFinishing());
        UnlockGesturePasswordActivity message = open("message");
        message.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(message.isFinishing());

        // The "start_app" screen kept open above is reused: forget plus confirm finishes it,
        // deletes the pattern and sends "loginout".
        startApp.findViewById(R.id.gesturepwd_unlock_forget).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogsure).performClick();
        assertTrue(startApp.isFinishing());
        assertFalse(MLOC.mLockPatternUtils.savedPatternExists());
        assertEquals("loginout", sent.get(0));
    }
}
