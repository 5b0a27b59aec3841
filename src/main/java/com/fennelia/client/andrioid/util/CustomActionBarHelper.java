package com.fennelia.client.andrioid.util;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.fennelia.client.andrioid.R;

/**
 * Installs the shared action_bar_view layout as a custom action bar, in versions for Sherlock
 * activities and for platform fragment activities.
 */
public class CustomActionBarHelper {
	private static final String TAG = "CustomActionBarHelper";

	public static void setupCustomActionBar(SherlockActivity sherlockActivity) {
		sherlockActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);
		sherlockActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		sherlockActivity.getSupportActionBar().setCustomView(R.layout.action_bar_view);
		sherlockActivity.getSupportActionBar().setDisplayShowCustomEnabled(true);
		// Both Sherlock variants hide the home icon. The platform variant leaves home as it is but
		// sets the title font.
		setActionBarDisplayShowHomeEnabled(sherlockActivity, false);
	}

	public static void setupCustomActionBar(SherlockFragmentActivity activity) {
		activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		activity.getSupportActionBar().setCustomView(R.layout.action_bar_view);
		activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
		setActionBarDisplayShowHomeEnabled(activity, false);
	}

	/**
	 * Uses the platform getActionBar(), so it only works where the platform action bar is present.
	 */
	public static void setupCustomActionBar(FragmentActivity fragmentActivity) {
		fragmentActivity.getActionBar().setDisplayShowTitleEnabled(false);
		fragmentActivity.getActionBar().setDisplayHomeAsUpEnabled(false);
		fragmentActivity.getActionBar().setCustomView(R.layout.action_bar_view);
		TextView title = (TextView) fragmentActivity.getActionBar()
				.getCustomView().findViewById(R.id.action_bar_title);
		title.setTypeface(TypeFaceHelper.getTypeface(fragmentActivity,
				"ProximaNova-Light.otf"));
		fragmentActivity.getActionBar().setDisplayShowCustomEnabled(true);
	}

	public static void setActionBarDisplayShowHomeEnabled(
			SherlockActivity sherlockActivity, boolean enable) {
		CustomActionBarHelper.setActionBarDisplayShowHomeEnabled(
				sherlockActivity, enable, false);
	}

	public static void setActionBarDisplayShowHomeEnabled(
			SherlockFragmentActivity activity, boolean enable) {
		CustomActionBarHelper.setActionBarDisplayShowHomeEnabled(activity,
				enable, false);
	}

	/**
	 * The left spacer is shown only when home is hidden and a right menu exists, presumably to
	 * keep the title centered. In every other case it is GONE. A missing custom view or spacer is
	 * skipped quietly.
	 */
	public static void setActionBarDisplayShowHomeEnabled(
			SherlockActivity sherlockActivity, boolean enable,
			boolean hasRightMenu) {
		sherlockActivity.getSupportActionBar().setDisplayShowHomeEnabled(enable);
		View customView = sherlockActivity.getSupportActionBar()
				.getCustomView();
		if (customView != null) {
			View leftSpace = customView
					.findViewById(R.id.action_bar_left_space);
			if (leftSpace != null) {
				if (!enable && hasRightMenu) {
					leftSpace.setVisibility(View.VISIBLE);
				} else {
					leftSpace.setVisibility(View.GONE);
				}
			}
		}
	}

	public static void setActionBarDisplayShowHomeEnabled(
			SherlockFragmentActivity activity, boolean enable,
			boolean hasRightMenu) {
		activity.getSupportActionBar().setDisplayShowHomeEnabled(enable);
		View customView = activity.getSupportActionBar().getCustomView();
		if (customView != null) {
			View leftSpace = customView
					.findViewById(R.id.action_bar_left_space);
			if (leftSpace != null) {
				if (!enable && hasRightMenu) {
					leftSpace.setVisibility(View.VISIBLE);
				} else {
					leftSpace.setVisibility(View.GONE);
				}
			}
		}
	}

}
