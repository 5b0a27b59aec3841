package com.fennelia.client.andrioid;

import android.app.AlertDialog;
import android.os.Bundle;

import com.fennelia.client.andrioid.util.CustomActionBarHelper;

/**
 * The signed-in user's main screen.
 */
public class MainActivity extends BaseSherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_content);
		CustomActionBarHelper.setupCustomActionBar(this);
	}

	public void showMessage(String message) {
		new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton(R.string.dialog_ok, null).show();
	}
}
