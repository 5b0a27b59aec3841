/*
 * Runs a three-step shake calibration. On steps one and two, the start button plays a countdown
 * with a sound on each tick. It then registers the accelerometer for three seconds while
 * onForceChanged records the peaks. endCaptureRunnable ends each capture and moves from step one
 * to two, or from two to three, only when that capture went above 2.5; otherwise a dialog reports
 * that no shake was seen. On step three, start stores maxForce through the application and leaves,
 * while skip either leaves (step one) or resets maxForce and restarts (step three). onCreate
 * pauses the app's own shake listening and onDestroy resumes it.
 */
package com.fennelia.client.andrioid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennelia.client.andrioid.app.WOMApplication;
import com.fennelia.client.andrioid.sensor.AccelerometerEventListener;
import com.fennelia.client.andrioid.util.Logger;
import com.fennelia.client.andrioid.util.ScreenEnum;
import com.fennelia.client.andrioid.util.TypeFaceHelper;

import java.util.List;

public class ShakeToCalibrateFragment extends BaseFragment implements
		AccelerometerEventListener.OnForceChangedListener {
	private static final String TAG = "ShakeToCalibrateFragment";
	/**
	 * Values held by screenIndex: on steps 1 and 2 the start button counts down and captures, and
	 * on step 3 it saves.
	 */
	private static final int SHAKE_TO_CALIBRATE_SCREEN_1 = 1;
	private static final int SHAKE_TO_CALIBRATE_SCREEN_2 = 2;
	private static final int SHAKE_TO_CALIBRATE_SCREEN_3 = 3;
	private Button startButton;

	/**
	 * Built on the first start click and reused by later ones, so each start restarts the same
	 * 3100 ms timer.
	 */
	private CountDownTimer countDownCounterTimer;

	/**
	 * Count shown by the next tick; set to 3 before each countdown and decremented after being
	 * displayed.
	 */
	private int downCounter;

	private TextView titleTextView;
	private TextView instructionTextView;
	private ImageView shakeToCalibrateIcon;

	private WOMApplication app;

	private int screenIndex;

	private SensorManager mSensorManager;

	private Sensor mAccelerometerSensor;

	private AccelerometerEventListener mAccelerometerEventListener;

	/**
	 * Highest force seen since the fragment was created or since skip on step 3 cleared it; it is
	 * shown after a good capture and saved on step 3.
	 */
	private float maxForce;
	// the peak of the running capture alone
	private float capturePeak;

	private FragmentActivity mActivity;

	private RelativeLayout countDownOverlayLayout;

	private TextView textSwitcherChild;

	private ImageView shakeIcon;

	private SoundPool soundPool;
	private int firstSoundId;
	private int secondSoundId;
	/**
	 * A new one is made by each calibrate() call; onDestroy uses the latest one to drop a pending
	 * endCaptureRunnable.
	 */
	private Handler calibrationHandler;
	/**
	 * Runs 3000 ms after calibrate() registers the listener, so each capture window lasts three
	 * seconds; it hides the overlay, restores the digit size and re-enables start for the next
	 * try.
	 */
	private Runnable endCaptureRunnable = new Runnable() {

		public void run() {
			countDownOverlayLayout.setBackgroundColor(getResources().getColor(
					R.color.black_60));
			countDownOverlayLayout.setVisibility(View.GONE);
			shakeIcon.setVisibility(View.GONE);
			textSwitcherChild
					.setTextSize(300.0F);
			startButton.setEnabled(true);
			unregisterAccelerometerListener();
			// A peak of 2.5 or less in this capture counts as no shake, and the screen stays on the
			// same step. maxForce is not reset here, so a failed retry keeps the best earlier peak.
			if (capturePeak > 2.5F) {
				shakingForcePercentageValue.setText(String.format("%.1f",
						maxForce));
				if (screenIndex == ShakeToCalibrateFragment.SHAKE_TO_CALIBRATE_SCREEN_1) {
					changeLayoutToStep2();
				} else if (screenIndex == ShakeToCalibrateFragment.SHAKE_TO_CALIBRATE_SCREEN_2) {
					changeLayoutToStep3();
				}
			} else {
				// no shake detected
				shakingForcePercentageValue.setText("0");
				showShakeIsNotDetectedDialog();
			}
		}
	};
	private TextView shakingForcePercentageValue;
	/**
	 * Minimum shaking force read from the settings preferences in onCreateView; step 1 displays
	 * it.
	 */
	private float percentageValue;
	private TextView shakeToCalibrateSkip;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (WOMApplication) this.getActivity().getApplication();
		// Kept for the dialogs, sounds, sensor lookup and navigation that follow, which all need
		// the host activity.
		mActivity = getActivity();
		app.setScreen(ScreenEnum.SHAKE_TO_CALIBRATE);
		// App-wide shake listening is paused while calibrating so it does not react to the test
		// shakes; onDestroy resumes it.
		app.stopListenOnShakingEvent();
		// Readings come back through onForceChanged, but only while calibrate() has the listener
		// registered.
		mAccelerometerEventListener = new AccelerometerEventListener(this,
				null, 0);
		initAccelerometerSensor();
		initSounds();
		screenIndex = SHAKE_TO_CALIBRATE_SCREEN_1;
		maxForce = 0;
	}

	private void initAccelerometerSensor() {
		mSensorManager = (SensorManager) mActivity
				.getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> sensors = mSensorManager
				.getSensorList(Sensor.TYPE_ACCELEROMETER);
		// Takes the first accelerometer, or null when the device lists none; in that case a
		// non-cancelable dialog appears whose OK button goes back.
		mAccelerometerSensor = sensors.size() > 0 ? sensors.get(0) : null;
		if (mAccelerometerSensor == null) {
			showSensorNotAvailableDialog();
		}
	}

	private void showSensorNotAvailableDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(
				getString(R.string.shake_to_calibrate_sensor_not_available_title))
				.setMessage(
						getString(R.string.shake_to_calibrate_sensor_not_available_description))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.dialog_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								mActivity.onBackPressed();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void registerAccelerometerListener() {
		Logger.log(TAG, "Register Accelerometer Listener....");
		// SENSOR_DELAY_GAME delivers readings faster than the default normal delay, so short shake
		// peaks are less likely to fall between samples.
		mSensorManager.registerListener(mAccelerometerEventListener,
				mAccelerometerSensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public void unregisterAccelerometerListener() {
		Logger.log(TAG, "Unregister Accelerometer Listener....");
		mSensorManager.unregisterListener(mAccelerometerEventListener);
	}

	private void initSounds() {
		// Up to 4 streams on the music stream; both countdown sounds are loaded once here and
		// reused for every countdown.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		firstSoundId = soundPool.load(mActivity,
				R.raw.first_count_down, 1);
		secondSoundId = soundPool.load(mActivity,
				R.raw.second_count_down, 1);
	}

	public void playSound(int sound) {
		// Plays once at full volume on both channels, priority 1, no looping, normal rate.
		soundPool.play(sound, 1, 1, 1, 0, 1f);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.log(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_shake_to_calibrate,
				null);
		shakingForcePercentageValue = (TextView) view
				.findViewById(R.id.shaking_force_percentage_value);
		titleTextView = (TextView) view
				.findViewById(R.id.shake_to_calibrate_title);
		instructionTextView = (TextView) view
				.findViewById(R.id.shake_to_calibrate_instruction);
		countDownOverlayLayout = (RelativeLayout) view
				.findViewById(R.id.count_down_overlay_layout);
		shakeToCalibrateIcon = (ImageView) view
				.findViewById(R.id.shake_to_calibrate_icon);
		startButton = (Button) view.findViewById(R.id.shake_to_calibrate_start);
		shakeToCalibrateSkip = (TextView) view
				.findViewById(R.id.shake_to_calibrate_skip);
		textSwitcherChild = (TextView) view
				.findViewById(R.id.text_switcher_child);
		shakeIcon = (ImageView) view.findViewById(R.id.shake_icon);
		shakingForcePercentageValue.setTypeface(TypeFaceHelper.getTypeface(
				getActivity(), "ProximaNova-Regular.otf"));
		titleTextView.setTypeface(TypeFaceHelper.getTypeface(getActivity(),
				"ProximaNova-Bold.otf"));
		instructionTextView.setTypeface(TypeFaceHelper.getTypeface(
				getActivity(), "ProximaNova-Light.otf"));
		startButton.setTypeface(TypeFaceHelper.getTypeface(getActivity(),
				"ProximaNova-Semibold.otf"));
		shakeToCalibrateSkip.setTypeface(TypeFaceHelper.getTypeface(
				getActivity(), "ProximaNova-Regular.otf"));
		textSwitcherChild.setTypeface(TypeFaceHelper.getTypeface(getActivity(),
				"ProximaNova-Bold.otf"));
		checkAndShowSkipButton();
		// Key MINIMUM_SHAKING_FORCE with default 0, so a missing value displays as "0".
		percentageValue = app.getSettingsPrefs().getFloat(
				"MINIMUM_SHAKING_FORCE", 0);
		setPercentageValue();
		startButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// Steps 1 and 2 run the same countdown and capture; endCaptureRunnable decides by
				// screenIndex which step comes next.
				if (screenIndex == SHAKE_TO_CALIBRATE_SCREEN_1
						|| screenIndex == SHAKE_TO_CALIBRATE_SCREEN_2) {
					Logger.log(TAG, "Start button click step 1");
					// Start is disabled and skip hidden so no second countdown can begin
					// mid-capture; endCaptureRunnable re-enables start.
					startButton.setEnabled(false);
					shakeToCalibrateSkip.setVisibility(View.GONE);
					downCounter = 3;
					countDownOverlayLayout.setVisibility(View.VISIBLE);
					textSwitcherChild.setText("" + downCounter);
					if (countDownCounterTimer == null) {
						countDownCounterTimer = new CountDownTimer(3100, 1000) {

							public void onTick(long millisUntilFinished) {
								// display first count down here
								if (downCounter < 0) {
									// do nothing
								} else {
									// Shows the current count and then decrements it; for example,
									// downCounter 3 displays "3" and leaves 2. The check above
									// stops sound and text once it drops below zero.
									playSound(firstSoundId);
									textSwitcherChild.setText("" + downCounter--);
								}
							}

							public void onFinish() {
								downCounter = 3; // reset downCounter
								countDownOverlayLayout
										.setBackgroundColor(getResources()
												.getColor(R.color.black_60));
								// Smaller text fits the shake prompt; endCaptureRunnable sets it
								// back to 300 for the countdown digits.
								textSwitcherChild
										.setTextSize(60.0F);
								textSwitcherChild
										.setText(getString(
												R.string.shake_to_calibrate_shake_now)
												.toUpperCase());
								shakeIcon.setVisibility(View.VISIBLE);
								// The capture starts only once the countdown has finished, so
								// countdown movement is not recorded.
								calibrate();
							}
						};
					}
					countDownCounterTimer.start();
				} else if (screenIndex == SHAKE_TO_CALIBRATE_SCREEN_3) {
					// save the recorded shaking force
					app.setShakingForce(maxForce);
					goBack();
				}
			}
		});

		shakeToCalibrateSkip.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				if (screenIndex == SHAKE_TO_CALIBRATE_SCREEN_1) {
					// Step 1: leave without saving anything.
					goBack();
				} else if (screenIndex == SHAKE_TO_CALIBRATE_SCREEN_3) {
					// Step 3: discard the recorded peak and start again from step 1.
					maxForce = 0;
					changeLayoutToStep1();
				}
			}
		});

		return view;
	}

	private void setPercentageValue() {
		shakingForcePercentageValue
				.setText(percentageValue == 0 ? "0" : String.format("%.1f",
						percentageValue));
	}

	private void checkAndShowSkipButton() {
		// Skip is hidden inside MainActivity; elsewhere its visibility is left as the layout or
		// step 3 set it.
		if (isCurrentActivityInstanceOfMainActivity()) {
			shakeToCalibrateSkip.setVisibility(View.GONE);
		}
	}

	private void goBack() {
		// Inside MainActivity, control is handed back to it; otherwise MainActivity is started and
		// the current activity finished so back does not return here.
		if (isCurrentActivityInstanceOfMainActivity()) {
			((MainActivity) mActivity).backFromShakeToCalibrate();
		} else {
			final Intent intent = new Intent(mActivity, MainActivity.class);
			startActivity(intent);
			mActivity.finish();
		}
	}

	private boolean isCurrentActivityInstanceOfMainActivity() {
		return (mActivity instanceof MainActivity);
	}

	private void calibrate() {
		// Cleared before listening so the 2.5 check judges this capture alone.
		capturePeak = 0;
		registerAccelerometerListener();
		playSound(secondSoundId);
		calibrationHandler = new Handler();
		// After 3000 ms, endCaptureRunnable unregisters the listener and judges the capture.
		calibrationHandler.postDelayed(endCaptureRunnable, 3000);
	}

	private void showShakeIsNotDetectedDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				mActivity);

		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setMessage(R.string.shake_to_calibrate_shake_not_detected);
		alertDialogBuilder.setPositiveButton(getString(R.string.dialog_ok),
				new DialogInterface.OnClickListener() {
					// OK only dismisses; the step stays the same and start is already enabled for
					// a retry.
					public void onClick(
							DialogInterface dialog, int which) {
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	private void changeLayoutToStep1() {
		screenIndex = SHAKE_TO_CALIBRATE_SCREEN_1;
		// Redisplays the stored preference value, not the discarded peak.
		setPercentageValue();
		titleTextView.setText(R.string.shake_to_calibrate_1_title);
		instructionTextView.setText(R.string.shake_to_calibrate_1_instruction);
		shakeToCalibrateIcon.setVisibility(View.VISIBLE);
		startButton.setText(R.string.shake_to_calibrate_1_button);
		checkAndShowSkipButton();
	}

	private void changeLayoutToStep2() {
		screenIndex = SHAKE_TO_CALIBRATE_SCREEN_2;
		titleTextView.setText(R.string.shake_to_calibrate_2_title);
		instructionTextView.setText(R.string.shake_to_calibrate_2_instruction);
		shakeToCalibrateIcon.setVisibility(View.GONE);
		startButton.setText(R.string.shake_to_calibrate_2_button);
	}

	private void changeLayoutToStep3() {
		screenIndex = SHAKE_TO_CALIBRATE_SCREEN_3;
		titleTextView.setText(R.string.shake_to_calibrate_3_title);
		instructionTextView.setText(R.string.shake_to_calibrate_3_instruction);
		startButton.setText(R.string.shake_to_calibrate_3_button);
		// Skip reappears on step 3 with its own label, and there it restarts calibration.
		shakeToCalibrateSkip.setVisibility(View.VISIBLE);
		shakeToCalibrateSkip.setText(R.string.shake_to_calibrate_3_skip);
	}

	/**
	 * Keeps only the running peaks, overall and of this capture. Readings arrive only between
	 * register and unregister.
	 */
	public void onForceChanged(float gForce) {
		Logger.log(TAG, "force: " + gForce);
		// maxForce spans all captures, capturePeak only the current one; for example, a first
		// capture peaking at 3.1 and a second reaching 2.0 leave maxForce 3.1 but capturePeak 2.0,
		// so the second capture fails.
		if (gForce > maxForce) {
			maxForce = gForce;
		}
		capturePeak = Math.max(capturePeak, gForce);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Resumes the app-wide shake listening paused in onCreate.
		app.startListenOnShakingEvent();
		// The listener and both timers are stopped here, and the sounds released. Otherwise a pending
		// runnable could touch views after the fragment is gone.
		unregisterAccelerometerListener();
		soundPool.release();
		if (countDownCounterTimer != null) {
			countDownCounterTimer.cancel();
		}
		if (calibrationHandler != null) {
			calibrationHandler.removeCallbacks(endCaptureRunnable);
		}
	}
}
