package com.fennelia.client.andrioid;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

/**
 * Support fragment activity with the platform action bar (its fragments show and hide it through
 * getActionBar()), one progress dialog and simple alerts.
 */
public class BaseFragmentActivity extends FragmentActivity {
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * One dialog is reused. A call while it is showing only changes its message. Touches outside
	 * it do not cancel it.
	 */
	public void showProgressDialog(String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.setMessage(message);

		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void showMessage(String message) {
		new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton(R.string.dialog_ok, null).show();
	}

	/**
	 * Sets the title of the custom action bar view.
	 */
	public void changeTitle(String title) {
		TextView textView = (TextView) getActionBar().getCustomView().findViewById(R.id.action_bar_title);
		textView.setText(title);
	}

	@Override
	protected void onDestroy() {
		// Dismissed before the activity is destroyed, so the dialog is not left attached to a dead
		// window.
		hideProgressDialog();
		super.onDestroy();
	}
}
