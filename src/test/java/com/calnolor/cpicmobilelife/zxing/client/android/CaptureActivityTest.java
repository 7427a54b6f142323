/*
 * Opens CaptureActivity with camera permission granted, fires the preview surface's callbacks so
 * the activity gets a camera, then hands it preview frames directly. A blank frame must leave the
 * activity open. A frame whose luminance plane holds a QR code must finish the activity with
 * RESULT_OK, return the code's text and release the camera.
 */
package com.calnolor.cpicmobilelife.zxing.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.calnolor.cpicmobilelife.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** The scanner decodes a QR code from the camera's preview frames and returns its text. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	@Test
	public void decodesAQrCodeFromAPreviewFrame() throws Exception {
		// Granted before the activity is built, so the camera can be opened during setup.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		SurfaceView preview = (SurfaceView) activity.findViewById(R.id.preview_view);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			// The surface is reported as created, which makes the activity open its camera; a fake
			// surface would not do so on its own.
			callback.surfaceCreated(holder);
		}
		// The activity keeps its camera in a private field, read here by reflection.
		Camera camera = ReflectionHelpers.getField(activity, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();

		// A frame with no code is skipped.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 255);
		shadowOf(camera).invokePreviewCallback(frame);
		assertFalse(activity.isFinishing());

		// The luminance plane of a frame showing a QR code.
		int side = Math.min(size.width, size.height);
		BitMatrix code = new QRCodeWriter().encode("policy 1001", BarcodeFormat.QR_CODE, side, side);
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				// Only the top-left square of the Y plane is painted; the rest stays 255, which
				// gives the code a white border.
				frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("policy 1001", shadowOf(activity).getResultIntent().getStringExtra(CaptureActivity.SCAN_RESULT));
		assertTrue(shadowOf(camera).isReleased());
	}
}
