/*
 * Shows a gesture lock screen that checks a drawn pattern against the one held by
 * MLOC.mLockPatternUtils and acts on the launch reason given in the intent extras. That reason is
 * read once in onCreate into from_type. It decides what a correct pattern does: close the screen,
 * or open GuideGesturePasswordActivity. It also decides whether Back may leave. The fifth wrong
 * pattern, or a confirmed tap on the forget link, clears the stored pattern, sends "loginout" on
 * the "imstarrtc" JZCallBack channel and closes the screen.
 */
package com.elbefen.imstarrtc.pattern;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.elbefen.imstarrtc.MLOC;
import com.elbefen.imstarrtc.R;
import com.elbefen.imstarrtc.helper.BaseDialog;
import com.elbefen.imstarrtc.helper.BaseDialogListener;
import com.elbefen.imstarrtc.helper.SystemBarTintManager;
import com.elbefen.imstarrtc.utils.ForegroundCallbacks;
import com.elbefen.imstarrtc.utils.callback2.JZCallBack;
import com.elbefen.imstarrtc.utils.callback2.JZCallBackDataVo;

import java.util.List;

@SuppressWarnings("deprecation")
public class UnlockGesturePasswordActivity extends Activity {
    private LockPatternView mLockPatternView;
    /**
     * Counts wrong patterns. At 5 the account is logged out. It goes back to 0 only in the
     * countdown's onFinish inside attemptLockout.
     */
    private int mFailedPatternAttemptsSinceLastTimeout = 0;
    private CountDownTimer mCountdownTimer = null;
    private Handler mHandler = new Handler();
    private TextView mHeadTextView;
    private Animation mShakeAnim;

    private Toast mToast;
    private String from_type = "";

    private TextView gesturepwd_unlock_forget;

    /**
     * Posted 2000 ms after a wrong pattern to wipe the red path. The pattern callbacks remove it,
     * so it cannot erase a path the user has just started drawing.
     */
    private Runnable mClearPatternRunnable = new Runnable() {
        public void run() {
            mLockPatternView.clearPattern();
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gesturepassword_unlock);
        SystemBarTintManager.setSystemTitleColorResource(this,
                R.color.gesture_background, false);
        mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_unlock_lockview);
        mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
        mLockPatternView.setTactileFeedbackEnabled(true);

