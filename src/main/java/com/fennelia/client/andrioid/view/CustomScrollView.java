package com.fennelia.client.andrioid.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * A ScrollView that leaves the gestures starting inside its intercept views (the map) to them, so a
 * drag there moves the map instead of scrolling the page.
 */
public class CustomScrollView extends ScrollView {
	private final List<View> interceptScrollViews = new ArrayList<View>();

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The list only grows; adding the same view twice only repeats its check.
	 */
	public void addInterceptScrollView(View view) {
		interceptScrollViews.add(view);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Raw coordinates and getLocationOnScreen are both in screen space, so the check holds at
		// any scroll offset.
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();
		for (View view : interceptScrollViews) {
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			Rect bounds = new Rect(location[0], location[1], location[0] + view.getWidth(),
					location[1] + view.getHeight());
			if (bounds.contains(x, y)) {
				// Not intercepting leaves this event to the child. The check repeats for each
				// event, so a drag that leaves the view can still be taken by the scroll view.
				return false;
			}
		}
		return super.onInterceptTouchEvent(event);
	}
}
