/*
 * Draws a filled circle inscribed in the view, with text centred inside it. The text and colours
 * come from XML attributes; the defaults are white text on a red circle. With no text, only the
 * circle is drawn.
 */
package com.cytarix.pec.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cytarix.pec.h5.R;

/**
 * 圆形背景上居中显示文字（属性：text、textColor、circleColor）
 */
public class CircleTextView extends View {
	private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String mText;

	public CircleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleTextView);
		mText = a.getString(R.styleable.CircleTextView_text);
		mTextPaint.setColor(a.getColor(R.styleable.CircleTextView_textColor, Color.WHITE));
		mCirclePaint.setColor(a.getColor(R.styleable.CircleTextView_circleColor, Color.RED));
		a.recycle();
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The radius is half of the smaller side. For example, 200×100 gives a radius of 50
		// centred at (100, 50).
		float radius = Math.min(cx, cy);
		canvas.drawCircle(cx, cy, radius, mCirclePaint);
		if (mText != null) {
			// The text size scales with the circle, so a radius of 50 gives 40 px text.
			mTextPaint.setTextSize(radius * 0.8f);
			// ascent is negative, so subtracting half of descent+ascent moves the baseline down
			// until the glyphs are vertically centred on cy.
			float baseline = cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
			canvas.drawText(mText, cx, baseline, mTextPaint);
		}
	}
}
