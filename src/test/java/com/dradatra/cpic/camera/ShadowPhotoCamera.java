/*
 * Camera behaviour is steered through two static fields that tests set before a shot and read
 * afterwards, and each test's set-up resets them.
 */
package com.dradatra.cpic.camera;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * Robolectric's camera, but a shot delivers the JPEG the test gives (Robolectric's own gives an
 * empty array), and the camera that last started its preview is kept for the test.
 */
@Implements(Camera.class)
public class ShadowPhotoCamera extends ShadowCamera {
	public static byte[] jpeg;
	public static ShadowPhotoCamera last;

	@Implementation
	@Override
	protected void startPreview() {
		super.startPreview();
		last = this;
	}

	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCb) {
		// The shutter and raw callbacks are never called; only the JPEG callback runs, given jpeg
		// and a null camera.
		if (jpegCb != null) {
			jpegCb.onPictureTaken(jpeg, null);
		}
	}
}
