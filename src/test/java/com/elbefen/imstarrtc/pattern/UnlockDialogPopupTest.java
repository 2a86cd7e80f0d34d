/*
 * Robolectric tests of the two unlock surfaces, a Dialog_Unlock and a Popup_Unlock shown over a
 * bare host activity. setUp clears WXModule_IM.IsShowDialog, saves the RIGHT pattern and records
 * in sent the data passed to the "Unlock" callback. Each test runs four cases in a fixed order: a
 * wrong and then a right drawing, five wrong drawings that delete the pattern and send "loginout",
 * a show with no pattern that closes at once, and the forget link confirmed in a dialog. The order
 * matters, because the case with no pattern depends on the fifth wrong drawing having removed it.
 */
package com.elbefen.imstarrtc.pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elbefen.imstarrtc.MLOC;
import com.elbefen.imstarrtc.R;
import com.elbefen.imstarrtc.WXModule_IM;
import com.elbefen.imstarrtc.ui.Dialog_Unlock;
import com.elbefen.imstarrtc.ui.Popup_Unlock;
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

/** Jobs 4 and 5: the unlock dialog and the unlock popup over an activity. */
@RunWith(RobolectricTestRunner.class)
public class UnlockDialogPopupTest {
    /**
     * Shared with the activity test: RIGHT is cells 0,3,6,7,8 and WRONG is 0,1,2.
     */
    private static final int[] RIGHT = UnlockGesturePasswordActivityTest.RIGHT, WRONG = UnlockGesturePasswordActivityTest.WRONG;
    private final List<Object> sent = new ArrayList<>();
    private Activity host;

    @Before
    public void setUp() {
        MLOC.init(RuntimeEnvironment.getApplication());
        WXModule_IM.IsShowDialog = false;
        PatternTouch.savePattern(RIGHT);
        JZCallBack.single("imstarrtc").register("Unlock", new JZOneStatusCallBack<JZCallBackDataVo>() {
            @Override
            public void result(JZCallBackDataVo bean) {
                sent.add(bean.getData());
            }
        });
        host = Robolectric.setupActivity(Activity.class);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void draw(View root, int... cells) {
        PatternTouch.draw((LockPatternView) root.findViewById(R.id.gesturepwd_unlock_lockview), cells);
    }

    /**
     * Presses forget, confirms in the dialog it opens, then runs the main looper.
     */
    private static void confirmForget(View root) {
        root.findViewById(R.id.gesturepwd_unlock_forget).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogsure).performClick();
        idle();
    }

    private static String head(View root) {
        return ((TextView) root.findViewById(R.id.gesturepwd_unlock_text)).getText().toString();
    }

    private Dialog_Unlock showDialog(String from) {
        Dialog_Unlock dialog = new Dialog_Unlock(host, from);
        dialog.show();
        idle();
        return dialog;
    }

    @Test
    public void dialogUnlocks() {
        Dialog_Unlock dialog = showDialog("message");
        // Showing the dialog sets IsShowDialog, and closing it after the right drawing clears it
        // again.
        assertTrue(dialog.isShowing() && WXModule_IM.IsShowDialog);
        View root = dialog.getWindow().getDecorView();
        draw(root, WRONG);
        // After one wrong drawing the header shows a count of 4, and the fifth wrong drawing below
        // closes the surface.
        assertEquals("密码错误，还可以再输入4次", head(root));
        draw(root, RIGHT);
        assertFalse(dialog.isShowing() || WXModule_IM.IsShowDialog);

        dialog = showDialog("start_app");
        // The decor view is fetched again for each drawing.
        for (int i = 0; i < 5; i++) draw(dialog.getWindow().getDecorView(), WRONG);
        assertFalse(dialog.isShowing() || WXModule_IM.IsShowDialog);
        assertFalse(MLOC.mLockPatternUtils.savedPatternExists());
        assertEquals("loginout", sent.get(0));

        // no saved pattern: closes at once
        dialog = showDialog("start_app");
        assertFalse(dialog.isShowing() || WXModule_IM.IsShowDialog);

        // Saved again, since the fifth wrong drawing deleted it.
        PatternTouch.savePattern(RIGHT);
        dialog = showDialog("validation");
        confirmForget(dialog.getWindow().getDecorView());
        assertFalse(dialog.isShowing() || MLOC.mLockPatternUtils.savedPatternExists());
        // Confirming forget sends a second callback; only its count is checked, not its data.
        assertEquals(2, sent.size());
    }

    private Popup_Unlock showPopup(String from) {
        Popup_Unlock popup = new Popup_Unlock(host, from);
        popup.show();
        idle();
        return popup;
    }

    @Test
    public void popupUnlocks() {
        Popup_Unlock popup = showPopup("validation");
        // The root of the popup's window, which is where key events are dispatched.
        View root = popup.getContentView().getRootView();
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back down and up leave a "validation" popup showing and the pattern intact.
        assertTrue(popup.isShowing() && MLOC.mLockPatternUtils.savedPatternExists());
        draw(popup.getContentView(), WRONG);
        assertEquals("密码错误，还可以再输入4次", head(popup.getContentView()));
        draw(popup.getContentView(), RIGHT);
        assertFalse(popup.isShowing());
        // A right drawing from "validation" starts the guide screen on the host.
        assertEquals(GuideGesturePasswordActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        popup = showPopup("message");
        for (int i = 0; i < 5; i++) draw(popup.getContentView(), WRONG);
        assertFalse(popup.isShowing() || MLOC.mLockPatternUtils.savedPatternExists());
        assertEquals("loginout", sent.get(0));

        assertFalse(showPopup("message").isShowing()); // no saved pattern: closes at once

        PatternTouch.savePattern(RIGHT);
        popup = showPopup("start_app");
        confirmForget(popup.getContentView());
        assertFalse(popup.isShowing() || MLOC.mLockPatternUtils.savedPatternExists());
        assertEquals(2, sent.size());
    }
}
