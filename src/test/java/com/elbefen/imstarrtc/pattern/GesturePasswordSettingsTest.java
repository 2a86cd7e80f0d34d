/*
 * Robolectric tests of the guide screen and the create screen. pressGuideButton checks the button
 * label, checks that pressing the button starts the create screen with the given "type" extra and
 * finishes the guide, and then launches the create screen from that intent. One test creates a
 * pattern, sees the guide switch to its second label and "edit" type, then deletes the pattern
 * through the close view and the confirm dialog. The other test checks that a second drawing
 * unlike the first is refused. MLOC.init runs before each test, ahead of any use of
 * MLOC.mLockPatternUtils.
 */
package com.elbefen.imstarrtc.pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elbefen.imstarrtc.MLOC;
import com.elbefen.imstarrtc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1 and 2: the settings screen and creating / changing the pattern. */
@RunWith(RobolectricTestRunner.class)
public class GesturePasswordSettingsTest {

    @Before
    public void setUp() {
        MLOC.init(RuntimeEnvironment.getApplication());
    }

    /** Opens the settings screen, checks its label, presses the button and returns the create screen it starts. */
    private CreateGesturePasswordActivity pressGuideButton(String label, String type) {
        GuideGesturePasswordActivity guide = Robolectric.setupActivity(GuideGesturePasswordActivity.class);
        Button button = guide.findViewById(R.id.gesturepwd_guide_btn);
        assertEquals(label, button.getText().toString());
        button.performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(CreateGesturePasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(type, next.getStringExtra("type"));
        assertTrue(guide.isFinishing());
        // Robolectric only records the started intent, so the create screen is built from that
        // intent here.
        return Robolectric.buildActivity(CreateGesturePasswordActivity.class, next).setup().get();
    }

    @Test
    public void createThenModifyThenClose() {
        CreateGesturePasswordActivity create = pressGuideButton("创建手势密码", "create");
        LockPatternView view = create.findViewById(R.id.gesturepwd_create_lockview);
        // Cells 0,1,2,5 are the top row and then the middle-right cell. The first drawing alone
        // saves nothing; the pattern exists only after the second, equal drawing.
        PatternTouch.draw(view, 0, 1, 2, 5);
        assertFalse(MLOC.mLockPatternUtils.savedPatternExists());
        PatternTouch.draw(view, 0, 1, 2, 5);
        assertTrue(create.isFinishing());
        assertTrue(MLOC.mLockPatternUtils.savedPatternExists());

        // With a pattern saved, the guide shows a different label and sends type "edit".
        pressGuideButton("修改手势密码", "edit");

        // A fresh guide screen is opened because the one above has finished; its close view is
        // visible because a pattern is saved.
        GuideGesturePasswordActivity guide = Robolectric.setupActivity(GuideGesturePasswordActivity.class);
        View close = guide.findViewById(R.id.delete_gestures_password);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        // Presses the confirm button of the dialog the close view opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogsure).performClick();
        assertFalse(MLOC.mLockPatternUtils.savedPatternExists());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void differingSecondDrawingIsRefused() {
        // Opens the create screen directly with type "create", without the guide.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateGesturePasswordActivity.class)
                .putExtra("type", "create");
        CreateGesturePasswordActivity create = Robolectric.buildActivity(CreateGesturePasswordActivity.class, intent).setup().get();
        LockPatternView view = create.findViewById(R.id.gesturepwd_create_lockview);
        TextView hint = create.findViewById(R.id.gesturepwd_create_text);
        PatternTouch.draw(view, 0, 1, 2);
        // A three-cell drawing followed by a four-cell one does not match, so the hint shows the
        // mismatch text, the screen stays open and nothing is saved.
        PatternTouch.draw(view, 0, 1, 2, 5);
        assertEquals("与上次绘制不一致，请重新绘制", hint.getText().toString());
        assertFalse(create.isFinishing());
        assertFalse(MLOC.mLockPatternUtils.savedPatternExists());
        // after a refusal the next two matching drawings are saved
        PatternTouch.draw(view, 0, 1, 2, 5);
        PatternTouch.draw(view, 0, 1, 2, 5);
        assertTrue(MLOC.mLockPatternUtils.savedPatternExists());
    }
}
