/*
 * Records a new unlock pattern in two steps. The first drawing is held in mFirstPattern, and the
 * second must match it cell for cell. Only then is it passed to MLOC.mLockPatternUtils, which
 * stores its hash, and the screen closes. A mismatch drops the first drawing, so the user starts
 * over. The intent's "type" extra only changes the title text.
 */
package com.elbefen.imstarrtc.pattern;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.elbefen.imstarrtc.MLOC;
import com.elbefen.imstarrtc.R;
import com.elbefen.imstarrtc.helper.SystemBarTintManager;

import java.util.List;

/**
 * 创建或修改手势密码（intent extra "type" 为 create 或 edit）：绘制一次，再绘制一次确认，两次一致才保存。
 */
public class CreateGesturePasswordActivity extends Activity {
	private LockPatternView mLockPatternView;
	private TextView mHeadTextView;
	private Animation mShakeAnim;
	// 第一次绘制的图案，等待确认
	private List<LockPatternView.Cell> mFirstPattern = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gesturepassword_create);
		SystemBarTintManager.setSystemTitleColorResource(this, R.color.gesture_background, false);

		TextView title = (TextView) findViewById(R.id.gesturepwd_create_title);
		title.setText("edit".equals(getIntent().getStringExtra("type")) ? "修改手势密码" : "创建手势密码");
		mHeadTextView = (TextView) findViewById(R.id.gesturepwd_create_text);
		// Shake animation played on the header when the confirmation does not match.
		mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
		mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_create_lockview);
		mLockPatternView.setOnPatternListener(mPatternListener);
		mLockPatternView.setTactileFeedbackEnabled(true);
	}

	private LockPatternView.OnPatternListener mPatternListener = new LockPatternView.OnPatternListener() {
		public void onPatternStart() {
			// Puts the header back to white after the red mismatch colour when a new drawing
			// starts.
			mHeadTextView.setTextColor(Color.WHITE);
		}

		public void onPatternCleared() {
		}

		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		}

		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			if (mFirstPattern == null) {
				// The view passes a fresh copy of its list, so the clear below does not empty this
				// saved pattern.
				mFirstPattern = pattern;
				mLockPatternView.clearPattern();
				mHeadTextView.setText("请再次绘制解锁图案");
			} else if (mFirstPattern.equals(pattern)) {
				// List.equals compares cells in order; Cell has no equals of its own, but the view
				// has one shared instance per grid point, so identity comparison is enough.
				MLOC.mLockPatternUtils.saveLockPattern(pattern);
				Toast.makeText(CreateGesturePasswordActivity.this, "手势密码设置成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				// 两次不一致：不保存，从第一次绘制重新开始
				mFirstPattern = null;
				// The wrong drawing stays on screen in red until the next touch-down clears it.
				mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				mHeadTextView.setText("与上次绘制不一致，请重新绘制");
				mHeadTextView.setTextColor(Color.RED);
				mHeadTextView.startAnimation(mShakeAnim);
			}
		}
	};
}
