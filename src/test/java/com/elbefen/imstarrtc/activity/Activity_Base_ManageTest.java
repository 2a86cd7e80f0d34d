/*
 * A Robolectric test that runs Activity_Base_Manage through its whole setup. It requires
 * getSupportActionBar to be non-null and the first view in the content frame to be a LinearLayout.
 */
package com.elbefen.imstarrtc.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The base screen starts under its AppCompat theme and shows its layout. */
@RunWith(RobolectricTestRunner.class)
public class Activity_Base_ManageTest {
    @Test
    public void startsUnderAppCompatAndShowsLayout() {
        Activity_Base_Manage activity = Robolectric.buildActivity(Activity_Base_Manage.class).setup().get();
        assertNotNull(activity.getSupportActionBar());
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof LinearLayout);
    }
}
