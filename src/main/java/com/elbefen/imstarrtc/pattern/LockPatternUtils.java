/*
 * Keeps the gesture password in a private preferences file, only as a SHA-256 hex digest of the
 * ordered cell sequence, never as the cells themselves. Whether the key exists is what
 * savedPatternExists reports as a password being set.
 */
package com.elbefen.imstarrtc.pattern;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * 手势密码的保存与校验：只在本应用的 SharedPreferences 中保存图案的 SHA-256 摘要。
 */
public class LockPatternUtils {
	private static final String PREFS_NAME = "lock_pattern";
	private static final String KEY_PATTERN_HASH = "pattern_hash";

	private final SharedPreferences mPrefs;

	public LockPatternUtils(Context context) {
		mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** 是否已设置手势密码 */
	public boolean savedPatternExists() {
		return mPrefs.contains(KEY_PATTERN_HASH);
	}

	/** 保存手势密码；pattern 为 null 时清除（关闭手势密码） */
	public void saveLockPattern(List<LockPatternView.Cell> pattern) {
		if (pattern == null) {
			// commit writes synchronously, so the change is stored before the caller goes on, for
			// example before the create screen finishes.
			mPrefs.edit().remove(KEY_PATTERN_HASH).commit();
		} else {
			mPrefs.edit().putString(KEY_PATTERN_HASH, patternToHash(pattern)).commit();
		}
	}

	/** 与已保存的图案比较；没有保存时返回 false */
	public boolean checkPattern(List<LockPatternView.Cell> pattern) {
		String saved = mPrefs.getString(KEY_PATTERN_HASH, null);
		return saved != null && saved.equals(patternToHash(pattern));
	}

	private static String patternToHash(List<LockPatternView.Cell> pattern) {
		byte[] bytes = new byte[pattern.size()];
		for (int i = 0; i < pattern.size(); i++) {
			LockPatternView.Cell cell = pattern.get(i);
			// Each cell becomes its index 0 to 8, e.g. row 1 column 2 gives 5. Order matters, so
			// the same cells drawn in another order hash differently.
			bytes[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
		}
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(bytes);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// SHA-256 is a required MessageDigest algorithm on every Java platform, so this path
			// is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
