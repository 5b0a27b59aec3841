package com.fennelia.client.andrioid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.fennelia.client.andrioid.app.WOMApplication;

/**
 * A push about a contact's journey (WOMParseReceiver), as a dialog over whatever is on screen; extra
 * dialogName tells its kind: 1 a journey started, 2 it ended, 3 an emergency, 4 the emergency ended.
 * A running journey can be watched: MainActivity opens it with the push's extras. The activity ends
 * with its dialog.
 */
public class TransparentDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String name = getIntent().getStringExtra("name");
		int[] messages = { R.string.push_journey_started, R.string.push_journey_ended, R.string.push_emergency,
				R.string.push_emergency_ended };
		// The kind is 1-based and must be 1 to 4 to index messages. A missing extra defaults to 1,
		// the journey-started text.
		int dialogName = getIntent().getIntExtra("dialogName", 1);
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setMessage(getString(messages[dialogName - 1], name))
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				});
		// Only a start or an emergency can be watched. Watch forwards this intent's extras
		// unchanged, and MainActivity reads them.
		if (dialogName == 1 || dialogName == 3) {
			builder.setPositiveButton(R.string.push_watch, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startActivity(new Intent(TransparentDialogActivity.this, MainActivity.class).putExtras(getIntent()));
				}
			}).setNegativeButton(R.string.push_close, null);
		} else {
			builder.setPositiveButton(R.string.dialog_ok, null);
		}
		builder.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		WOMApplication.activityResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		WOMApplication.activityPaused();
	}
}
