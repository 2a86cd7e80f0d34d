/*
 * A dialog with one shared layout whose type string selects which parts are shown: a content text,
 * an input field, a progress bar, or a list of choices. The constructor inflates the layout, sets
 * visibility from the type, and wires both buttons to one handler. That handler passes the dialog,
 * the clicked view and a content string to the listener. setChooseItem fills the list and reports
 * the index of the tapped item. Neither path dismisses the dialog; the listeners receive it and
 * can do so.
 */
package com.elbefen.imstarrtc.helper;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elbefen.imstarrtc.R;

/**
 * 通用对话框。type：
 * "base" 标题 + 内容 + 确定/取消；"input" 标题 + 输入框 + 确定/取消；
 * "progressbar" 标题 + 内容 + 进度条 + 按钮；"list_choose" 标题 + 选项列表（无按钮）。
 * 按钮点击交给 BaseDialogListener，content 为输入框内容（input）或 windowId。
 */
public class BaseDialog extends Dialog {
    public TextView dialogtitle, dialogsure;
    public EditText intput_et;
    private TextView dialogcontent, dialogcancel;
    private ProgressBar dialogprogress;
    private LinearLayout dialogchoose_ll;

    /**
     * Fixed at construction. The button handler reads type and windowId at click time to build the
     * content string.
     */
    private final String type;
    private final int windowId;
    private final BaseDialogListener listener;

    public BaseDialog(Context context, String type, BaseDialogListener listener) {
        // Delegates with windowId 0, so buttons of a non-input dialog report "0".
        this(context, type, 0, listener);
    }

    public BaseDialog(Context context, String type, int windowId, BaseDialogListener listener) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        this.type = type;
        this.windowId = windowId;
        this.listener = listener;
        // The layout must be set before the findViewById calls, or they would find no views.
        setContentView(R.layout.dialog_base);
        dialogtitle = (TextView) findViewById(R.id.dialogtitle);
        dialogcontent = (TextView) findViewById(R.id.dialogcontent);
        intput_et = (EditText) findViewById(R.id.intput_et);
        dialogprogress = (ProgressBar) findViewById(R.id.dialogprogress);
        dialogchoose_ll = (LinearLayout) findViewById(R.id.dialogchoose_ll);
        dialogsure = (TextView) findViewById(R.id.dialogsure);
        dialogcancel = (TextView) findViewById(R.id.dialogcancel);

        // Visibility by type: content for "base" and "progressbar", input only for "input",
        // progress only for "progressbar", list only for "list_choose". Buttons show for every
        // type except "list_choose", so an unknown type shows just the title and the buttons.
        boolean isList = "list_choose".equals(type);
        dialogcontent.setVisibility("base".equals(type) || "progressbar".equals(type) ? View.VISIBLE : View.GONE);
        intput_et.setVisibility("input".equals(type) ? View.VISIBLE : View.GONE);
        dialogprogress.setVisibility("progressbar".equals(type) ? View.VISIBLE : View.GONE);
        dialogchoose_ll.setVisibility(isList ? View.VISIBLE : View.GONE);
        findViewById(R.id.dialogbutton_ll).setVisibility(isList ? View.GONE : View.VISIBLE);

        // One handler serves both buttons. The listener tells them apart by the view v it
        // receives.
        View.OnClickListener buttonClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For "input" the content is the typed text. Otherwise it is windowId as a string,
                // for example windowId 5 → "5".
                String content = "input".equals(BaseDialog.this.type)
                        ? intput_et.getText().toString() : String.valueOf(BaseDialog.this.windowId);
                BaseDialog.this.listener.OnClick(BaseDialog.this, v, content);
            }
        };
        dialogsure.setOnClickListener(buttonClick);
        dialogcancel.setOnClickListener(buttonClick);
    }

    public void setTitleText(String text) {
        dialogtitle.setText(text);
    }

    public void setContentText(String text) {
        dialogcontent.setText(text);
    }

    /** 文字为 "" 的按钮隐藏 */
    public void setButtonText(String sure, String cancel) {
        dialogsure.setText(sure);
        // An empty string hides that button. Both arguments must be non-null, since isEmpty is
        // called on them.
        dialogsure.setVisibility(sure.isEmpty() ? View.GONE : View.VISIBLE);
        dialogcancel.setText(cancel);
        dialogcancel.setVisibility(cancel.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void setProgressValue(int value) {
        dialogprogress.setProgress(value);
    }

    /** "list_choose"：每个选项一行，点击回调选项下标 */
    public void setChooseItem(String[] items, int textSizeSp, final BaseDialogChooseListener chooseListener) {
        // Removing old rows first means a repeated call replaces the list rather than appending to
        // it.
        dialogchoose_ll.removeAllViews();
        // 12 dp converted to pixels for this screen, for example 24 px at density 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getContext().getResources().getDisplayMetrics());
        for (int i = 0; i < items.length; i++) {
            // A final copy of i is captured so each row reports its own index. The first row
            // reports 0.
            final int which = i;
            TextView item = new TextView(getContext());
            item.setText(items[i]);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseListener.OnItemClick(BaseDialog.this, v, which);
                }
            });
            // Rows are added in array order, stretched to full width and as tall as their text.
            dialogchoose_ll.addView(item, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }
}
