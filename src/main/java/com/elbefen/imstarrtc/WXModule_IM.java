/*
 * Holds the flag for whether the unlock dialog shows.
 */
package com.elbefen.imstarrtc;

/**
 * 宿主加载的模块；本模块只用到解锁对话框是否正在显示的标志。
 */
public class WXModule_IM {
    public static boolean IsShowDialog = false;
}
