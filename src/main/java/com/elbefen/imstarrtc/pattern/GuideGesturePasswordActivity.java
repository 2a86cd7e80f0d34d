/*
 * Shows the settings screen for the app's gesture unlock pattern, offering to create one when none
 * is saved, or to change or turn off an existing one. onCreate picks the labels from
 * MLOC.mLockPatternUtils, then wires three click handlers. One opens CreateGesturePasswordActivity
 * in create or edit mode. One turns the pattern off after a confirmation dialog. One simply closes
 * the screen.
 */
package com.elbefen.imstarrtc.pattern;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elbefen.imstarrtc.MLOC;
import com.elbefen.imstarrtc.R;
import com.elbefen.imstarrtc.helper.BaseDialog;
import com.elbefen.imstarrtc.helper.BaseDialogListener;
import com.elbefen.imstarrtc.helper.IntentDispose;
import com.elbefen.imstarrtc.helper.SystemBarTintManager;

/**
 * 手势密码设置主页
 */
public class GuideGesturePasswordActivity extends Activity {
	Button gesturepwd_guide_btn;
	Button delete_gestures_password;
	TextView gesturepwd_guide_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gesturepassword_guide);
		SystemBarTintManager.setSystemTitleColorResource(this, R.color.gesture_background, false);
		gesturepwd_guide_btn = (Button) findViewById(R.id.gesturepwd_guide_btn);
		delete_gestures_password=(Button) findViewById(R.id.delete_gestures_password);
		gesturepwd_guide_text=(TextView) findViewById(R.id.gesturepwd_guide_text);

		// The labels and the delete button's visibility are set once here, from whether a pattern
		// is saved. Each click handler checks savedPatternExists again on every tap instead of
		// relying on this snapshot.
		if (!MLOC.mLockPatternUtils.savedPatternExists()) {
			gesturepwd_guide_btn.setText("创建手势密码");
			gesturepwd_guide_btn.setVisibility(View.VISIBLE);
			delete_gestures_password.setVisibility(View.GONE);
			gesturepwd_guide_text.setText("您可以创建一个解锁图案,正确解锁后才能打开本应用");
		} else {
			gesturepwd_guide_btn.setText("修改手势密码");
			gesturepwd_guide_btn.setVisibility(View.VISIBLE);
			delete_gestures_password.setVisibility(View.VISIBLE);
			gesturepwd_guide_text.setText("您可以修改解锁图案,或者关闭解锁图案");
		}
		
		findViewById(R.id.delete_gestures_password).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The delete button is hidden when no pattern exists, so this toast acts as a
				// fallback guard.
				if (!MLOC.mLockPatternUtils.savedPatternExists()) {
					Toast.makeText(GuideGesturePasswordActivity.this, "请先设置一个密码！", Toast.LENGTH_SHORT).show();
				} else {
					try {
						BaseDialog baseDialog= new BaseDialog(GuideGesturePasswordActivity.this, "base", new BaseDialogListener() {
							@Override
							public void OnClick(Dialog dialog, View v, String result) {
								// The dialog is cancelled before branching, so both buttons close
								// it. Any other view id leaves the pattern unchanged.
								dialog.cancel();
								switch (v.getId()) {
								case R.id.dialogcancel:

									break;
								case R.id.dialogsure:
									try {
										// A null pattern is passed, and the toast reports this to
										// the user as the password being turned off.
										MLOC.mLockPatternUtils.saveLockPattern(null);
										GuideGesturePasswordActivity.this.finish();
										Toast.makeText(GuideGesturePasswordActivity.this, "密码已关闭", Toast.LENGTH_SHORT).show();
									} catch (Exception e) {
										e.printStackTrace();
									}
									break;
								default:
									break;
								}
							}

						});
						baseDialog.setContentText("确定要关闭手势密码吗？");
						baseDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		findViewById(R.id.gesturepwd_guide_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle mBundle = new Bundle();
				// The "type" extra tells the next screen its mode. For example, with no saved
				// pattern it receives "create".
				if (!MLOC.mLockPatternUtils.savedPatternExists()) {
					mBundle.putString("type", "create");
				} else {
					mBundle.putString("type", "edit");
				}
				IntentDispose.startActivity(GuideGesturePasswordActivity.this, CreateGesturePasswordActivity.class, mBundle);
				// Finishing removes this screen from the back stack, so leaving the next screen
				// does not return to these labels.
				GuideGesturePasswordActivity.this.finish();
			}
		});
		// left_ll acts as the back control and closes the screen without changing anything.
		findViewById(R.id.left_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GuideGesturePasswordActivity.this.finish();
			}
		});
	}

}
