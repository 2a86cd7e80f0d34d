package com.elbefen.imstarrtc.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Exact decimal arithmetic on numbers given as strings.
 */
public class NumAddSubMulDiv {

    /** a - b, e.g. subStr("1002", "1010") = "-8". */
    public static String subStr(String a, String b) {
        return new BigDecimal(a).subtract(new BigDecimal(b)).toPlainString();
    }

    /** a / b rounded half up to scale decimals, e.g. divStr("12345", "1000", 2) = "12.35". */
    public static String divStr(String a, String b, int scale) {
        return new BigDecimal(a).divide(new BigDecimal(b), scale, RoundingMode.HALF_UP).toPlainString();
    }
}
