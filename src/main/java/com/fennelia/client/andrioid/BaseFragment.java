package com.fennelia.client.andrioid;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * Base of the app's screens: a Sherlock fragment whose progress dialog is the host activity's one.
 */
public class BaseFragment extends SherlockFragment {

	/**
	 * Does nothing while detached (getActivity() null). The host must be a
	 * BaseSherlockFragmentActivity, or the cast throws.
	 */
	public void showProgressDialog() {
		if (getActivity() != null) {
			((BaseSherlockFragmentActivity) getActivity()).showProgressDialog();
		}
	}

	public void hideProgressDialog() {
		if (getActivity() != null) {
			((BaseSherlockFragmentActivity) getActivity()).hideProgressDialog();
		}
	}

	/**
	 * An alert with the title, the message and an OK button.
	 */
	public void showAlertDialog(String title, String message) {
		new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.dialog_ok, null).show();
	}

	/**
	 * Sets the title of the host's custom action bar (R.id.action_bar_title).
	 */
	public void changeTitle(String title) {
		// Skipped while detached. The host's action bar must have a custom view holding
		// R.id.action_bar_title.
		if (getActivity() != null) {
			View actionBarView = getSherlockActivity().getSupportActionBar().getCustomView();
			((TextView) actionBarView.findViewById(R.id.action_bar_title)).setText(title);
		}
	}
}
