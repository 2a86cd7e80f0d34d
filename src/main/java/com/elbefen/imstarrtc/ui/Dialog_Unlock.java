/*
 * Shows a full-screen dialog over an Activity that asks the user to draw the saved gesture
 * pattern, and acts on the result according to from_type. The constructor sizes the window and
 * binds the views, then wires the listeners; that order matters because the listener setup uses
 * the bound views. A correct pattern resets the failure count and dismisses the dialog, with extra
 * steps for some from_type values. Five wrong patterns, or a confirmed "forget" request, clear the
 * saved pattern, send "loginout" through JZCallBack and dismiss. WXModule_IM.IsShowDialog is set
 * true in show() and reset to false by the dismiss listener, and the back key cannot close the
 * dialog.
 */
package com.elbefen.imstarrtc.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.elbefen.imstarrtc.MLOC;
import com.elbefen.imstarrtc.R;
import com.elbefen.imstarrtc.WXModule_IM;
import com.elbefen.imstarrtc.helper.BaseDialog;
import com.elbefen.imstarrtc.helper.BaseDialogListener;
import com.elbefen.imstarrtc.pattern.GuideGesturePasswordActivity;
import com.elbefen.imstarrtc.pattern.LockPatternView;
import com.elbefen.imstarrtc.utils.AEvent;
import com.elbefen.imstarrtc.utils.ForegroundCallbacks;
import com.elbefen.imstarrtc.utils.IEventListener;
import com.elbefen.imstarrtc.utils.callback2.JZCallBack;
import com.elbefen.imstarrtc.utils.callback2.JZCallBackDataVo;

import java.util.List;

/**
 * Implements IEventListener so that addListener_core can register this dialog with AEvent for the
 * "UPDATE_UNLOCK_VIEW" event.
 */
public class Dialog_Unlock extends Dialog implements IEventListener {
    private LockPatternView mLockPatternView; // 手势密码输入交互
    private TextView
            mHeadTextView, // 标题显示 TextView
            gesturepwd_unlock_forget, // 忘记手势密码
            top_view;


    /**
     * Is reset to 0 only on a correct pattern, a confirmed "forget", or the fifth failure.
     * Dismissing the dialog does not reset it, so the count carries over if this same instance is
     * shown again.
     */
    private int mFailedPatternAttemptsSinceLastTimeout = 0; // 输入错误次数
    private Animation mShakeAnim; // 解锁错误抖动动画（弹出输入错误次数提示）
    public Activity context;
    /**
     * Must not be null, because a correct pattern calls from_type.equals. Only "start_app",
     * "message" and "validation" lead to a dismiss on success.
     */
    private String from_type;

    public Dialog_Unlock(Activity ctx, String from_type) {
        super(ctx, R.style.Translucent_NoTitle_Unlock);
        this.context = ctx;
        this.from_type = from_type;
        // The translucent status flag is added before setContentView, so the layout is inflated
        // into a window that already draws under the status bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.gesturepassword_unlock_popup);
        WindowManager.LayoutParams mLayoutParams = getWindow().getAttributes();
        // setViewWH must run before anything else here, and getViewId must run before addListener
        // and init, because both dereference the view fields it fills.
        setViewWH();
        getViewId();
        addListener();
        init();
    }

