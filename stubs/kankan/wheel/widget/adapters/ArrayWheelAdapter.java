/*
 * Stand-in for android-wheel's ArrayWheelAdapter (kankan.wheel, not served by any registry): makes a
 * WheelView row, a TextView, for each array item, styled by configureTextView.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Unlike android-wheel's, this extends no base adapter: no custom item layout or empty item.
 */
public class ArrayWheelAdapter<T> {
	private final Context context;
	private final T[] items;
	private int textColor = 0xff101010;
	private int textSize = 24;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	/** In sp. */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	protected void configureTextView(TextView view) {
		view.setTextColor(textColor);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		view.setLines(1);
		view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
	}

	/**
	 * The row for item index (null outside the array), made in cachedView when that is a TextView.
	 */
	public View getItem(int index, View cachedView, ViewGroup parent) {
		if (index < 0 || index >= items.length) {
			return null;
		}
		TextView view = cachedView instanceof TextView ? (TextView) cachedView : new TextView(context);
		T item = items[index];
		view.setText(item instanceof CharSequence ? (CharSequence) item : String.valueOf(item));
		configureTextView(view);
		return view;
	}
}
