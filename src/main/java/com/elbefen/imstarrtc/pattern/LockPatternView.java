/*
 * Turns a finger drag across a 3x3 grid into an ordered list of cells. Touch events go through
 * trackPoint, which hit-tests the point against each cell's circle and passes hits to addCell.
 * addCell fills in a middle cell the drag jumped over. appendCell then records the cell in both
 * mPattern and mPatternDrawLookup and notifies the listener. On lift the listener gets a copy of
 * the pattern, which stays drawn until the next touch-down clears it. Drawing and hit testing both
 * derive from cellSize, so they always agree.
 */
package com.elbefen.imstarrtc.pattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 手势密码视图：手指拖过的点依次连成图案，抬起时交给 OnPatternListener。
 */
public class LockPatternView extends View {

	/** 九宫格中的一个点 */
	public static class Cell {
		private final int row;
		private final int column;

		/**
		 * Private, so the only instances are the nine in CELLS and cells can be compared by
		 * identity.
		 */
		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}
	}

	/**
	 * One shared instance per grid position, indexed [row][column].
	 */
	private static final Cell[][] CELLS = new Cell[3][3];

	static {
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				CELLS[i][j] = new Cell(i, j);
			}
		}
	}

	/** 显示模式：正确与错误用不同颜色绘制 */
	public enum DisplayMode {
		Correct, Wrong
	}

	/**
	 * Called from onTouchEvent; every list passed is a new copy that the listener may keep.
	 */
	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	private static final int COLOR_NORMAL = Color.parseColor("#CCCCCC");
	private static final int COLOR_CORRECT = Color.parseColor("#2D8CF0");
	private static final int COLOR_WRONG = Color.parseColor("#F04848");

	private OnPatternListener mOnPatternListener;
	/**
	 * Cells in drawing order; at most nine, because a cell already in the lookup is never added
	 * again.
	 */
	private final ArrayList<Cell> mPattern = new ArrayList<Cell>(9);
	/**
	 * Which cells are in mPattern, indexed [row][column], for constant-time duplicate checks and
	 * for drawing.
	 */
	private final boolean[][] mPatternDrawLookup = new boolean[3][3];
	private DisplayMode mPatternDisplayMode = DisplayMode.Correct;
	private boolean mPatternInProgress = false;
	private boolean mEnableHapticFeedback = false;
	/**
	 * Last touch point, the end of the line drawn from the last cell to the finger.
	 */
	private float mInProgressX = -1;
	private float mInProgressY = -1;

	private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPathPaint.setStyle(Paint.Style.STROKE);
		mPathPaint.setStrokeCap(Paint.Cap.ROUND);
		mPathPaint.setStrokeJoin(Paint.Join.ROUND);
	}

	public void setOnPatternListener(OnPatternListener onPatternListener) {
		mOnPatternListener = onPatternListener;
	}

	public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
		mEnableHapticFeedback = tactileFeedbackEnabled;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		mPatternDisplayMode = displayMode;
		invalidate();
	}

	/** 清除当前图案 */
	public void clearPattern() {
		mPattern.clear();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				mPatternDrawLookup[i][j] = false;
			}
		}
		mPatternDisplayMode = DisplayMode.Correct;
		mPatternInProgress = false;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Uses the smaller measured side for both, so the view is square.
		int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
		setMeasuredDimension(size, size);
	}

	private float cellSize() {
		// One third of the smaller padded side, e.g. a 300px content area gives 100px cells with
		// centres at 50, 150 and 250px past the padding.
		return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float centerX(int column) {
		return getPaddingLeft() + cellSize() * (column + 0.5f);
	}

	private float centerY(int row) {
		return getPaddingTop() + cellSize() * (row + 0.5f);
	}

	/** 触点落在某个点的命中圆内时返回该点 */
	private Cell hitCell(float x, float y) {
		// The hit radius is 35% of a cell, e.g. 35px for 100px cells, so touches in the gaps
		// between cells add nothing.
		float radius = cellSize() * 0.35f;
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				float dx = x - centerX(j), dy = y - centerY(i);
				if (dx * dx + dy * dy <= radius * radius) {
					return CELLS[i][j];
				}
			}
		}
		return null;
	}

	private void addCell(Cell cell) {
		if (mPatternDrawLookup[cell.row][cell.column]) {
			return;
		}
		if (!mPattern.isEmpty()) {
			// 跨过中间点（如首尾同行的两个点）时，把中间点也连上
			Cell last = mPattern.get(mPattern.size() - 1);
			int dRow = cell.row - last.row, dColumn = cell.column - last.column;
			// A jump over a middle cell has each delta 0 or ±2, and not both 0 because duplicates
			// returned early; halving finds the middle, e.g. (0,0) to (2,2) gives (1,1), and a
			// knight move like (0,0) to (1,2) is excluded.
			if (Math.abs(dRow) != 1 && Math.abs(dColumn) != 1) {
				Cell middle = CELLS[last.row + dRow / 2][last.column + dColumn / 2];
				// A middle cell that is already used is not added again, so no cell appears twice.
				if (!mPatternDrawLookup[middle.row][middle.column]) {
					appendCell(middle);
				}
			}
		}
		appendCell(cell);
	}

	private void appendCell(Cell cell) {
		// The first cell of a drag starts the pattern, resets the colour to correct and fires
		// onPatternStart once.
		if (!mPatternInProgress) {
			mPatternInProgress = true;
			mPatternDisplayMode = DisplayMode.Correct;
			if (mOnPatternListener != null) {
				mOnPatternListener.onPatternStart();
			}
		}
		mPatternDrawLookup[cell.row][cell.column] = true;
		mPattern.add(cell);
		if (mEnableHapticFeedback) {
			// These flags make the vibration happen even when haptic feedback is turned off for
			// the view or in system settings.
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
					HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
							| HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
		}
		if (mOnPatternListener != null) {
			mOnPatternListener.onPatternCellAdded(new ArrayList<Cell>(mPattern));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Every touch-down wipes the previous pattern, but onPatternCleared fires only if
				// there was one to clear.
				boolean hadPattern = !mPattern.isEmpty();
				clearPattern();
				if (hadPattern && mOnPatternListener != null) {
					mOnPatternListener.onPatternCleared();
				}
				trackPoint(event.getX(), event.getY());
				return true;
			case MotionEvent.ACTION_MOVE:
				// Replays the batched points so a fast swipe does not skip cells between move
				// events.
				for (int i = 0; i < event.getHistorySize(); i++) {
					trackPoint(event.getHistoricalX(i), event.getHistoricalY(i));
				}
				trackPoint(event.getX(), event.getY());
				return true;
			case MotionEvent.ACTION_UP:
				// Lifting without having touched any cell reports nothing.
				if (!mPattern.isEmpty()) {
					// Stops the line to the finger, but the finished pattern stays drawn.
					mPatternInProgress = false;
					invalidate();
					if (mOnPatternListener != null) {
						mOnPatternListener.onPatternDetected(new ArrayList<Cell>(mPattern));
					}
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				// A cancel clears the pattern only while a drag is still in progress.
				if (mPatternInProgress) {
					clearPattern();
					if (mOnPatternListener != null) {
						mOnPatternListener.onPatternCleared();
					}
				}
				return true;
			default:
				return false;
		}
	}

	private void trackPoint(float x, float y) {
		mInProgressX = x;
		mInProgressY = y;
		Cell cell = hitCell(x, y);
		if (cell != null) {
			addCell(cell);
		}
		// Redraws on every point, so the line follows the finger even between cells.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = cellSize();
		// Nothing can be drawn before layout gives the view a size.
		if (size <= 0) {
			return;
		}
		int activeColor = mPatternDisplayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;

		// 连线
		mPathPaint.setColor(activeColor);
		mPathPaint.setStrokeWidth(size * 0.06f);
		for (int i = 1; i < mPattern.size(); i++) {
			Cell a = mPattern.get(i - 1), b = mPattern.get(i);
			canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), mPathPaint);
		}
		// The line from the last cell to the finger is drawn only while the drag lasts.
		if (mPatternInProgress && !mPattern.isEmpty()) {
			Cell last = mPattern.get(mPattern.size() - 1);
			canvas.drawLine(centerX(last.column), centerY(last.row), mInProgressX, mInProgressY, mPathPaint);
		}

		// 九个点：外圈，选中的再画实心内圆
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				boolean selected = mPatternDrawLookup[i][j];
				mCirclePaint.setStyle(Paint.Style.STROKE);
				mCirclePaint.setStrokeWidth(size * 0.03f);
				mCirclePaint.setColor(selected ? activeColor : COLOR_NORMAL);
				canvas.drawCircle(centerX(j), centerY(i), size * 0.3f, mCirclePaint);
				mCirclePaint.setStyle(Paint.Style.FILL);
				// Selected cells get a filled dot 12% of a cell wide and others 5%, each inside a
				// ring whose radius is 30% of a cell.
				canvas.drawCircle(centerX(j), centerY(i), size * (selected ? 0.12f : 0.05f), mCirclePaint);
			}
		}
	}
}
