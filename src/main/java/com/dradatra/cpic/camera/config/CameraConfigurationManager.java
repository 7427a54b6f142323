/*
 * Chooses and applies the camera's sizes, frame rate, focus and flash. initFromCameraParameters
 * must run first: it records the screen size in landscape order, a default picture size, the focus
 * mode and a 15 fps rate when that rate is supported. resetCameraParameters then uses explicit
 * sizes when the camera lists them exactly, or falls back to a derived preview size and the stored
 * picture size. It picks flash off for photos and auto otherwise. The picture size is static, so
 * every instance shares it and getPictureSize can read it.
 */
package com.dradatra.cpic.camera.config;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.Display;
import android.view.WindowManager;

import java.util.Collection;
import java.util.List;

public class CameraConfigurationManager {
	private static final String TAG = "hcxw camera";

	/**
	 * 标准图片像素数 640*480
	 */
	private static final int STANDARD_PICTURE_PIXELS = 640 * 480;
	
	/**
	 * CIF分辨率  352*288
	 */
	private static final int MAX_PREVIEW_PIXELS = 352 * 288;
	
	/**
	 * 预览分辨率的最小常量
	 */
	
	private static final int MIN_PREVIEW_PIXELS = 320 * 240;

	private Context context;
	private boolean isRecordVideo;
	/**
	 * 本机分辨率
	 */
	private Point screenResolution;
	/**
	 * 相机预览分辨率
	 */
	private Point cameraResolution;
	/**
	 * 相机照片分辨率
	 */
	private static Point cameraPictureSize;
	
	/**
	 * 焦点模式
	 */
	private String focusMode;
	/**
	 * 相机FPS
	 */
	private int fps;

	CameraConfigurationManager(Context context) {
		this.context = context;
	}

	/**
	 * Reads, one time, values from the camera that are needed by the app.
	 */
	void initFromCameraParameters(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		// Swaps the values so width is the longer side; for example, a 1080x1920 portrait display
		// becomes 1920x1080, matching the camera's landscape size lists.
		if(width < height) {
			int temp = width;
			width = height;
			height = temp;
		}	
		screenResolution = new Point(width, height);
	    
	    cameraPictureSize = findBestPictureSize(parameters);
	    
		focusMode = findBestFocusMode(parameters);

		// Yields 15 if the camera lists it as a preview rate, otherwise -1; resetCameraParameters
		// leaves the rate alone when it receives -1 as its fps.
		fps = findSettableValue(parameters.getSupportedPreviewFrameRates(),
				new int[] { 15 });
	}
	
	/**
	 * 找到最优的预览尺寸
	 */
	private static Point findBestPreviewSizeValue(Camera.Parameters parameters, Point screenResolution) {
		boolean flag = false;
		Point point = null;
		List<Camera.Size> arrSupportPreviewSizes = parameters.getSupportedPreviewSizes();
		for (int i = 0; i < arrSupportPreviewSizes.size(); i++) {
			// The order of the first two entries decides the scan. For an ascending list it takes
			// the first size whose height equals the screen height, or else the entry just before
			// the first taller one; for example, a screen height of 720 with heights 480, 600 and
			// 768 gives the 600 entry.
			if(arrSupportPreviewSizes.get(0).width < arrSupportPreviewSizes.get(1).width) {//排除手机默认坐标系是竖直状态拍到的影响
				if(arrSupportPreviewSizes.get(i).height  == screenResolution.y ) {
					//先遍历找到和手机屏幕高相同的
					Camera.Size mSize = arrSupportPreviewSizes.get(i);
					Point mPoint = new Point(mSize.width, mSize.height);
					point = mPoint;
					flag = true;
					break;
				}else if( arrSupportPreviewSizes.get(i).height > screenResolution.y ) {
					Camera.Size mSize = arrSupportPreviewSizes.get(i - 1);
					Point mPoint = new Point(mSize.width, mSize.height);
					point = mPoint;
					flag = true;
					break;
				}
			}else if (arrSupportPreviewSizes.get(0).width > arrSupportPreviewSizes.get(1).width) {//排除手机默认坐标系是水平状态拍到的影响
				if (arrSupportPreviewSizes.get(i).height == screenResolution.y) {
					//先遍历找到和手机屏幕高相同的
					Camera.Size mSize = arrSupportPreviewSizes.get(i);
					Point mPoint = new Point(mSize.width, mSize.height);
					point = mPoint;
					flag = true;
					break;
				}else if (arrSupportPreviewSizes.get(i).height < screenResolution.y) {
					//遍历到了比手机屏幕高小的时候，也找了
					Camera.Size mSize = arrSupportPreviewSizes.get(i);
					Point mPoint = new Point(mSize.width, mSize.height);
					point = mPoint;
					flag = true;
					break;
				}
			}
		}
		
		
		
		
		// 如果没找到合适的，取当前的预览尺寸
		if (!flag) {
			// Reached when the loop never matched, which includes a list whose first two widths
			// are equal.
			Camera.Size size = parameters.getPreviewSize();
			Point mPoint = new Point(size.width, size.height);
			point = mPoint;
		}
		return point;

	}
	
