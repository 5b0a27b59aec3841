package com.fennelia.client.andrioid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line TextView that shrinks its text size, down to half the size it was given, until the
 * text fits its width.
 */
public class AutoResizeTextView extends TextView {
	private float maxTextSize;

	public AutoResizeTextView(Context context) {
		this(context, null);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The size from XML or style is the upper bound; shrinking never goes below half of it.
		maxTextSize = getTextSize();
		setSingleLine(true);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		fitText(getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) {
			fitText(w);
		}
	}

	private void fitText(int width) {
		int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
		// A zero size, or no width yet because layout hasn't happened, leaves the text size as it
		// is.
		if (maxTextSize == 0 || available <= 0) {
			return;
		}
		float size = maxTextSize;
		getPaint().setTextSize(size);
		// Steps down one pixel at a time. From 40px it stops at 20px at the least, even if the
		// text still overflows.
		while (size > maxTextSize / 2 && getPaint().measureText(getText().toString()) > available) {
			size -= 1;
			getPaint().setTextSize(size);
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}
