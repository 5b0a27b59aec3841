package com.fennelia.client.andrioid.util;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.StatFs;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.fennelia.client.andrioid.R;
import com.fennelia.client.andrioid.app.WOMApplication;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A short service that records a video clip through a 1x1 overlay window. When recording ends, it
 * submits the clip and hands back to shake listening.
 */
public class BackgroundVideoRecorder extends Service implements SurfaceHolder.Callback {
	private static final String TAG = "BackgroundVideoRecorder";
	private Camera camera = null;
	private MediaRecorder mediaRecorder = null;
	private SurfaceView surfaceView;
	private WindowManager windowManager;
	private WOMApplication app = null;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		Logger.log(TAG, "onCreate");
		app = (WOMApplication) getApplication();
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
					.getAbsolutePath());
			// The cast to long happens before the multiply, so the product of blocks times block
			// size can't overflow int.
			long bytesAvailable = (long) stat.getAvailableBlocks()
					* stat.getBlockSize();
			long megAvailable = bytesAvailable / 1048576;

			// With under 5 MB free, or no mounted storage, nothing is recorded. Shake listening is
			// restarted right away instead.
			if (megAvailable < 5) {
				startListenOnShakingEvent();
				stopSelf();
			} else {
				windowManager = (WindowManager) this
						.getSystemService(Context.WINDOW_SERVICE);
				surfaceView = new SurfaceView(this);
				// The camera needs a preview surface. A 1x1 system overlay provides one without
				// showing anything visible.
				WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(1,
						1, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
						WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
						PixelFormat.TRANSLUCENT);
				layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
				windowManager.addView(surfaceView, layoutParams);
				surfaceView.setZOrderOnTop(true);
				surfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
				// Recording starts only in surfaceCreated, once the surface exists.
				surfaceView.getHolder().addCallback(this);
			}
		} else {
			startListenOnShakingEvent();
			stopSelf();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			mediaRecorder = new MediaRecorder();
			// The camera must be unlocked before MediaRecorder can take it. stopRecording locks it
			// again before releasing it.
			camera.unlock();
			mediaRecorder.setPreviewDisplay(holder.getSurface());
			mediaRecorder.setCamera(camera);
			// MediaRecorder needs sources set before the output format, and encoders set after it.
			// Changing this order makes it throw IllegalStateException.
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mediaRecorder
					.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mediaRecorder.setVideoSize(320, 240);
			mediaRecorder.setVideoFrameRate(15);
			mediaRecorder
					.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// setVideoEncodingBitRate is looked up by reflection
			Method[] methods = mediaRecorder.getClass().getMethods();
			for (Method m : methods) {
				// Looking the method up by name means the call is skipped when this MediaRecorder
				// has no such method.
				if (m.getName().equals("setVideoEncodingBitRate")) {
					Logger.log(TAG, "setting the Encoding Bit Rate");
					m.invoke(mediaRecorder, 256000);
				}
			}
			String videoFilePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/wom_video_expired.mp4";
			File videoFile = new File(videoFilePath);
			// The clip always goes to the same fixed path, so each recording replaces the previous
			// one.
			boolean isDeleted = videoFile.delete();
			Logger.log(TAG, "expierd Video File Deleted->" + videoFilePath + ","
					+ isDeleted);
			mediaRecorder.setOutputFile(videoFilePath);

			mediaRecorder.prepare();
			mediaRecorder.start();

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					this);
			mBuilder.setColor(app.getResources().getColor(R.color.complete_blue))
					.setSmallIcon(R.drawable._2_icon_watch_over_me)
					.setContentTitle(getString(R.string.app_name))
					.setContentText(
							getString(R.string.background_video_recorder));
			Intent resultIntent = new Intent();

			PendingIntent resultPendingIntent = PendingIntent.getActivity(this,
					0, resultIntent, 0);
			mBuilder.setContentIntent(resultPendingIntent);
			// Running as a foreground service with a notification keeps the service alive while it
			// records.
			startForeground(1234, mBuilder.build());

			// stop recording and submit the video after a fixed duration
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// Eight seconds after the start, the clip is finalized, submitted, and the
					// service stops itself.
					stopForeground(true);
					stopRecording();
					app.submitBackgroundVideo();
					startListenOnShakingEvent();
					stopSelf();
				}
			}, 8000L);
			return;
		} catch (IllegalStateException e) {
			Logger.log(TAG, "InitRecorder IllegalStateException->" + e.getMessage());
         }catch (RuntimeException re) {
        	Logger.log(TAG, "Runtime Exception->" + re.getMessage());
		}catch (IOException e) {
			e.printStackTrace();
			Logger.log(TAG, "Runtime Exception->" + e.getMessage());
		} catch (IllegalAccessException e) {
			Logger.log(TAG, "IllegalAccessException ->" + e.getMessage());
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			Logger.log(TAG, "InvocationTargetException ->" + e.getMessage());
			e.printStackTrace();
		}
		// Reached only when a step above threw: what was taken is given back, and the service hands
		// back to shake listening as the timed stop would.
		if (mediaRecorder != null) {
			mediaRecorder.release();
		}
		if (camera != null) {
			camera.release();
		}
		windowManager.removeView(surfaceView);
		startListenOnShakingEvent();
		stopSelf();
	}

	private void startListenOnShakingEvent() {
		// && binds tighter than ||. Listening resumes when the app is started and in the
		// foreground, or when the shaking setting is on.
		if (WOMApplication.isApplicationStarted()
				&& WOMApplication.isApplicationInForeground() || app.isShakingEmergencySettingOn()) {
			app.startListenOnShakingEvent();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void stopRecording() {
		if (mediaRecorder != null) {
			mediaRecorder.stop();
			mediaRecorder.reset();
			mediaRecorder.release();
		}
		if (camera != null) {
			camera.lock();
			camera.stopPreview();
			camera.release();
		}
		// Removes the overlay that was added in onCreate.
		windowManager.removeView(surfaceView);
	}

}