	/**
	 * 找到最优的图片尺寸
	 * @param parameters
	 * @return
	 */
	private static Point findBestPictureSize(Camera.Parameters parameters) {
		// An exact 640x480 (307200 pixels) wins if it is reached first. Otherwise, for an
		// ascending list it takes the first size wider than 640. For a descending list it takes
		// the entry after the first one narrower than 640, or that one when it is the last.
		// Returns null when nothing matches.
		Point pointPicture = null;

		List<Camera.Size> arrSupportedPictureSizes = parameters
				.getSupportedPictureSizes();
		
		for (int i = 0; i < arrSupportedPictureSizes.size(); i++) {

			// The exact test compares pixel counts, so any size with 307200 pixels matches,
			// 480x640 as well as 640x480.
			Camera.Size size = parameters.getSupportedPictureSizes().get(i);

			// 正好是640*480
			if (size.height * size.width == STANDARD_PICTURE_PIXELS) {
				Point mPoint = new Point(size.width, size.height);
				pointPicture = mPoint;
				break;
			} else if (arrSupportedPictureSizes.get(0).width < arrSupportedPictureSizes.get(1).width) {// 排除手机默认坐标系是竖直状态拍到的影响

				if (size.width - 640 > 0) {
					// 如果是竖屏 取相对于640--480 分辨率 大的
					Camera.Size mSize = arrSupportedPictureSizes.get(i);
					Point mPoint = new Point(mSize.width, mSize.height);
					pointPicture = mPoint;
					break;
				}
			} else if (arrSupportedPictureSizes.get(0).width > arrSupportedPictureSizes.get(1).width) {// 排除手机默认坐标系是水平状态拍到的影响
				if (size.width - 640 < 0) {
					// 如果是横屏 取相对于640--480 分辨率 小的

					Camera.Size mSize = arrSupportedPictureSizes.get(Math.min(i + 1, arrSupportedPictureSizes.size() - 1));
					Point mPoint = new Point(mSize.width, mSize.height);
					pointPicture = mPoint;
					break;
				}
			}

		}

		return pointPicture;
	}


	/**
	 * 获取最佳的聚焦模式
	 * @param mParameters
	 */
	private String findBestFocusMode(Camera.Parameters mParameters) {
		// Only "auto" is looked for; any other list of modes yields "fixed".
		String focusMode = null;
		List<String> focusModes = mParameters.getSupportedFocusModes(); 
		if(focusModes.indexOf("auto") != -1) {
			focusMode = "auto";
		}   else {
			focusMode = "fixed";
		}  
		return focusMode;
	}
	
	/**
	 * Returns desiredValues if it is listed; otherwise it returns the last supported entry, or
	 * "auto" when the list is null or empty. For example, flash modes [auto, on] with "off"
	 * requested give "on".
	 */
	private static String findSettableValue(List<String> supportedValues, String desiredValues) {
		String result = "auto"; //自己定义
		if (null != supportedValues) {
			for (int i = 0; i < supportedValues.size(); i++) {
				result = supportedValues.get(i);
				
				if(desiredValues.equals(result)) {
					break;
				}
			}
		}
		return result;

	}

