/*
 * Owns one device camera and drives it through opening, configuring, preview, frame streaming and
 * photo capture. setCameraParameter should come before openDriver, because openDriver,
 * setViewFinder and beforeTakePhoto all pass its picture size, preview size and fps to
 * CameraConfigurationManager. While the camera is open, an accelerometer listener clears
 * isFocusing on sudden motion, and a timer task asks for autofocus whenever isFocusing is false.
 * Preview frames go to NetEncoder at most about fps times a second. A photo goes through
 * takePicture to the shared PictureCallback and on to PictureManager.
 */
package com.dradatra.cpic.camera.config;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Debug;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dradatra.androidcamera.NetEncoder;
import com.dradatra.cpic.camera.CaptureActivityHandler;
import com.dradatra.cpic.camera.picture.PictureCallback;
import com.dradatra.cpic.camera.picture.PictureManager;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * 该类用来管理照相机
 *
 */
public class CameraManager {

	private String TAG="hcxw camera";
	private Camera camera;
	private boolean initialized;
	private boolean previewing;
	private int sign;
	private SurfaceView surfaceView;

	/**
	 * True while the buffered preview callback is installed; requestTakePhoto checks it to stop
	 * streaming before a shot.
	 */
	private boolean isCapture=false;
	private final CameraConfigurationManager configManager;
	/**
	 * Requested sizes from setCameraParameter, null when the caller gave a non-positive width or
	 * height.
	 */
	private Point previewSize;
	private Point pictureSize;

	//是否正在对焦
	private boolean isFocusing;

	//传感器上次的x, y, z数据
	private float x;
	private float y;
	private float z;


	private Sensor mSensor;
	private SensorManager mSensorManager;
	
	private Context context;
	
	/**
	 * Size from the first setViewFinder call that reached the camera, reused by restartPreview.
	 */
	private int mOriginalViewFinderWidth;
	private int mOriginalViewFinderHeight;
	
	//拍照
	private PictureCallback mPictureCallback;
	
	//传感器监听
	private SensorEventListener mSensorEventListener = new SensorEventListener() {
		
		@Override
		public void onSensorChanged(SensorEvent event) {
			float new_x = event.values[0];
			float new_y = event.values[1];
			float new_z = event.values[2];
			
			// Any changed axis updates the stored reading, so the 1.0 threshold compares each
			// event with the previous event, not with the reading at the last focus; slow drift
			// under 1.0 per event never clears isFocusing. Example: x going from 0.2 to 1.5
			// differs by 1.3, so the timer's next run asks for autofocus.
			if(new_x!=x || new_y!=y || new_z!=z){
				if(Math.abs(new_x-x) > 1.0 || Math.abs(new_y-y) > 1.0 || Math.abs(new_z-z) > 1.0) {   
					isFocusing = false;
                }
				
				x = new_x;
				y = new_y;
				z = new_z;
			}
		}
		
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	};
	
	private NetEncoder netEncoder;
	
