package com.fennelia.client.andrioid.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring whose bar runs clockwise from the top over the given number of degrees (0-360), drawn in
 * the bar colour over a grey rim.
 */
public class ProgressWheel extends View {
	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private int progress;

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A 12dp stroke in pixels, for example 36px at density 3.
		float width = 12 * getResources().getDisplayMetrics().density;
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(width);
		rimPaint.setColor(0xffdddddd);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(width);
		barPaint.setColor(0xff000000);
	}

	/**
	 * Degrees, not percent: 180 draws half the ring.
	 */
	public void setProgress(int degrees) {
		progress = degrees;
		invalidate();
	}

	public void setBarColor(int color) {
		barPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is centred on the arc, so a half-width inset keeps the ring inside the view;
		// a 36px stroke gets an 18px inset.
		float inset = rimPaint.getStrokeWidth() / 2;
		// The largest centred square. A 300x200 view gets a 200px square from x 50 to 250.
		float size = Math.min(getWidth(), getHeight());
		bounds.set((getWidth() - size) / 2 + inset, (getHeight() - size) / 2 + inset,
				(getWidth() + size) / 2 - inset, (getHeight() + size) / 2 - inset);
		canvas.drawArc(bounds, 0, 360, false, rimPaint);
		// -90 is twelve o'clock, and a positive sweep runs clockwise.
		canvas.drawArc(bounds, -90, progress, false, barPaint);
	}
}
