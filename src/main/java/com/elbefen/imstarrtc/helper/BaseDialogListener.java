package com.elbefen.imstarrtc.helper;

import android.app.Dialog;
import android.view.View;

/**
 * BaseDialog 按钮点击回调：v 为被点的按钮，content 为输入框内容（"input" 类型）或窗口编号。
 */
public interface BaseDialogListener {
    void OnClick(Dialog dialog, View v, String content);
}
