/*
 * Single-method callback that a dialog's choice list calls when the user taps one of its items.
 */
package com.elbefen.imstarrtc.helper;

import android.app.Dialog;
import android.view.View;

/**
 * BaseDialog "list_choose" 类型的选项点击回调，which 为选项下标。
 */
public interface BaseDialogChooseListener {
    void OnItemClick(Dialog dialog, View view, int which);
}