    private void setDialogTheme()
    {

        getWindow().setGravity(Gravity.TOP);

        getWindow().setBackgroundDrawable(new ColorDrawable());
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        }
    }
    public void setViewWH() {
        Display display = context.getWindowManager().getDefaultDisplay();
        // 得到屏幕的宽高，对话框铺满整个屏幕
        int realWidth;
        int realHeight;
        Point point = new Point();
        // From API 17, getRealSize includes the system bars. The dialog then covers the whole
        // panel, for example 1080x2340 instead of a smaller usable area; older devices fall back
        // to getSize.
        if (Build.VERSION.SDK_INT >= 17){
            display.getRealSize(point);
        }else{
            display.getSize(point);
        }
        realWidth = point.x;
        realHeight = point.y;
        WindowManager.LayoutParams dialogWindowAttributes = getWindow().getAttributes();
        dialogWindowAttributes.width = realWidth;
        dialogWindowAttributes.height = realHeight;

        getWindow().setAttributes(dialogWindowAttributes);
    }
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Returning true consumes the back key, so the dialog's default cancel-on-back never runs
        // and the user must unlock or log out.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 拦截返回键，不允许关闭解锁界面

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void init() {
        // The pattern listener is attached here, after getViewId has found mLockPatternView.
        mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
        mLockPatternView.setTactileFeedbackEnabled(true); // 设置允许手势轨迹触摸反馈

        mShakeAnim = AnimationUtils.loadAnimation(context, R.anim.shake_x); // 加载“抖动”动画效果
        // Subscribes to AEvent; matching events arrive in dispatchEvent.
        addListener_core();
    }

    private void addListener() {
        // 关闭后重置对话框显示标志
        this.setOnDismissListener(new OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                Log.e("uni交互:","Dialog_Unlock执行了onDismiss");
                // Runs on every dismissal, whether after success, after the fifth failure or after
                // "forget", and clears the flag that show() sets.
                WXModule_IM.IsShowDialog=false;
            }
        });

        // 添加监听－－》忘记手势密码
        gesturepwd_unlock_forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // The listener receives the clicked view. The confirmation dialog is dismissed
                    // on any button, but the logout steps run only when the view is
                    // R.id.dialogsure.
                    BaseDialog sweetDialog = new BaseDialog(context, "base", 200,new BaseDialogListener() {
                        @Override
                        public void OnClick(Dialog sweetAlertDialog, View view,String type) {
                            sweetAlertDialog.dismiss();
                            if (view.getId() == R.id.dialogsure){
                                try {

                                    // Performs the same clear-and-logout sequence as the fifth
                                    // wrong pattern, and also resets the counter and header so a
                                    // reused instance starts fresh.
                                    MLOC.mLockPatternUtils.saveLockPattern(null); // 清除手势密码
                                    // 退出用户
                                    JZCallBack.single("imstarrtc").send("Unlock", new JZCallBackDataVo<>().setData("loginout"));
                                    mFailedPatternAttemptsSinceLastTimeout=0;
                                    mHeadTextView.setText("请验证手势密码");
                                    mHeadTextView.setTextColor(Color.WHITE);
                                    mHeadTextView.clearAnimation();
                                    Dialog_Unlock.this.dismiss();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }


                        }

                    });
                    sweetDialog.setContentText("此操作将会退出您的账号，并且清空手势密码！确定要这么做吗？");
                    sweetDialog.setTitleText("操作信息");
                    sweetDialog.show();
                }catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // Setting a click listener makes top_view clickable, so taps on it are consumed there and
        // do nothing.
        top_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    private void getViewId() {
        // 绘制绘图控件
        mLockPatternView = findViewById(R.id.gesturepwd_unlock_lockview);
        // 解锁头标题提示
        mHeadTextView = findViewById(R.id.gesturepwd_unlock_text);
        // 忘记手势密码
        gesturepwd_unlock_forget = findViewById(R.id.gesturepwd_unlock_forget);
        top_view = findViewById(R.id.top_view);
    }

    /**
     * Called from show() after super.show(), so a dialog opened when no pattern has been saved
     * closes immediately.
     */
    private void onResumeDialog(){
        // 如果当前没有手势密码，则不需要解锁
        if (!MLOC.mLockPatternUtils.savedPatternExists()) {
            Log.e("uni交互 onResumeDialog:","dismiss");
            this.dismiss();
        }
    }

    // 开启手势密码监听器
    protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener() {

        @Override
        public void onPatternStart() { // 手势开始
            // Cancels a clear still pending from a previous wrong attempt, so the 2-second
            // runnable cannot wipe the pattern now being drawn.
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
            patternInProgress();
        }

        @Override
        public void onPatternCleared() { // 手势清除
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            // A null pattern is ignored and does not count as a failure.
            if (pattern == null)
                return;

            if (MLOC.mLockPatternUtils.checkPattern(pattern)) { // 手势正确

                mFailedPatternAttemptsSinceLastTimeout = 0; // 失败次数清空

                mHeadTextView.setText("请验证手势密码");
                mHeadTextView.setTextColor(Color.WHITE);
                mHeadTextView.clearAnimation();

                // These are three independent checks, and at most one can match. Any other
                // from_type resets the counter and header text but leaves the dialog open.
                if(from_type.equals("start_app")){
                    mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct); // 设置手势解锁显示模式为正确
                    ForegroundCallbacks.isScreenOff=false;
                    // 关闭解锁对话框
                    Dialog_Unlock.this.dismiss();

                    // Stores the unlock time as a decimal string of epoch milliseconds under the
                    // "destroyTime" key.
                    MLOC.saveSharedData(context,"destroyTime",""+System.currentTimeMillis());
                    Log.e("uni交互:","dissmiss onPatternDetected"+System.currentTimeMillis());
                }
                if(from_type.equals("message")){
                    mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct); // 设置手势解锁显示模式为正确
                    Dialog_Unlock.this.dismiss();
                    Log.e("uni交互:","from_type.equals(\"message\") "+System.currentTimeMillis());

                }
                if(from_type.equals("validation")){
                    mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct); // 设置手势解锁显示模式为正确
                    // Opens GuideGesturePasswordActivity from the host Activity first, then
                    // dismisses the dialog.
                    Intent mIntent = new Intent();
                    mIntent.setClass(context, GuideGesturePasswordActivity.class); // 跳转到手势密码引导界面
                    context.startActivity(mIntent);
                    Log.e("uni交互:","from_type.equals(\"validation\") "+System.currentTimeMillis());

                    Dialog_Unlock.this.dismiss();
                }


            } else { // 手势错误

                mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong); // 设置手势解锁显示模式为错误
                mFailedPatternAttemptsSinceLastTimeout++; // 错误次数+1
                // Five attempts are allowed. After 1 failure retry is 4 and after 4 failures it is
                // 1. On the 5th failure retry is 0, and that text is replaced at once by the reset
                // in the branch below.
                int retry = 5 - mFailedPatternAttemptsSinceLastTimeout;
                if (retry >= 0) { // 提示剩余可尝试次数
                    mHeadTextView.setText("密码错误，还可以再输入" + retry + "次");
                    mHeadTextView.setTextColor(Color.RED);
                    mHeadTextView.startAnimation(mShakeAnim); // 开始动画反馈（抖动）
                }

                // At 5 failures the counter and header are reset before the pattern is cleared and
                // the logout message is sent, then the dialog closes.
                if (mFailedPatternAttemptsSinceLastTimeout >= 5) { // 达到最大次数，清除手势密码并退出账号

                    mFailedPatternAttemptsSinceLastTimeout = 0; // 设置失败次数为0
                    mHeadTextView.setText("请验证手势密码");
                    mHeadTextView.setTextColor(Color.WHITE);
                    mHeadTextView.clearAnimation();

                    MLOC.mLockPatternUtils.saveLockPattern(null); // 清除手势密码

                    // 退出用户
                    JZCallBack.single("imstarrtc").send("Unlock", new JZCallBackDataVo<>().setData("loginout"));
                    Log.e("uni交互:","退出账号的操作 "+System.currentTimeMillis());

                    Dialog_Unlock.this.dismiss();

                } else {

                    // A wrong pattern below the limit stays shown in Wrong mode for 2000 ms before
                    // mClearPatternRunnable erases it. No clear is posted when the limit is
                    // reached, because the dialog closes.
                    mLockPatternView.postDelayed(mClearPatternRunnable, 2000);
                }
            }
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

        }

        private void patternInProgress() {

        }
    };

    // 将手势视图清理重绘
    private Runnable mClearPatternRunnable = new Runnable() {
        public void run() {
            // The runnable is posted on mLockPatternView and cancelled in onPatternStart and
            // onPatternCleared.
            mLockPatternView.clearPattern();
        }
    };

    private void addListener_core() {
        // The registration uses the event ID "UPDATE_UNLOCK_VIEW", the same string that
        // dispatchEvent switches on.
        AEvent.addListener("UPDATE_UNLOCK_VIEW", this); // 刷新

    }


    @Override
    public void show() {
        // The saved-pattern check runs after the window is shown, so with no saved pattern
        // dismiss() closes it at once (before show() it would do nothing).
        WXModule_IM.IsShowDialog=true;
        super.show();
        onResumeDialog();
    }

    /**
     * AEvent delivers events for the IDs registered in addListener_core to this method.
     */
    @Override
    public void dispatchEvent(String aEventID, boolean witnessed, Object object) {
        switch (aEventID) {
            case "UPDATE_UNLOCK_VIEW":
                break;
        }
    }
}
