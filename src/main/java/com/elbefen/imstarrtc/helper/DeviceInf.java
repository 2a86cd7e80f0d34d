/*
 * Builds a one-line, semicolon-separated key:value description of the device from the Build
 * constants and the current display metrics.
 */
package com.elbefen.imstarrtc.helper;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * 设备信息
 */
public class DeviceInf {
    /**
     * The device as one line, e.g. "brand:google;model:Pixel 6;android:14;sdk:34;screen:1080x2400".
     */
    public static String getDeviceInf(Context ctx) {
        // Screen size is given in pixels, width first, as the current resources report it.
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        return "brand:" + Build.BRAND
                + ";manufacturer:" + Build.MANUFACTURER
                + ";model:" + Build.MODEL
                + ";android:" + Build.VERSION.RELEASE
                + ";sdk:" + Build.VERSION.SDK_INT
                + ";screen:" + dm.widthPixels + "x" + dm.heightPixels;
    }
}
