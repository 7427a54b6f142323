/*
 * Scans QR codes in live camera frames, returns the first decoded text to the caller through
 * setResult, then finishes. The preview needs both a surface and the camera permission, and either
 * may come last, so startCamera is called from surfaceCreated and from onRequestPermissionsResult,
 * and its guards make the later call do nothing. onPreviewFrame decodes each frame's luminance
 * with QRCodeReader and drops frames without a code. stopCamera releases the camera on success, on
 * failure and when the surface goes away.
 */
package com.calnolor.cpicmobilelife.zxing.client.android;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.calnolor.cpicmobilelife.R;
import com.calnolor.cpicmobilelife.cs.controller.MyLogger;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 说明：扫一扫，从相机预览帧中识别二维码，识别出的文字通过setResult返回
 * 
 */
public class CaptureActivity extends Activity implements
		SurfaceHolder.Callback, Camera.PreviewCallback {

	/** 返回结果中识别出的文字 */
	public static final String SCAN_RESULT = "SCAN_RESULT";
	/** 返回结果中的码制 */
	public static final String SCAN_RESULT_FORMAT = "SCAN_RESULT_FORMAT";

	private MyLogger logger = MyLogger.getLogger();
	private final QRCodeReader reader = new QRCodeReader();
	private SurfaceHolder holder = null;
	private Camera camera = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder()
				.addCallback(this);
		if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			// When the permission is already granted, surfaceCreated alone starts the camera. The
			// request code 0 is never checked in the callback.
			requestPermissions(new String[] { Manifest.permission.CAMERA }, 0);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Called whatever the user chose; startCamera checks the permission again, so a denial
		// just leaves the preview off.
		startCamera();
	}

	/** Starts the preview once the surface is there and the camera may be used. */
	private void startCamera() {
		// Returns without doing anything when there is no surface yet, when the camera is already
		// open or when permission is missing, so extra calls are harmless.
		if (holder == null || camera != null
				|| checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		try {
			camera = Camera.open();
			// Rotates only the on-screen preview for portrait; the frame bytes handed to
			// onPreviewFrame keep the sensor's orientation.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			logger.e(e);
			// The camera is released before finishing, so a partly set up camera is not left held.
			stopCamera();
			finish();
		}
	}

	private void stopCamera() {
		if (camera != null) {
			// The callback is removed first, so no frame is delivered while the camera is stopping
			// or after it is released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		// The luminance (Y) plane leads the preview frame.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
				size.width, size.height, 0, 0, size.width, size.height, false);
		try {
			// ReaderException covers frames with no readable code; the activity then simply waits
			// for the next frame.
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(
					source)));
			Intent intent = new Intent();
			intent.putExtra(SCAN_RESULT, result.getText());
			intent.putExtra(SCAN_RESULT_FORMAT, result.getBarcodeFormat()
					.toString());
			// MainActivity reads SCAN_RESULT from these extras when the request was
			// REQUEST_TWO_DIM_CODE.
			setResult(RESULT_OK, intent);
			// The camera stops before finish, so no later frame can decode again and set a second
			// result.
			stopCamera();
			finish();
		} catch (ReaderException e) {
			// 此帧中没有二维码，等下一帧
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.holder = holder;
		startCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// holder is cleared so a late permission result cannot start the camera without a surface.
		this.holder = null;
		stopCamera();
	}
}
