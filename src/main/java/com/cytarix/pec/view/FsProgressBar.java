/*
 * A horizontal progress bar drawn by hand: a reached line from the left, the percentage text right
 * after it, and an unreached line to the right end. Heights, colours, text size and padding come
 * from XML attributes, with dp defaults. The constructor sets the paint's text size, so onMeasure
 * and onDraw measure the text the same way.
 */
package com.cytarix.pec.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.cytarix.pec.h5.R;

/**
 * 横向进度条，进度位置显示百分比文字
 */
public class FsProgressBar extends ProgressBar {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mReachColor;
	private int mReachHeight;
	private int mUnreachColor;
	private int mUnreachHeight;
	private int mTextColor;
	private int mTextSize;
	private int mTextPadding;

	public FsProgressBar(Context context, AttributeSet attrs) {
		// Passing the horizontal style attribute gives the bar the platform's horizontal progress
		// style by default.
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FsProgressBar);
		mReachColor = a.getColor(R.styleable.FsProgressBar_reach_bar_color, 0xFF2196F3);
		mReachHeight = a.getDimensionPixelSize(R.styleable.FsProgressBar_reach_bar_height, dp(2));
		mUnreachColor = a.getColor(R.styleable.FsProgressBar_unreach_bar_color, 0xFFD3D6DA);
		mUnreachHeight = a.getDimensionPixelSize(R.styleable.FsProgressBar_unreach_bar_height, dp(2));
		// The text colour defaults to the reached colour read above, so this line must stay after
		// that read.
		mTextColor = a.getColor(R.styleable.FsProgressBar_progress_text_color, mReachColor);
		mTextSize = a.getDimensionPixelSize(R.styleable.FsProgressBar_progress_text_size, dp(10));
		mTextPadding = a.getDimensionPixelSize(R.styleable.FsProgressBar_progress_text_padding, dp(5));
		a.recycle();
		mPaint.setTextSize(mTextSize);
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The content height is the largest of the two line heights and the text height. The width
		// is whatever the parent offers.
		int content = (int) Math.max(Math.max(mReachHeight, mUnreachHeight), mPaint.descent() - mPaint.ascent());
		setMeasuredDimension(width, resolveSize(content + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		float cy = getHeight() / 2f;
		// The percentage uses integer division and rounds down. For example, progress 37 of 120
		// gives 3700/120 = 30%. A max of 0 is treated as 1, so nothing is divided by zero.
		String text = getProgress() * 100 / Math.max(getMax(), 1) + "%";
		float textWidth = mPaint.measureText(text);
		// Float division gives the exact reached end. For example, 600 px of width at 30/120 puts
		// it 150 px past the left padding.
		float reachEnd = getPaddingLeft() + width * (float) getProgress() / Math.max(getMax(), 1);
		// If the text and its two paddings would pass the right edge, the reached line is pulled
		// back so the text ends at that edge, and no unreached line is drawn.
		boolean full = reachEnd + textWidth + mTextPadding * 2 > getPaddingLeft() + width;
		if (full) {
			reachEnd = getPaddingLeft() + width - textWidth - mTextPadding * 2;
		}
		float textStart = reachEnd + mTextPadding;
		// At zero progress the reached line would have no length, so it is skipped.
		if (reachEnd > getPaddingLeft()) {
			mPaint.setColor(mReachColor);
			mPaint.setStrokeWidth(mReachHeight);
			canvas.drawLine(getPaddingLeft(), cy, reachEnd, cy, mPaint);
		}
		mPaint.setColor(mTextColor);
		// Shifting the baseline by half of descent+ascent centres the text on the line.
		canvas.drawText(text, textStart, cy - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
		if (!full) {
			mPaint.setColor(mUnreachColor);
			mPaint.setStrokeWidth(mUnreachHeight);
			// The unreached line starts one padding after the end of the text.
			canvas.drawLine(textStart + textWidth + mTextPadding, cy, getPaddingLeft() + width, cy, mPaint);
		}
	}
}
