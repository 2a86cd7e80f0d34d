package com.elbefen.imstarrtc.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /**
     * Formats a time in milliseconds with the pattern, e.g. "HH:mm" or "yyyy年M月dd日".
     */
    public static String getDateToString(long milliseconds, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(milliseconds));
    }
}