	/**
	 * Returns the first desired value that the collection contains; a null collection or no match
	 * gives -1.
	 */
	private static int findSettableValue(Collection<Integer> supportedValues,
			int... desiredValues) {
		int result = -1;
		if (null != supportedValues) {
			for (int desiredValue : desiredValues) {
				if (supportedValues.contains(desiredValue)) {
					result = desiredValue;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Compares Point.toString forms, so a match needs the same width and height in the same order;
	 * 640x480 does not match 480x640.
	 */
	private static boolean findSupportSize(List<Camera.Size> supportedValues,
			Point desiredValues) {
		boolean result = false;

		if (null != supportedValues) {

			for (int i = 0; i < supportedValues.size(); i++) {

				Camera.Size size = supportedValues.get(i);
				Point p = new Point(size.width, size.height);
				String s = p.toString();
				if (desiredValues.toString().equals(s)) {
					result = true;
					break;
				}
			}

		}
		return result;
	}

	/**
	 * pointPicture 拍照分辨率 pointPreiview 预览分辨率 重置相机参数
	 */
	void resetCameraParameters(Camera camera, Point pointPicture,
			Point pointPreiview, int fps, boolean isTakePhoto) {
		// Every setter below only edits this local copy; nothing reaches the camera until
		// setParameters at the end.
		Camera.Parameters mParameters = camera.getParameters();

		if (null != mParameters) {
			// An explicit preview size is applied only when it is listed exactly; otherwise the
			// preview size and cameraResolution stay as they were.
			if (null != pointPreiview) {
				if (findSupportSize(mParameters.getSupportedPreviewSizes(),
						pointPreiview)) {
					mParameters.setPreviewSize(pointPreiview.x,
							pointPreiview.y);
					cameraResolution = new Point(pointPreiview.x,
							pointPreiview.y);
				}
			} else {
				// With no explicit size, the preview size is derived from screenResolution, so
				// initFromCameraParameters must have run.
				cameraResolution = findBestPreviewSizeValue(mParameters,
						screenResolution);
				mParameters.setPreviewSize(cameraResolution.x,
						cameraResolution.y);
			}

			if (null != pointPicture) {
				if (findSupportSize(mParameters.getSupportedPictureSizes(),
						pointPicture)) {
					mParameters
							.setPictureSize(pointPicture.x, pointPicture.y);
					cameraPictureSize = new Point(pointPicture.x, pointPicture.y);
				}
			} else {
				// Uses the stored picture size, which initFromCameraParameters or an earlier
				// explicit size must have set.
				mParameters.setPictureSize(cameraPictureSize.x, cameraPictureSize.y);
			}

			// Sets the rate only when a real value was passed and the camera lists it.
			if (fps != -1 && findSettableValue(mParameters.getSupportedPreviewFrameRates(), fps)!= -1 ) {
				mParameters.setPreviewFrameRate(fps);
			} 
			
			// focusMode was chosen by initFromCameraParameters.
			mParameters.setFocusMode(focusMode);
			// 拍照时关闭闪光灯，否则自动闪光
			if(null != mParameters.getSupportedFlashModes()) {
				String flashMode;
				// Flash is off for photos and auto otherwise; findSettableValue substitutes
				// another listed mode when the preferred one is missing.
				if(isTakePhoto) {
					flashMode = findSettableValue(mParameters.getSupportedFlashModes(), Camera.Parameters.FLASH_MODE_OFF);
				} else {
					flashMode = findSettableValue(mParameters.getSupportedFlashModes(), Camera.Parameters.FLASH_MODE_AUTO);
				}
				mParameters.setFlashMode(flashMode);
			}

			camera.setParameters(mParameters);
		}

	}

	/**
	 * 获取屏幕分辨率
	 * 
	 * @return
	 */
	Point getScreenResolution() {
		return screenResolution;
	}

	/**
	 * 获取相机预览分辨率
	 * 
	 * @return
	 */
	Point getCameraPreivewSize() {
		return cameraResolution;
	}
	
	/**
	 * 获取相机图片分辨率
	 * 
	 * @return
	 */
	public static Point getPictureSize() {
		// Returns null until a picture size has been chosen, and also when findBestPictureSize
		// matched nothing.
		return cameraPictureSize;
		
	}

	/**
	 * 获取相机帧率
	 * 
	 * @return
	 */
	int getFPS() {
		return fps;
	}

}
