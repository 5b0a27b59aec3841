package com.fennelia.client.andrioid.util;

import android.hardware.Camera;

/**
 * Opens and configures a camera for the caller.
 */
public interface CameraUtil {

	Camera prepareCamera();
}