        mHeadTextView = (TextView) findViewById(R.id.gesturepwd_unlock_text);
        mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);

        gesturepwd_unlock_forget = (TextView) findViewById(R.id.gesturepwd_unlock_forget);

        // The launching intent must carry extras with a non-null "String" value, because equals is
        // called on it everywhere. The values handled are "start_app", "message" and "validation".
        from_type = getIntent().getExtras().getString("String");

        // The same condition in onDestroy resets the flag, so it is true only while a start_app
        // unlock screen exists.
        if (from_type.equals("start_app")) {
            ForegroundCallbacks.IsShowUnlockActivity = true;
        }


        gesturepwd_unlock_forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    BaseDialog dialog = new BaseDialog(UnlockGesturePasswordActivity.this,
                            "base", 200, new BaseDialogListener() {
                        @Override
                        public void OnClick(Dialog dlg, View v, String windowId) {
                            dlg.dismiss();
                            // dismiss runs first, so any button closes the dialog. Only the
                            // confirm button clears the pattern and logs out.
                            if (v.getId() == R.id.dialogsure) {
                                try {
                                    // Saving null clears the stored pattern. After that,
                                    // onResume's savedPatternExists check also finishes this
                                    // screen if it resumes.
                                    MLOC.mLockPatternUtils.saveLockPattern(null);
                                    JZCallBack.single("imstarrtc").send(
                                            "Unlock",
                                            new JZCallBackDataVo().setData("loginout"));
                                    finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    dialog.setContentText("此操作将会退出您的账号，并且清空手势密码！确定要这么做吗？");
                    dialog.setTitleText("操作信息");
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    protected void onResume() {
        super.onResume();
        // With no stored pattern there is nothing to check against, for example after a logout
        // cleared it, so the screen closes itself.
        if (!MLOC.mLockPatternUtils.savedPatternExists()) {
            Log.e("uni交互 onResume:", "结束Activity");
            finish();
        }
    }

    protected void onStop() {
        super.onStop();
    }

    protected void onDestroy() {
        if (from_type.equals("start_app")) {
            ForegroundCallbacks.IsShowUnlockActivity = false;
        }

        super.onDestroy();
        // This is written on every destroy, whatever the launch reason. The start_app success
        // branch also writes it at the moment of unlock.
        MLOC.saveSharedData(this, "destroyTime",System.currentTimeMillis()+"");
        Log.e("uni交互:", "结束Activity onDestroy " + System.currentTimeMillis());

        // Cancelling stops a running lockout countdown from updating views of a destroyed
        // activity.
        if (mCountdownTimer != null)
            mCountdownTimer.cancel();
    }

    protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener() {
        public void onPatternStart() {
            // A new gesture cancels any pending clear, so the old timer cannot wipe the new path
            // halfway through.
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
            patternInProgress();
        }

        public void onPatternCleared() {
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
        }

        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        }

        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            // A null result is ignored and neither counts as a failure nor shows anything.
            if (pattern == null)
                return;
            if (MLOC.mLockPatternUtils.checkPattern(pattern)) {
                // These are independent checks on from_type. With any other value, a correct
                // pattern leaves the screen open and unchanged.
                if (from_type.equals("start_app")) {
                    mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                    UnlockGesturePasswordActivity.this.finish();
                    // Marks the screen-off lock as satisfied once the user has unlocked at app
                    // start.
                    ForegroundCallbacks.isScreenOff = false;
                    MLOC.saveSharedData(UnlockGesturePasswordActivity.this, "destroyTime", System.currentTimeMillis() + "");
                    Log.e("uni交互:", "销毁时间 onPatternDetected" + System.currentTimeMillis());
                }

                if (from_type.equals("message")) {
                    mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                    UnlockGesturePasswordActivity.this.finish();
                    Log.e("uni交互:", "from_type.equals(\"message\") " + System.currentTimeMillis());
                }

                if (from_type.equals("validation")) {
                    mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                    Intent intent = new Intent();
                    // For validation, a correct pattern is proof of the old gesture. The screen
                    // moves on to GuideGesturePasswordActivity and then closes itself.
                    intent.setClass(UnlockGesturePasswordActivity.this, GuideGesturePasswordActivity.class);
                    UnlockGesturePasswordActivity.this.startActivity(intent);
                    Log.e("uni交互:", "from_type.equals(\"validation\") " + System.currentTimeMillis());
                    UnlockGesturePasswordActivity.this.finish();
                }


            } else {
                mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                mFailedPatternAttemptsSinceLastTimeout += 1;
                // Example: the first failure makes the count 1, so retry is 4. The fifth failure
                // shows 0 and then triggers the logout below.
                int retry = 5 - mFailedPatternAttemptsSinceLastTimeout;
                if (retry >= 0) {
                    mHeadTextView.setText("密码错误，还可以再输入" + retry + "次");
                    mHeadTextView.setTextColor(Color.RED);
                    mHeadTextView.startAnimation(mShakeAnim);
                }

                // Same steps as the confirmed forget dialog: clear the pattern, send "loginout",
                // and close.
                if (mFailedPatternAttemptsSinceLastTimeout >= 5) {
                    MLOC.mLockPatternUtils.saveLockPattern(null);
                    JZCallBack.single("imstarrtc").send(
                            "Unlock",
                            new JZCallBackDataVo().setData("loginout"));
                    Log.e("uni交互:", "退出账号的操作 " + System.currentTimeMillis());
                    UnlockGesturePasswordActivity.this.finish();
                } else {
                    // The wrong path stays on screen in red for 2 seconds before
                    // mClearPatternRunnable clears it.
                    mLockPatternView.postDelayed(mClearPatternRunnable, 2000);
                }
            }
        }

        private void patternInProgress() {
        }
    };

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is KeyEvent.KEYCODE_BACK. The repeat check makes a held key act once. Returning true
        // consumes the key, so for start_app Back does nothing and the unlock cannot be skipped.
        if (keyCode == 4 && event.getRepeatCount() == 0) {
            if (!from_type.equals("start_app")) {
                UnlockGesturePasswordActivity.this.finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Disables input for what is left of a 30-second lockout, measured from the "unlockErrorTime"
     * shared value. It shows a per-second countdown, then re-enables input and resets the failure
     * count.
     */
    Runnable attemptLockout = new Runnable() {
        @Override
        public void run() {
            long loginTime = Long.valueOf(MLOC.loadSharedData(UnlockGesturePasswordActivity.this, "unlockErrorTime", "0"));
            // Example: if the error was 10000 ms ago, the duration is 30001 - 10000 + 1000 = 21001
            // ms. The extra second covers the minus one applied in onTick.
            loginTime = 30001 - (System.currentTimeMillis() - loginTime) + 1000;

            mLockPatternView.clearPattern();
            mLockPatternView.setEnabled(false);
            mCountdownTimer = new CountDownTimer(loginTime, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Example: at 21001 ms the tick shows 21 - 1 = 20 seconds. Once the value
                    // drops to 0 or below, the normal prompt returns in white.
                    int secondsRemaining = (int) (millisUntilFinished / 1000) - 1;
                    if (secondsRemaining > 0) {
                        mHeadTextView.setText(secondsRemaining + " 秒后重试");
                    } else {
                        mHeadTextView.setText("请验证手势密码");
                        mHeadTextView.setTextColor(Color.WHITE);
                    }
                }

                @Override
                public void onFinish() {
                    mLockPatternView.setEnabled(true);
                    // Gives the user a fresh set of 5 attempts after the lockout ends.
                    mFailedPatternAttemptsSinceLastTimeout = 0;
                }
            }.start();
        }
    };
}
