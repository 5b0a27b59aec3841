/*
 * Base activity for fragment screens. It holds one progress dialog, created on first use, and a
 * helper that swaps the fragment in R.id.fragment_content while setting up the custom action bar.
 * The @UiThread methods are run by AndroidAnnotations on the main thread, so callbacks on other
 * threads can call them.
 */
package com.fennelia.client.andrioid;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.fennelia.client.andrioid.util.CustomActionBarHelper;
import com.fennelia.client.andrioid.util.ScreenEnum;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

@EActivity
public class BaseSherlockFragmentActivity extends SherlockFragmentActivity {
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * The isShowing check keeps repeated calls from showing the dialog twice; touches outside do
	 * not close it, but the back key still can.
	 */
	@UiThread
	public void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.progress_dialog_loading));
			progressDialog.setCanceledOnTouchOutside(false);
		}

		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}
	
	@UiThread
	public void hideProgressDialog() {
		// Safe to call before any show, because the dialog is only created by showProgressDialog.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Assumes the action bar's custom view contains R.id.action_bar_title; a null title clears the
	 * text instead of leaving the previous screen's title.
	 */
	private void updateActionBar(boolean visibility, String screenTitle, boolean keepBackButton) {
		if (visibility) {
			CustomActionBarHelper.setActionBarDisplayShowHomeEnabled(this, keepBackButton);
			getSupportActionBar().show();
			TextView textView = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.action_bar_title);
			if (screenTitle == null) {
				textView.setText("");
			} else {
				textView.setText(screenTitle);
			}
		} else {
			getSupportActionBar().hide();
		}
	}	

	/**
	 * The fragment is tagged with screenKey.toString() so it can be found by tag, and the
	 * transaction is put on the back stack so back returns to the previous fragment; the action
	 * bar back button is always turned off.
	 */
	protected void replaceFragment(Fragment fragment,
	        ScreenEnum screenKey,
	        boolean showHideActionBar,
	        String actionBarTitle) {
	    updateActionBar(showHideActionBar, actionBarTitle, false);
		getSupportFragmentManager().beginTransaction().replace(
				R.id.fragment_content, fragment, screenKey.toString()).addToBackStack(null).commit();

	}
	
	@Override
    protected void onDestroy() {
	    // Dismissed here, not through the @UiThread hideProgressDialog, whose post would run after
	    // the window is gone.
	    if (progressDialog != null && progressDialog.isShowing()) {
	        progressDialog.dismiss();
	    }
	    super.onDestroy();
    }
}
