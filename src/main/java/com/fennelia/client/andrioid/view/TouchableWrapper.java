package com.fennelia.client.andrioid.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Wraps the map's view and tells its listener when the user puts a finger on the map and when the
 * gesture ends (the map has then been moved).
 */
public class TouchableWrapper extends FrameLayout {

	public interface UpdateMapAfterUserInterection {
		void onUpdateMapAfterUserInteraction();

		void onUpdateMapBeforeUserInteraction();
	}

	private UpdateMapAfterUserInterection listener;

	public TouchableWrapper(Context context) {
		super(context);
	}

	/**
	 * Null stops the callbacks.
	 */
	public void setUpdateMapAfterUserInterection(UpdateMapAfterUserInterection listener) {
		this.listener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (listener != null) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				listener.onUpdateMapBeforeUserInteraction();
				break;
			case MotionEvent.ACTION_UP:
				listener.onUpdateMapAfterUserInteraction();
				break;
			}
		}
		return super.dispatchTouchEvent(event);
	}
}
