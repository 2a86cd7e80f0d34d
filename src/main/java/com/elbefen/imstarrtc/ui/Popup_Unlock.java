/*
 * Shows a full-screen popup that stays up until the user draws the saved gesture pattern, checking
 * it through MLOC.mLockPatternUtils. The constructor inflates the layout, finds the views, wires
 * the listeners and loads the shake animation. show() clears the unlocked flag and closes the
 * popup at once when no pattern is saved. On a correct pattern, mUnlocked is set and the popup
 * acts on from_type. After five wrong tries, the pattern is erased, "loginout" is sent through
 * JZCallBack and the popup closes.
 */
package com.elbefen.imstarrtc.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elbefen.imstarrtc.MLOC;
import com.elbefen.imstarrtc.R;
import com.elbefen.imstarrtc.helper.BaseDialog;
import com.elbefen.imstarrtc.helper.BaseDialogListener;
import com.elbefen.imstarrtc.pattern.GuideGesturePasswordActivity;
import com.elbefen.imstarrtc.pattern.LockPatternView;
import com.elbefen.imstarrtc.pattern.LockPatternView.Cell;
import com.elbefen.imstarrtc.pattern.LockPatternView.DisplayMode;
import com.elbefen.imstarrtc.pattern.LockPatternView.OnPatternListener;
import com.elbefen.imstarrtc.utils.callback2.JZCallBack;
import com.elbefen.imstarrtc.utils.callback2.JZCallBackDataVo;

import java.util.List;

public class Popup_Unlock extends PopupWindow {
	private View contentView;// 该窗口的内容视图
	public Activity context;
	private String from_type;
	
	private TextView gesturepwd_unlock_forget;
	private LockPatternView mLockPatternView;
	private TextView mHeadTextView;
	private Toast mToast;

	/**
	 * Reset on success, on the confirmed "forget" action and on the fifth failure, but not in
	 * show(), so wrong tries carry over between showings of the same instance.
	 */
	private int mFailedPatternAttemptsSinceLastTimeout = 0;
	private CountDownTimer mCountdownTimer = null;
	private Handler mHandler = new Handler();
	private Animation mShakeAnim;
	/**
	 * Set true only by a correct pattern and cleared by show(); the overridden dismiss() reads it
	 * to decide whether the window may close.
	 */
	private boolean mUnlocked = false;// 本次显示中已画对手势
	LinearLayout gesturepwd_root;

	public Popup_Unlock(Activity context, String from_type) {
		// The height passed here is never used, because the other constructor always sets the
		// height to the real screen height.
		this(context, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, from_type);
	}

	/**
	 * 构造泡泡窗体
	 *
	 * @param context
	 * @param width
	 * @param height
	 */
	public Popup_Unlock(Activity context, int width, int height, String from_type) {
		this.context = context;
		this.from_type = from_type;


		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		// With clipping off, the window may extend past the screen bounds, so a window the full
		// real screen height can cover the whole display.
		setClippingEnabled(false);


		// 获取屏幕高度
		Display display = context.getWindowManager().getDefaultDisplay();
		Point point = new Point();
		// On API 17 and later, getRealSize includes system decoration such as the navigation bar,
		// while getSize leaves it out.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			display.getRealSize(point);
		}
		else
		{
			display.getSize(point);
		}
		int screenHeight = point.y;

		// 设置泡泡弹窗的宽度和高度
		this.setWidth(width);
		this.setHeight(screenHeight);

		this.contentView = LayoutInflater.from(context).inflate(R.layout.gesturepassword_unlock_dialog, null);
		this.setContentView(contentView);

		// This order is required: addListener and init dereference the views that getViewId looks
		// up, and calling them first would throw a NullPointerException.
		this.getViewId();
		this.addListener();
		this.init();

