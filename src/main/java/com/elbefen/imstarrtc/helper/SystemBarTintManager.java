/*
 * Colours the status bar and picks dark or light status-bar icons. Below Lollipop nothing changes,
 * and below Marshmallow only the colour is applied, because the light-status-bar flag needs API
 * 23.
 */
package com.elbefen.imstarrtc.helper;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 设置状态栏颜色，以及状态栏文字/图标用深色还是浅色。
 */
public class SystemBarTintManager {

    public static void setSystemTitleColorResource(Activity activity, int colorRes, boolean darkText) {
        setSystemTitleColor(activity, activity.getResources().getColor(colorRes), darkText);
    }

    public static void setSystemTitleColor(Activity activity, int color, boolean darkText) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // Translucent status must be cleared and the system-bar background flag set, or
        // setStatusBarColor has no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            // Starts from the current flags so that only the light-status-bar bit changes and
            // other UI flags are kept.
            int flags = decor.getSystemUiVisibility();
            if (darkText) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }
}
