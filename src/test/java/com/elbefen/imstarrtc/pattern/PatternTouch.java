/*
 * Test helper that turns cell indexes into a touch gesture on a LockPatternView. Each cell's
 * centre comes from the view width split into thirds; the first cell is a down event, later cells
 * are moves, and an up follows the last cell, all with one shared down time. savePattern draws the
 * same cells twice on a fresh create screen, and the other tests here rely on that to save a
 * pattern.
 */
package com.elbefen.imstarrtc.pattern;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elbefen.imstarrtc.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test-side finger: drags over cells 0..8 (row-major) of a LockPatternView its window has laid out. */
final class PatternTouch {
    static void draw(LockPatternView view, int... cells) {
        float step = view.getWidth() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // Example: with width 300, cell 5 is column 2 and row 1, giving x = 100 * 2.5 = 250
            // and y = 100 * 1.5 = 150.
            float x = step * (cells[i] % 3 + 0.5f), y = step * (cells[i] / 3 + 0.5f);
            touch(view, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
            if (i == cells.length - 1) touch(view, t, MotionEvent.ACTION_UP, x, y);
        }
        // Runs work the view posted to the main looper, so callers can assert right after drawing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, long down, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Saves a pattern the way the program does: drawn twice on the create screen. */
    static void savePattern(int... cells) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateGesturePasswordActivity.class)
                .putExtra("type", "create");
        CreateGesturePasswordActivity create = Robolectric.buildActivity(CreateGesturePasswordActivity.class, intent).setup().get();
        LockPatternView view = create.findViewById(R.id.gesturepwd_create_lockview);
        draw(view, cells);
        draw(view, cells);
    }
}
