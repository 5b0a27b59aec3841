package com.fennelia.client.andrioid.util;

import android.hardware.Camera;

public class CameraUtilSDK8 implements CameraUtil {
	public static final String TAG = "CameraUtilSDK8";

	@Override
	public Camera prepareCamera() {
		Logger.log(TAG, "prepare camera");
		// Rotation is set to 90 both for saved images and for the preview display, giving portrait
		// output.
		Camera mCamera = Camera.open();
		Camera.Parameters camParams = mCamera.getParameters();
		camParams.set("orientation", "portrait");
		camParams.setRotation(90);
		camParams.setPreviewSize(640, 480);
		mCamera.setParameters(camParams);
		mCamera.setDisplayOrientation(90);
		mCamera.lock();
		return mCamera;
	}
}
