/*
 * Refits the text size whenever the text or the width changes, stepping down one pixel at a time
 * from the size the view started with.
 */
package com.lanvara.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line TextView that shrinks its text size until the text fits its width, never growing
 * past the size it was given.
 */
public class GSAutoFitTextView extends TextView {

	private static final float MIN_TEXT_SIZE_PX = 8f;
	private float mMaxTextSize;

	public GSAutoFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Read once, before any refit shrinks the size, so a later refit can grow the text back up
		// to this size.
		mMaxTextSize = getTextSize();
		setSingleLine();
	}

	private void refitText(CharSequence text, int viewWidth) {
		// Before layout the width is 0, so the first real fit happens in onSizeChanged.
		int width = viewWidth - getPaddingLeft() - getPaddingRight();
		if (width <= 0) {
			return;
		}
		// Trial sizes are set on a copy so the view's own paint is left untouched.
		Paint paint = new Paint(getPaint());
		float size = mMaxTextSize;
		paint.setTextSize(size);
		// Stops at 8 px even if the text still overflows; starting from 20 px this takes at most
		// 12 steps.
		while (size > MIN_TEXT_SIZE_PX && paint.measureText(text.toString()) > width) {
			size -= 1f;
			paint.setTextSize(size);
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		refitText(text, getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) {
			refitText(getText(), w);
		}
	}
}
