package com.fennelia.client.andrioid;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

@EActivity
public class BaseActivity extends SherlockActivity {
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}	

	@UiThread
	public void showProgressDialog() {
		// The single dialog is created lazily and reused, and the isShowing check stops repeated
		// calls from stacking it.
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
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	@Override
    protected void onDestroy() {
	    // Dismissed here before destruction, not through the @UiThread hideProgressDialog, whose
	    // post would run after it, so the dialog does not outlive its window.
	    if (progressDialog != null) {
	        progressDialog.dismiss();
	    }
	    super.onDestroy();
    }
}