	public CameraManager(Context context, NetEncoder netEncoder) {
		this.context = context;
		this.netEncoder = netEncoder;
		configManager = new CameraConfigurationManager(context);
				
		//初始化加速度传感器
		initSensor();
		
		//拍照回调
		mPictureCallback = new PictureCallback();
		
		// Read once here; when non-null it overrides previewWidth and previewHeight when Capture
		// sizes the frame buffers.
		cameraPreviewSize = configManager.getCameraPreivewSize();
	}
	
	
	/**
 	 * 打开照相机，并且保存相关的信息
	 * 如果Hardware已经被占用抛出异常
	 * @param holder SurfaceHolder
	 * @throws IOException
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		// An already open camera is reused, so a repeated call does not reopen the hardware.
		Camera theCamera = camera;
		if (theCamera == null) {
			// Camera.open returns null when the device has no back-facing camera, which is
			// reported here as IOException.
			theCamera = Camera.open();
			if (theCamera == null) {
				throw new IOException();
			}
			camera = theCamera;
		}
		
		
		// Parameters are read and applied only once per open; closeDriver clears initialized so
		// the next open configures again.
		if (!initialized) {
			initialized = true;
			configManager.initFromCameraParameters(theCamera);
			configManager.resetCameraParameters(theCamera, pictureSize, previewSize, fps, true);
		}
		
		// The accelerometer listener and a Timer that runs at once and then every 3000 ms,
		// requesting autofocus while focus is lost, run until closeDriver.
		mSensorManager.registerListener(mSensorEventListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
		// The null check keeps repeated opens from starting a second timer.
		if (timer == null) {
			timer=new Timer();
			TimerCheckAutoFocusTask tt=new TimerCheckAutoFocusTask();
			timer.schedule(tt, 0,3000);
		}
	}
	
	private Timer timer;
	
	private int pictureWidth, pictureHeight;
	private int previewWidth, previewHeight;
	private int fps;
	public void setCameraParameter(int pictureWidth, int pictureHeight,int previewWidth, int previewHeight, int fps)
	{
		this.pictureWidth = pictureWidth;
		this.pictureHeight = pictureHeight;
		this.previewWidth = previewWidth;
		this.previewHeight = previewHeight;
		this.fps = fps;
		
		if(pictureWidth>0 && pictureHeight>0)
			pictureSize = new Point(pictureWidth, pictureHeight);
		else
			pictureSize = null;
		
		if(previewWidth>0 && previewHeight>0)
			previewSize = new Point(previewWidth, previewHeight);
		else
			previewSize = null;
	}
	
	/**
	 * 关闭照相机
	 */
	public void closeDriver() {
		// Releasing the camera and clearing initialized lets a later openDriver open and configure
		// from scratch.
		if (camera != null) {
			camera.release();
			camera = null;
			initialized = false;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		mSensorManager.unregisterListener(mSensorEventListener);
	}

	public void setManualFrameRate(int width, int height) {
	}


	//capture preview frames at the configured fps
	public void Capture()
	{
		// fps must be positive, since each frame divides 1000 by it.
		isCapture = true;
		int dataBufferSize;
    	// A preview frame takes 3/2 bytes per pixel, the size of a YUV 4:2:0 image; 640x480 needs
    	// 460800 bytes.
    	if(cameraPreviewSize!=null)
    		dataBufferSize=cameraPreviewSize.x*cameraPreviewSize.y*3/2;
    	else
    		dataBufferSize=previewWidth*previewHeight*3/2;
    	// Two buffers are queued so the camera can fill one while the other is in onPreviewFrame;
    	// a frame is delivered only into a free queued buffer.
    	camera.addCallbackBuffer(new byte[dataBufferSize]); 
    	camera.addCallbackBuffer(new byte[dataBufferSize]);  
        camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback(){
			@Override
			public synchronized void onPreviewFrame(byte[] data, Camera camera) 
			{
				// Frames are forwarded only when more than 1000/fps ms have passed; at fps 15 that
				// is 66 ms, so a frame arriving 50 ms after the last sent one is dropped.
				int timePeriod = 1000 / fps;
				if((System.currentTimeMillis() - lastFrameTime) > timePeriod)
				{
					lastFrameTime = System.currentTimeMillis();
					netEncoder.addFrame(data);
				}
		    	// The buffer goes back to the queue whether or not the frame was sent; without
		    	// this the camera runs out of buffers and stops delivering frames.
		    	camera.addCallbackBuffer(data);
			}
		});
	}
	
	public void stopCapture()
	{
		isCapture = false;
		camera.setPreviewCallbackWithBuffer(null);
	}
	
	/**
	 * 开始预览
	 */
	public void startPreview() {
		Camera theCamera = camera;
		// Preview starts only once, but Capture runs on every call and queues two more buffers
		// each time.
		if (theCamera != null && !previewing) {
			theCamera.startPreview();
			previewing = true;
			mPausing = false;
		}

		Capture();

	}
	
	

	/**
	 * 停止预览
	 */
	public void stopPreview() {
		if (camera != null && previewing) {
			camera.stopPreview();
			previewing = false;
			// mPausing makes setViewFinder return at once until startPreview clears it.
			mPausing = true;
		}
	}
	