		gesturepwd_root = (LinearLayout)contentView.findViewById(R.id.gesturepwd_root);
		// The root must be focusable in touch mode to receive the key events handled below.
		gesturepwd_root.setFocusable(true);
		gesturepwd_root.setFocusableInTouchMode(true);
		gesturepwd_root.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						// Back on key-down is swallowed here; the window's own Back handling calls
						// dismiss(), which keeps the lock open until the pattern is drawn right.
						// Other keys pass through.
						return true;
					}
				}
				return false;
			}
		});
	}
	
	public void show()
	{
		int paddingTop = 0;
		mUnlocked = false;
		showAtLocation(this.contentView, Gravity.TOP, 0, paddingTop);


		// Runs after the popup is shown, so with no saved pattern the window opens and closes
		// immediately; the dismiss gate lets it through because no pattern exists.
		onResumeDialog();
	}
	
	public void init() {
		mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
		mLockPatternView.setTactileFeedbackEnabled(true);
		mShakeAnim = AnimationUtils.loadAnimation(context, R.anim.shake_x);
	}
	
	public void getViewId() {
		mLockPatternView = (LockPatternView) contentView.findViewById(R.id.gesturepwd_unlock_lockview);
		mHeadTextView = (TextView) contentView.findViewById(R.id.gesturepwd_unlock_text);
		gesturepwd_unlock_forget = (TextView) contentView.findViewById(R.id.gesturepwd_unlock_forget);
	}
	
	public void addListener() {
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if (mCountdownTimer != null) {
					mCountdownTimer.cancel();
				}
			}
		});
		gesturepwd_unlock_forget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					BaseDialog baseDialog = new BaseDialog(context, "base", 200, new BaseDialogListener() {
							@Override
							public void OnClick(Dialog dialog, View v, String resultvalue) {
								dialog.dismiss();
								// Only the confirm button leads to erasing the pattern; any other
								// button in the dialog just closes the dialog.
								if(v.getId()== R.id.dialogsure)
								{
									try {
										//清空手势密码
										MLOC.mLockPatternUtils.saveLockPattern(null);
										JZCallBack.single("imstarrtc").send("Unlock", new JZCallBackDataVo<String>().setData("loginout"));
										
										mFailedPatternAttemptsSinceLastTimeout = 0;
										mHeadTextView.setText("请验证手势密码");
										mHeadTextView.setTextColor(Color.WHITE);
										mHeadTextView.clearAnimation();

										dismiss();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						});
					baseDialog.setContentText("此操作将会退出您的账号，并且清空手势密码！确定要这么做吗？");
					baseDialog.setTitleText("操作信息");
					baseDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	public void dismiss() {
		// Back and outside touches also end here: the lock closes only once unlocked, or when no
		// pattern is saved (none at all, or erased by "forget" or the fifth wrong try).
		if (mUnlocked || !MLOC.mLockPatternUtils.savedPatternExists()) {
			super.dismiss();
		}
	}

	private void onResumeDialog()
	{

		if(!MLOC.mLockPatternUtils.savedPatternExists())
		{
			Log.e("uni交互 onResumeDialog:", "dismiss");
			dismiss();
		}
	}
	private Runnable mClearPatternRunnable = new Runnable() {
		@Override
		public void run() {
			// Posted after a wrong try, this wipes the red path that was drawn.
			mLockPatternView.clearPattern();
		}
	};
	protected OnPatternListener mChooseNewLockPatternListener = new OnPatternListener() {
		@Override
		public void onPatternStart() {
			// Cancels a pending clear so that a stroke the user has just started is not wiped
			// partway through.
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
			patternInProgress();
		}
		@Override
		public void onPatternCleared() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}
		@Override
		public void onPatternDetected(List<Cell> pattern) {
			if (pattern == null)
				return;
			if (MLOC.mLockPatternUtils.checkPattern(pattern)) {
				// Set before any dismiss() call below; otherwise the gate would keep the popup
				// open.
				mUnlocked = true;
				mFailedPatternAttemptsSinceLastTimeout = 0;
				mHeadTextView.setText("请验证手势密码");
				mHeadTextView.setTextColor(Color.WHITE);
				mHeadTextView.clearAnimation();
				
				// from_type must be non-null. For any value other than the three handled here, the
				// popup stays up after a correct pattern, but Back or an outside touch will then
				// close it because mUnlocked is true.
				if(from_type.equals("start_app"))
				{
					mLockPatternView.setDisplayMode(DisplayMode.Correct);

					Popup_Unlock.this.dismiss();
					// Stores the unlock time in milliseconds, as a string, under "destroyTime".
					MLOC.saveSharedData(context,"destroyTime", System.currentTimeMillis() + "");
					Log.e("uni交互:","dissmiss onPatternDetected" + System.currentTimeMillis());

				}
				if(from_type.equals("message"))
				{
					mLockPatternView.setDisplayMode(DisplayMode.Correct);

					Popup_Unlock.this.dismiss();
					Log.e("uni交互:","from_type.equals(\"message\") " + System.currentTimeMillis());

				}
				if(from_type.equals("validation"))
				{
					mLockPatternView.setDisplayMode(DisplayMode.Correct);
					//实例化Intent
					Intent intent = new Intent();

					intent.setClass(context, GuideGesturePasswordActivity.class);
					// The activity is started before the popup is dismissed.
					context.startActivity(intent);
					Log.e("uni交互:","from_type.equals(\"validation\") " + System.currentTimeMillis());
					Popup_Unlock.this.dismiss();
				}

			} else {
				mLockPatternView.setDisplayMode(DisplayMode.Wrong);
				mFailedPatternAttemptsSinceLastTimeout++;

				// For example, the first failure gives retry 4 and the text "…还可以再输入4次". The
				// counter never exceeds 5, so retry is always 0 or more. On the fifth failure, the
				// "0" text is replaced straight away by the reset below.
				int retry = 5 - mFailedPatternAttemptsSinceLastTimeout;
				if (retry >= 0) {
					mHeadTextView.setText("密码错误，还可以再输入" + retry + "次");
					mHeadTextView.setTextColor(Color.RED);
					mHeadTextView.startAnimation(mShakeAnim);
				}
				// The fifth failure resets the counter and prompt, erases the saved pattern and
				// logs the account out. The gate in dismiss() then allows the popup to close.
				if (mFailedPatternAttemptsSinceLastTimeout >= 5) {
					mFailedPatternAttemptsSinceLastTimeout = 0;
					mHeadTextView.setText("请验证手势密码");
					mHeadTextView.setTextColor(Color.WHITE);
					mHeadTextView.clearAnimation();
				
					MLOC.mLockPatternUtils.saveLockPattern(null);
					JZCallBack.single("imstarrtc").send("Unlock", new JZCallBackDataVo<String>().setData("loginout"));
					//退出账号
					Log.e("uni交互:","退出账号的操作 " + System.currentTimeMillis());
					Popup_Unlock.this.dismiss();
				} else {
					// Earlier failures leave the wrong path on screen for 2000 ms, unless
					// onPatternStart cancels the clear because a new stroke has begun.
					mLockPatternView.postDelayed(mClearPatternRunnable, 2000);
				}
			}
		}
		private void patternInProgress() {
		}
		@Override
		public void onPatternCellAdded(List<Cell> pattern) {
		}
	};
}
