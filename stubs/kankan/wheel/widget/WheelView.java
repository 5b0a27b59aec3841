/*
 * Stand-in for android-wheel's WheelView (kankan.wheel, not served by any registry): a vertical picker
 * showing the adapter's current item between its neighbours. Dragging steps the current item one row
 * per row height and tapping a neighbour selects it; each change is reported to the changing listeners.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends LinearLayout {
	/**
	 * Fixed at three rows, where android-wheel shows five by default and lets setVisibleItems
	 * change that.
	 */
	private static final int VISIBLE_ITEMS = 3;

	private ArrayWheelAdapter<?> viewAdapter;
	private int currentItem;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final int touchSlop;
	private float lastY;
	private boolean dragging;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setViewAdapter(ArrayWheelAdapter<?> viewAdapter) {
		this.viewAdapter = viewAdapter;
		invalidateWheel(true);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/**
	 * Rebuilds the rows from the adapter; without clearCaches the old row views are handed back to it.
	 */
	public void invalidateWheel(boolean clearCaches) {
		View[] cached = new View[VISIBLE_ITEMS];
		for (int i = 0; i < getChildCount() && !clearCaches; i++) {
			cached[i] = getChildAt(i);
		}
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		for (int i = 0; i < VISIBLE_ITEMS; i++) {
			final int index = currentItem - VISIBLE_ITEMS / 2 + i;
			View row = viewAdapter.getItem(index, cached[i], this);
			if (row != null) {
				row.setVisibility(VISIBLE);
				row.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						setCurrentItem(index);
					}
				});
			} else {
				// An empty slot above the first or below the last item keeps a row's height.
				row = viewAdapter.getItem(0, cached[i], this);
				if (row == null) {
					row = new View(getContext());
				}
				row.setVisibility(INVISIBLE);
				row.setOnClickListener(null);
			}
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
	}

	/**
	 * Private here, unlike android-wheel's public setCurrentItem, so only touches and taps move
	 * the wheel.
	 */
	private void setCurrentItem(int index) {
		index = Math.max(0, Math.min(viewAdapter.getItemsCount() - 1, index));
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
		invalidateWheel(false);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			lastY = event.getY();
			dragging = false;
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getY() - lastY) > touchSlop) {
			dragging = true;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			lastY = event.getY();
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && viewAdapter != null && getHeight() > 0) {
			// Dragging up brings the following items to the middle.
			float rowHeight = (float) getHeight() / VISIBLE_ITEMS;
			int steps = (int) ((lastY - event.getY()) / rowHeight);
			if (steps != 0) {
				lastY -= steps * rowHeight;
				setCurrentItem(currentItem + steps);
			}
		}
		return true;
	}
}
