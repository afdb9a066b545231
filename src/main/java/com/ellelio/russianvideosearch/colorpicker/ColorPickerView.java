package com.ellelio.russianvideosearch.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a row of colours over a band of the chosen one. A touch on the row picks that colour and
 * passes it to the listener.
 */
public class ColorPickerView extends View {

	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	/**
	 * Static, so the dialog's Cancel button can replay a colour to it.
	 */
	public static OnColorChangedListener mListener;

	private static final int[] COLORS = { Color.RED, 0xFFFF8800, Color.YELLOW, Color.GREEN,
			Color.CYAN, Color.BLUE, Color.MAGENTA, Color.WHITE };

	private final Paint mPaint = new Paint();
	private int mColor;

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		mListener = listener;
	}

	public void setColor(int color, boolean callback) {
		mColor = color;
		if (callback && mListener != null) {
			mListener.onColorChanged(color);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = (float) getWidth() / COLORS.length;
		float rowHeight = getHeight() * 3 / 4f;
		for (int i = 0; i < COLORS.length; i++) {
			mPaint.setColor(COLORS[i]);
			canvas.drawRect(i * width, 0, (i + 1) * width, rowHeight, mPaint);
		}
		mPaint.setColor(mColor);
		canvas.drawRect(0, rowHeight, getWidth(), getHeight(), mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < getHeight() * 3 / 4f) {
			int i = (int) (event.getX() * COLORS.length / getWidth());
			setColor(COLORS[Math.min(Math.max(i, 0), COLORS.length - 1)], true);
		}
		return true;
	}
}
