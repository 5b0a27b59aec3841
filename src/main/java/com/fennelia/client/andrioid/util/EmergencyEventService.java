package com.fennelia.client.andrioid.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.PowerManager;

import com.fennelia.client.andrioid.EventActivity;
import com.fennelia.client.andrioid.MainActivity;
import com.fennelia.client.andrioid.app.WOMApplication;
import com.fennelia.client.andrioid.sensor.AccelerometerEventListener;

import java.util.Date;
import java.util.List;

/**
 * Listens to the accelerometer while it is bound or started. Three qualifying shakes open the
 * emergency video screen.
 */
public class EmergencyEventService extends Service implements AccelerometerEventListener.OnShakenListener {

	private static final String TAG = "EmergencyEventService";
	private int mShakingCount = 0;
	private long mFirstShakeTime = 0;
	private Context mContext;
	private final IBinder mBinder = new Binder();
	private Sensor mAccelerometerSensor;
	private SensorManager mSensorManager;
	private boolean mListening;
	private AccelerometerEventListener mAccelerometerEventListener;
	private WOMApplication app = null;
	public static final float UNSET_FORCE_VALUE = -1;
	private float minShakingForce;

	@Override
	public void onCreate() {
		Logger.log(TAG, "Starting Accelerometer Service");
		mContext = getApplicationContext();
		app = ((WOMApplication) this.getApplication());
		// With no stored value, the threshold is -1. Every reading has a non-negative force, so
		// every reading then passes.
		minShakingForce = app.getSettingsPrefs().getFloat(
				"MINIMUM_SHAKING_FORCE", UNSET_FORCE_VALUE);
		mAccelerometerEventListener = new AccelerometerEventListener(null, this,
				minShakingForce);
		initAccelerometerSensor();
	}

	public boolean isSensorAvailable() {
		return (mAccelerometerSensor != null);
	}

	public boolean isListening() {
		return mListening;
	}

	private void initAccelerometerSensor() {
		mSensorManager = (SensorManager) mContext
				.getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> sensors = mSensorManager
				.getSensorList(Sensor.TYPE_ACCELEROMETER);
		// Uses the first accelerometer sensor. It is null when the device has none, and listening
		// is then refused.
		mAccelerometerSensor = sensors.size() > 0 ? sensors.get(0) : null;
	}

	public void setMinShakingForce(float minShakingForce) {
		// The value is persisted so it survives a restart. The live listener is updated only while
		// registered; startListening hands it the value otherwise.
		SharedPreferences.Editor editor = app.getSettingsPrefs().edit();
		editor.putFloat("MINIMUM_SHAKING_FORCE", minShakingForce)
				.commit();
		this.minShakingForce = minShakingForce;
		if (isListening()) {
			mAccelerometerEventListener.setMinForceThreshold(minShakingForce);
		}
	}

	public void startListening() {
		if (isSensorAvailable()) {
			if (!isListening()) {
				// Counting restarts on every new registration, so earlier shakes never carry over. The
				// listener takes the force set while it was not registered.
				mShakingCount = 0;
				mFirstShakeTime = 0;
				mAccelerometerEventListener.setMinForceThreshold(minShakingForce);
				// mListening holds the result of the registration, so a failed register leaves the
				// service not listening.
				mListening = mSensorManager.registerListener(
						mAccelerometerEventListener, mAccelerometerSensor,
						SensorManager.SENSOR_DELAY_GAME);
				Logger.log(TAG, "Start Listening");
			} else {
				Logger.log(TAG,
						"EmergencyEventService already running");
			}
		} else {
			Logger.error(TAG,
					"Accelerometer sensor is not available");
		}
	}

	public void stopListening() {
		Logger.log(TAG, "Stop Listening....");
		if (isListening()) {
			mListening = false;
			// The flag is cleared before unregistering. onShaken relies on it to tell that
			// listening has stopped.
			mSensorManager.unregisterListener(mAccelerometerEventListener);
			Logger.log(TAG, "Accelerometer listener unregistered");
		} else {
			Logger.log(TAG,
					"EmergencyEventService already stopped");
		}
	}

	@Override
	public void onDestroy() {
		Logger.log(TAG, "onDestroy");
		stopListening();
	}

	/**
	 * Counts strong shakes and opens the emergency video screen after three
	 * shakes within the allowed time gap.
	 */
	@Override
	public void onShaken(float gForce) {
		long now = new Date().getTime();
		// The count and the gap are both measured from the first shake of a round.
		if (gForce >= minShakingForce) {
			if (mFirstShakeTime == 0) {
				mFirstShakeTime = now;
			}
			mShakingCount++;
			long timeDiff = now - mFirstShakeTime;
			Logger.log(TAG, "gForce->" + gForce + ", count->" + mShakingCount
					+ ", timeDiff->" + timeDiff + ", minShakingForce "+ minShakingForce);
			// For example, shakes at 0, 500 and 1200 ms trigger, because 1200 lies between 80 and
			// 3000. A third shake at 3500 ms resets the round instead.
			if (mShakingCount == 3
					&& timeDiff >= 80L
					&& timeDiff <= 3000L) {
				mShakingCount = 0;
				mFirstShakeTime = 0;
				// This should stop the listening first. The trigger then fires only once listening
				// has actually stopped.
				app.stopListenOnShakingEvent();
				if (!isListening()) {
					Logger.log(TAG, "Trigger Shaking Emergency "
							+ app.getScreen());
					PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
					// The wake lock turns the screen on so the activity can be seen. It is
					// released right after the launch is requested.
					PowerManager.WakeLock wakeLock = pm.newWakeLock(
							(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
									| PowerManager.ACQUIRE_CAUSES_WAKEUP),
							"TAG");
					wakeLock.acquire();
					Intent intent;
					// Which activity opens depends on the screen in front: the event screen gets
					// its own extra, and any other screen opens the main activity.
					if (ScreenEnum.EVENT == app.getScreen()) {
						intent = new Intent(this, EventActivity.class);
						intent.putExtra("emergencyVideoInEvent", true);
					} else {
						intent = new Intent(this, MainActivity.class);
						intent.putExtra("emergencyVideo", true);
					}
					// Starting an activity from a service requires NEW_TASK.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					wakeLock.release();
				}
			}
			// A round is dropped once the count passes 3 or the gap exceeds 3 s.
			if (mShakingCount > 3
					|| timeDiff > 3000L) {
				mShakingCount = 0;
				mFirstShakeTime = 0;
			}
		}
	}

	/**
	 * A local binder that lets in-process clients call this service directly.
	 */
	public class Binder extends android.os.Binder {
		public EmergencyEventService getService() {
			return EmergencyEventService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

}
