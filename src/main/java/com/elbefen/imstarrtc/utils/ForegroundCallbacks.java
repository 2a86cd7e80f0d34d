package com.elbefen.imstarrtc.utils;

/**
 * 前后台切换时解锁界面用到的两个状态标志。
 */
public class ForegroundCallbacks {
    // 启动解锁界面（start_app）正在显示
    public static boolean IsShowUnlockActivity = false;
    // 屏幕熄灭过，需要重新解锁
    public static boolean isScreenOff = false;
}