    private long lastFrameTime = 0;
    
    private boolean mPausing;
    private int mViewFinderWidth, mViewFinderHeight;
    
    
	/**
	 * 请求获得相机，尝试对焦并进行拍照操作
	 * @param handler 主线程Handler
	 */
    public void requestTakePhoto(final CaptureActivityHandler handler, final PictureManager pictureManager) {
		final String model = Build.MODEL;


		// Parameters are reapplied, with the last argument false, before every shot.
		beforeTakePhoto();

		// Streaming stops before the shot on all models but one listed by name, where frames keep
		// going to the encoder.
		if (isCapture && !model.equals("U8860")) {
			stopCapture();
		}

		if (camera != null && previewing) {

			// With isFocusing set just before the check, the photo is taken at once and no focus
			// request is made here.
			isFocusing = true;


			if(isFocusing){
				takePhoto(handler,pictureManager);
			}

			//当处于三星S3时，不调用自动对焦
			else if("GT-I9300".equals(model)||"SCH-N719".equals(model)||"GT-I939".equals(model)||"GT-N7102".equals(model)||"GT-N7100".equals(model)){
				takePhoto(handler,pictureManager);
			} else {
				camera.autoFocus(new Camera.AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean success, Camera camera) {
						if (success) {
							takePhoto(handler,pictureManager);
							isFocusing = true;
						} else {
							isFocusing = false;
						}
					}
				});
			}
		}
	}

	/**
	 * 拍照
	 */
	private void takePhoto(CaptureActivityHandler handler, PictureManager pictureManager) {

		// takePicture stops the preview, so previewing is cleared; this also lets setViewFinder
		// pass its early-return check on restart.
		previewing = false;
		// One PictureCallback serves all shots, so this request's handler and manager are set
		// before takePicture.
		mPictureCallback.setController(handler, pictureManager);
		camera.takePicture(null, null, mPictureCallback);
		
		shootSound(context);
	}

	/**
	 * 拍照之前重设参数
	 */
	public void beforeTakePhoto() {
		configManager.resetCameraParameters(camera, pictureSize, previewSize, fps, false);
	}


	public void restartPreview(boolean isRecordVideo) {
		surfaceView.invalidate();
		// After a photo, previewing is false and mPausing is still false, so setViewFinder with
		// force true reattaches the surface and starts the preview again.
		setViewFinder(mOriginalViewFinderWidth, mOriginalViewFinderHeight, true, surfaceView);
	}
	
	
    /**
     * 请求自动对焦
     */  
    private void requestAutoFocus() {  
        // autoFocus can throw RuntimeException; it is logged and isFocusing is left as it was, so
        // the timer tries again 3 s later if it was false.
        if (camera != null && previewing) {  
            try {
            	camera.autoFocus(new Camera.AutoFocusCallback() {  
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) { 
						if (success) {
							isFocusing = true;
						} else {
							isFocusing = false;
						}
                    }  
                });  
            } catch (RuntimeException re) {  
                Log.w(TAG, "Unexpected exception while focusing", re);  
            }  
        }  
    } 
    
  

	
	
	private void initSensor() {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// This is registered from the constructor, so motion is tracked before the camera opens;
		// closeDriver unregisters it and openDriver registers it again.
		mSensorManager.registerListener(mSensorEventListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
	}
	
	
	
	private Point cameraPreviewSize;
	
	/**
	 * 启动预览
	 * 
	 * @param w
	 *            希望的宽
	 * @param h
	 *            希望的高
	 * @param force 是否启动预览
	 * @param surfaceView surfaceView
	 */
	public void setViewFinder(int w, int h, boolean force, SurfaceView surfaceView) {
		// Returns early while paused after stopPreview, or when preview already runs at the
		// requested size, so repeated calls with the same size do nothing.
		if (mPausing ||(previewing && w == mViewFinderWidth && h == mViewFinderHeight))
			return;
		if (null != camera && null != surfaceView.getHolder() && !mPausing) {
			mViewFinderWidth = w;
			mViewFinderHeight = h;
			
			//总是保存初始化时的mViewFinderWidth与mViewFinderHeight
			if (mOriginalViewFinderHeight == 0) {
				mOriginalViewFinderWidth = w;
				mOriginalViewFinderHeight = h;
			}
			
			if (force) {
				if (previewing)
					stopPreview();

				try {
					this.surfaceView = surfaceView;
					// If the surface cannot be attached, the camera is released and cleared, so
					// later calls find no camera until openDriver runs.
					camera.setPreviewDisplay(surfaceView.getHolder());
				} catch (IOException e) {
					camera.release();
					camera = null;
					return;
				}

				configManager.resetCameraParameters(camera, pictureSize, previewSize, fps, true);

				long wallTimeStart = SystemClock.elapsedRealtime();
				long threadTimeStart = Debug.threadCpuTimeNanos();

				// start watchdog task to detect hang
				final Object watchDogSync = new Object();
				// The watchdog wakes each second and returns once previewing is true; otherwise it
				// logs at 1, 2, 4, 8, 15, 30 and 60 s, then every further 60 s, reporting minutes
				// from 120 s on.
				new Thread(new Runnable() {
					@Override
					public void run() {
						int next_warning = 1; // 1, 2, 4, 8, 15, 30, 60, 120, 180...
						while (true) {
							// return early if finished
							try {
								synchronized (watchDogSync) {
									watchDogSync.wait(1000);
								}
							} catch (InterruptedException e) {
								// ignore
							}
							if (previewing) {
								return;
							}

							int delay = (int) (SystemClock.elapsedRealtime() - wallTimeStart) / 1000;
							if (delay >= next_warning) {
								if (delay < 120)
									Log.e(TAG,
											"preview hasn't started yet in "
													+ delay + " seconds");
								else
									Log.e(TAG,
											"preview hasn't started yet in "
													+ (delay / 60)
													+ " minutes");

								// increase warning level
								if (next_warning < 60)
									next_warning <<= 1;
								else
									next_warning += 60;

								// Doubling from 8 gives 16, which is moved to 15 so the next
								// doublings give 30 and 60.
								if (next_warning == 16)
									next_warning = 15;
							}
						}
					}
				}).start();

				try {
					startPreview();
				} catch (Throwable e) {
					e.printStackTrace();
				}
				// Set even when startPreview threw, so the watchdog returns at its next check.
				previewing = true;

				// stop the watchdog checking
				synchronized (watchDogSync) {
					// notify wakes the watchdog early so it sees previewing and returns without
					// waiting out its second.
					watchDogSync.notify();
				}

				long threadTimeEnd = Debug.threadCpuTimeNanos();
				long wallTimeEnd = SystemClock.elapsedRealtime();
				// Logs only when starting took over 3 s of wall time, with the thread's CPU time
				// converted from nanoseconds to milliseconds.
				if (wallTimeEnd - wallTimeStart > 3000) {
					Log.w(TAG, "startPreview() to "
							+ (wallTimeEnd - wallTimeStart) + " ms. Thread time was"
							+ (threadTimeEnd - threadTimeStart) / 1000000
							+ " ms.");
				}
			}
		}
	}



	/**
	 * Runs on the Timer thread every 3 s and asks for focus only while the last focus failed or
	 * motion has cleared isFocusing.
	 */
	class TimerCheckAutoFocusTask extends TimerTask
	{
		@Override
		public void run() {
			if(!isFocusing){
				requestAutoFocus();
			}
		}
	}





    //播放拍照快门声音
    static MediaPlayer shootMP = null;
    /**
     * Plays only when the notification stream volume is non-zero and the SDK is above Honeycomb;
     * the static player is created on first use and reused, and a null result from create skips
     * playback.
     */
    public static void shootSound(Context mContext){
    	AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		int volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		if (volume != 0 && Build.VERSION.SDK_INT>Build.VERSION_CODES.HONEYCOMB) {
			if (shootMP == null){
				shootMP = MediaPlayer.create(mContext, 2131034114);
			}
			if (shootMP != null)
				shootMP.start();
		}
    }
}
