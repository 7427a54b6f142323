/*
 * Runs a full-screen capture screen that feeds camera frames and microphone audio into one shared
 * NetEncoder, and reacts to status broadcasts. onCreate reads encoder settings from string
 * resources, reads user and system settings through SQLTools, reads the case ID from the launching
 * intent, builds the views, and starts the encoder, the recorder and NetService. onResume builds a
 * new CameraManager and PictureManager, then opens the camera at once if the surface still exists,
 * or else waits for surfaceCreated. The buttons and CameraMainReceiver pass work to a
 * CaptureActivityHandler, which exists only after initCamera succeeds. onPause tears down the
 * handler and the camera driver, and onDestroy calls stop(), which releases the rest and finishes
 * the activity.
 */
package com.dradatra.cpic.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dradatra.androidcamera.AudioRecorder;
import com.dradatra.androidcamera.NetEncoder;
import com.dradatra.cpic.R;
import com.dradatra.cpic.adapter.CameraMainModelAdapter;
import com.dradatra.cpic.camera.config.CameraManager;
import com.dradatra.cpic.camera.picture.PictureManager;
import com.dradatra.cpic.global.ShareData;
import com.dradatra.cpic.listener.MultiPointTouchListener;
import com.dradatra.cpic.main.App;
import com.dradatra.cpic.main.Main;
import com.dradatra.cpic.network.RequestThread;
import com.dradatra.cpic.network.SendStatusCallBack;
import com.dradatra.cpic.service.NetService;
import com.dradatra.cpic.util.SQLTools;
import com.dradatra.cpic.util.ShareUtils;
import com.dradatra.cpic.util.VoiceConfig;
import com.dradatra.cpic.widget.CustomDialog;
import com.dradatra.cpic.widget.Dialog_prompt;
import com.dradatra.cpic.widget.MyImageView;
import com.dradatra.cpic.widget.Titlebar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 摄像界面
 */
public class CameraMain extends Activity implements SurfaceHolder.Callback {
	/**
	 * TAG常量
	 */
	private String TAG = "hcxw camera";

	/**
	 * 照相消息
	 */
	private final int MESSAGE_TAKE_PIC = 3;

	/**
	 * 预览消息
	 */
	private final int MESSAGE_PREIVEW_PICTURE = 5;

	/**
	 * 上回拍照的时间
	 */
	private long lastFrameTime = 0;

	/**
	 * 是否进入暂停
	 */
	private boolean isPause = false;

	/**
	 * 是否注册失败
	 */
	private boolean registFail = false;

	/**
	 * 登记成功的次数
	 */
	private int count;

	/**
	 * 是否创建
	 */
	private boolean hasSurface;

	/**
	 * 处理系统消息
	 */
	private CaptureActivityHandler handler;

	/**
	 * 电话号码
	 */
	private String phoneNum;
	/**
	 * 接收警员的信息
	 */
	private String regNum;
	/**
	 * 是否VIP用户
	 */
	private boolean isVIP;

	/**
	 * 摄像机对象
	 */
	private Camera mCamera;

	/**
	 * 用户同audioRecorder发回的数据进行交换的编码器
	 */
	public static NetEncoder mNetEncoder;

	/**
	 * 控制摄像头的管理器
	 */
	private CameraManager cameraManager;

	/**
	 * 语音采集器
	 */
	private AudioRecorder mAudioRecorder;

	/**
	 * 图片管理类
	 */
	private PictureManager pictureManager;

	/**
	 * 是否首次登陆
	 */
	private boolean isFirstLogin;
	/**
	 * 是否开启gps
	 */
	private boolean isOpenLocation;
	/**
	 * 是否上传视频
	 */
	private boolean isOpenVideo;
	/**
	 * 是否保存照片
	 */
	private boolean isSavePhotos;
	/**
	 * 案件的编号
	 */
	public static String caseId;
	/**
	 * 摄像头的预览宽度
	 */
	private int previewWidth;

	/**
	 * 摄像头的预览高度
	 */
	private int previewHeight;

	/**
	 * fps
	 */
	private int fps;
	/**
	 * 比例因子
	 */
	private int sign;
	/**
	 * 比特率
	 */
	private int bitrate;
	/**
	 * 视图
	 */
	private SurfaceView surfaceView;

	/**
	 * 选择模板按钮
	 */
	private Button modeButton;

	/**
	 * 选择模板的listview
	 */
	private ListView modeListView;

	/**
	 * 照相按钮
	 */
	private Button cameraButton;
	/**
	 * 退出控件
	 */
	private Button returnButton;

	/**
	 * 提醒用户的模板
	 */
	static ImageView guideImageView;

	/**
	 * 预览图片缩略图
	 */
	private ImageView previewImage;

	/**
	 * camera 初始化的配置
	 */
	private Bundle cameraConfigBundle;

	/**
	 * 全局化的消息传送
	 */
	private Bundle mBundle;

	/**
	 * Filled by getUserInfo; phoneNum, regNum, isVIP and isFirstLogin are read from it.
	 */
	private Bundle userInfo;

	/**
	 * Filled by getSystemConfig; its three flags decide whether video is sent and which extras
	 * NetService receives.
	 */
	private Bundle systemConfig;

	/**
	 * Created in onCreate; its prompt is dismissed when a case ID arrives, and it is exited in
	 * onDestroy.
	 */
	private JumpToCamera jumView;

	/**
	 * 收到案件编号的消息
	 */
	private int MESSAGE_RCV_CASEID = 4;

	public static boolean isCapture;

	// 选择模板
	private AdapterView.OnItemClickListener onModelListItemClick = new AdapterView.OnItemClickListener() {

		// The row position indexes guidePics directly, so the list rows from initListView and
		// guidePics must stay in the same seven-entry order.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The guide may have been hidden by the mode button toggle, so a row click shows it
			// again.
			if (guideImageView.getVisibility() == View.GONE) {
				guideImageView.setVisibility(View.VISIBLE);
			}
			guideImageView.setImageResource(guidePics[position]);
		}
	};

	/**
	 * Seven guide overlays, parallel to the rows built in initListView. Position 2 in the list
	 * shows guidePics[2].
	 */
	private int[] guidePics = {
			R.drawable.hcxw_guide_zhengqian,
			R.drawable.hcxw_guide_zuoqian,
			R.drawable.hcxw_guide_zuohou,
			R.drawable.hcxw_guide_youqian,
			R.drawable.hcxw_guide_youhou,
			R.drawable.hcxw_guide_chewei,
			R.drawable.hcxw_guide_chejia
	};

	private View.OnClickListener onModelClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The list and the guide are shown and hidden together, so a second tap clears both
			// from the preview.
			if (!modeListView.isShown()) {
				modeListView.setVisibility(View.VISIBLE);
				guideImageView.setVisibility(View.VISIBLE);

			} else {
				modeListView.setVisibility(View.GONE);
				guideImageView.setVisibility(View.GONE);
			}
		}
	};

	// 照相
	private View.OnClickListener onCameraClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The capture itself runs inside CaptureActivityHandler, which initCamera creates.
			handler.sendEmptyMessage(MESSAGE_TAKE_PIC);
		}
	};

	// 长按不做处理
	private View.OnLongClickListener onLongClickCamera = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			// Returning true consumes the long press, so the click listener does not also fire
			// after a hold.
			return true;
		}
	};

	// 缩略图片
	private View.OnClickListener onPreviewClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// CaptureActivityHandler handles message 5 and shows the latest picture.
			handler.sendEmptyMessage(MESSAGE_PREIVEW_PICTURE);
		}
	};

	private View.OnClickListener OnClickExit = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Confirmation dialog; only its positive button leaves the screen.
			final Dialog_prompt warningPrmot = new Dialog_prompt(CameraMain.this, 0.6d, 0.4d);
			warningPrmot.setDialogPromptTitle(R.string.dialog_title_prompt);
			warningPrmot.setDialogPromptContent("");
			warningPrmot.setOnPositiveButton("", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					warningPrmot.dismiss();
					// Starts Main and then finishes this activity, so onDestroy runs stop() and
					// releases the recorder, the encoder and NetService.
					Intent i = new Intent(CameraMain.this, Main.class);
					startActivity(i);
					CameraMain.this.finish();
				}
			});
			warningPrmot.show();
		}
	};

	/**
	 * The order of steps matters: the encoder settings and user settings must be loaded before the
	 * case bundle, JumpToCamera, NetEncoder and NetService use them. The camera itself is not
	 * opened here; onResume or surfaceCreated opens it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(ShareData.TAG,"oncreate");
		getCameraConfig();
		getUserInfo();
		getSystemConfig();
		// Must run after getUserInfo, because initBundle copies phoneNum and regNum into the case
		// bundle.
		getCaseInfo();
		configVoice();
		initView();
		// 启动出警状态
		jumView = new JumpToCamera(this, phoneNum, regNum, isVIP);
		// JumpToCamera gets the phone number, registration number and VIP flag read above.
		jumView.StartRequest();

		// 注册电话管理器
		exePhoneState();

		// Static so other classes can reach it; onResume hands the same instance to CameraManager,
		// so camera frames and recorder audio share this encoder.
		mNetEncoder = new NetEncoder(previewWidth, previewHeight, fps, bitrate,
				sign, ShareData.SERVERIP, this, isOpenVideo);

		// The isOpenVideo flag from the system settings reaches both the encoder and the recorder.
		mAudioRecorder = new AudioRecorder(mNetEncoder, isOpenVideo);
		// 记录
		mAudioRecorder.startRecording();

		// 启动网络服务
		startNetService();

		// 初始化页面的时候还没有建立起Surfact
		hasSurface = false;

	}

	/**
	 * A new CameraManager and PictureManager are built on each resume, because onPause closed the
	 * previous driver.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		//检测无网络
		App app = App.getAppInstance();
		if (!app.getNetWorkStatus()) {
			ShareUtils utils = new ShareUtils(this);
			utils.showNoNetwork();
		}
		// Status 0 and 1 are set by the receiver (flags 1 and 2) when it holds back a warning, for
		// example while paused. The warning is then shown here on return.
		if (app.getCurrentCameraStatus() == 0) {
			ShareUtils.showWarning(this, "","");
		}
		if (app.getCurrentCameraStatus() == 1) {
			ShareUtils.showWarning(this, "", "");
		}
		
		// isPause用来标记后台的状态
		isPause = false;
		// 相机在获取图像数据之后就直接交给NetWork处理了
		cameraManager = new CameraManager(getApplication(), mNetEncoder);
		// mBundle is null if the launching intent had no CaseID and no case broadcast has arrived
		// yet.
		pictureManager = new PictureManager(getApplication(), mBundle);
		// Registered only once; it stays registered across pauses and is unregistered in stop().
		if (receiver == null) {
			// 注册广整个摄像界面广播接收者
			receiver = new CameraMainReceiver();
			registerReceiver(receiver, new IntentFilter("com.dradatra.cameramain.update"));
		}
		surfaceView = (SurfaceView) findViewById(R.id.hcxw_cameramain_cameraview);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// hasSurface is still true if the surface outlived the pause, so the camera can open at
		// once; otherwise initCamera waits for surfaceCreated.
		if (hasSurface) {
			// 初始化相机以及一些照片处理工具
			initCamera(surfaceHolder);
		} else {
			// 等待Surface创建
			surfaceHolder.addCallback(this);
			// Android versions before 3.0 need push buffers for a camera preview surface.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		ShareUtils.notifyUpdateHandler(this, caseId);
	}

	/**
	 * Reports connectstatus=1 with phoneNum as the deviceid, for example SEND_CONNECTED_STATUS +
	 * "deviceid=<phoneNum>&connectstatus=1". onPause sends the matching 0. The request runs on its
	 * own RequestThread, off the main thread.
	 */
	@Override
	protected void onStart() {
		// 向服务器发送该设备的连接状态
		String sendStatusUrl = ShareData.SEND_CONNECTED_STATUS + "deviceid="
				+ phoneNum + "&connectstatus=1";
		RequestThread sendStatusThread = new RequestThread(sendStatusUrl,new SendStatusCallBack(this));
		sendStatusThread.start();
		super.onStart();
	}

	@Override
	protected void onPause() {
		// Set first, so broadcasts that arrive during teardown take the paused branches in the
		// receiver.
		isPause = true;
		if (handler != null) {
			// Nulling the handler lets initCamera build a new one on the next resume.
			handler.quitSynchronously();
			handler = null;
		}

		// 关闭相机
		cameraManager.closeDriver();
		// The callback was added in onResume only while no surface existed; removing it keeps the
		// next onResume from registering it a second time.
		if (!hasSurface) {
			SurfaceView surfaceView = (SurfaceView) findViewById(R.id.hcxw_cameramain_cameraview);
			SurfaceHolder surfaceHolder = surfaceView.getHolder();
			surfaceHolder.removeCallback(this);
		}

		// 释放AudioRecord
		mAudioRecorder.pauseRecording(false);

		// 如果喊话线程开始了,中止
		if (mNetEncoder.isTalkBack()) {
			// Talk-back and video sending are stopped so nothing streams while the screen is in
			// the background.
			mNetEncoder.StopTalkBack();
		}
		if (mNetEncoder.isSendVedio()) {
			mNetEncoder.StopSendVedio();
		}
		
		String sendStatusUrl = ShareData.SEND_CONNECTED_STATUS + "deviceid="
				+ phoneNum + "&connectstatus=0";
		RequestThread sendStatusThread = new RequestThread(sendStatusUrl,
				new SendStatusCallBack(this));
		sendStatusThread.start();
		
		super.onPause();
	}

	@Override
	protected void onDestroy() {

		// stop() removes the phone listener, stops the recorder, the encoder and NetService,
		// unregisters the receiver and calls finish.
		stop();
		//重置状态变为可出警状态
		App.getAppInstance().setCurrentCameraStatus(-1);
		if (jumView != null) {
			jumView.exit();
		}
		super.onDestroy();
	}

	/**
	 * Back is swallowed, so the return button's confirmation dialog is the only way out.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The null holder is only logged; execution still continues into initCamera.
		if (holder == null) {
			Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
		}
		// The guard keeps initCamera from running twice when onResume already opened the camera.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// isCreating is true while the surface is still being created; it is passed on with the
		// new size to the view finder.
		boolean preview = holder.isCreating();
		cameraManager.setViewFinder(width, height, preview, surfaceView);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Resetting this makes the next onResume wait for a new surface instead of opening the
		// camera on a dead one.
		hasSurface = false;
	}

	/**
	 * Covers the capture, preview and return controls; the mode button stays clickable.
	 */
	public void setButtonEnable(boolean clickable) {
		cameraButton.setClickable(clickable);
		previewImage.setClickable(clickable);
		returnButton.setClickable(clickable);
	}

	/**
	 * Each resource must parse as an int; otherwise parseInt throws NumberFormatException and
	 * onCreate fails.
	 */
	private void getCameraConfig() {
		fps = Integer.parseInt(getString(R.string.fps));
		sign = Integer.parseInt(getString(R.string.sign));
		previewWidth = Integer.parseInt(getString(R.string.previewWidth));
		previewHeight = Integer.parseInt(getString(R.string.previewHeight));
		bitrate = Integer.parseInt(getString(R.string.bitrate));
		cameraConfigBundle = new Bundle();
		cameraConfigBundle.putInt("fps", fps);
		cameraConfigBundle.putInt("sign", sign);
		cameraConfigBundle.putInt("previewWidth", previewWidth);
		cameraConfigBundle.putInt("previewHeight", previewHeight);
		cameraConfigBundle.putInt("bitrate", bitrate);
	}

	/**
	 * 
	 * getCaseInfo:(获取案件信息). <br/>
	 */
	private void getCaseInfo() {
		// caseId is static and stays null when the intent has no CaseID extra. mBundle is then
		// built only when a flag 0 broadcast arrives.
		caseId = this.getIntent().getStringExtra("CaseID");
		if (caseId != null) {
			mBundle = initBundle();
		}
	}

	/**
	 * 
	 * getUserInfo:(获取用户信息). <br/>
	 */
	private void getUserInfo() {
		// A key missing from the bundle yields null for the Strings and false for the booleans.
		SQLTools sqlTools = new SQLTools(this);
		userInfo = sqlTools.readUserInfo();
		phoneNum = userInfo.getString("PhoneNum");
		regNum = userInfo.getString("RegNum");
		isVIP = userInfo.getBoolean("IsVIP");
		isFirstLogin = userInfo.getBoolean("IsFirstLogin");
	}

	/**
	 * 
	 * getSystemConfig:(获取系统配置信息). <br/>
	 */
	private void getSystemConfig() {
		SQLTools sqlTools = new SQLTools(this);
		// A missing key reads as false, which turns that feature off.
		systemConfig = sqlTools.readSystemConfig();
		isOpenLocation = systemConfig.getBoolean("isOpenLocation");
		isOpenVideo = systemConfig.getBoolean("isOpenVideo");
		isSavePhotos = systemConfig.getBoolean("isSavePhotos");
	}

	/**
	 * 
	 * initBundle:(初始化bundle). <br/>
	 * 
	 * @return: Bundle
	 */
	private Bundle initBundle() {
		// A new Bundle is built on each call, so one handed out earlier keeps the old caseId. The
		// local variable hides the field of the same name.
		Bundle mBundle = new Bundle();
		mBundle.putString("caseId", caseId);
		mBundle.putString("phoneNum", phoneNum);
		mBundle.putString("regNum", regNum);
		return mBundle;
	}

	/**
	 * 
	 * configVoice:(拿到并保持音量在最高值). <br/>
	 */
	private void configVoice() {
		VoiceConfig mVoiceConfig = new VoiceConfig(this);
		mVoiceConfig.setSystemVoiceMax();
	}

	/**
	 * 
	 * startNetService:(启动上传案件信息等数据服务). <br/>
	 */
	private void startNetService() {
		// The service gets the same identity and flags read in onCreate; stop() ends it.
		Intent intent = new Intent(CameraMain.this, NetService.class);
		intent.putExtra("isOpenLocation", isOpenLocation);
		intent.putExtra("isSavePhotos", isSavePhotos);
		intent.putExtra("phoneNum", phoneNum);
		intent.putExtra("regNum", regNum);
		intent.putExtra("isVIP", isVIP);
		startService(intent);
	}

	/**
	 * 
	 * initView:(初始化各个控件和对象). <br/>
	 */
	private void initView() {
		// Android requires requestWindowFeature before setContentView, which is why this step
		// comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = getWindow();
		// Keeps the display on during capture and streaming.
		win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.hcxw_camera_mian);
		modeButton = (Button) findViewById(R.id.hcxw_cameramain_button_muban);
		modeListView = (ListView) findViewById(R.id.hcxw_cameramain_muban_listview);
		cameraButton = (Button) findViewById(R.id.hcxw_cameramain_button_camera);
		returnButton = (Button) findViewById(R.id.hcxw_cameramain_button_return);
		guideImageView = (ImageView) findViewById(R.id.hcxw_cameramain_image_guide);
		previewImage = (ImageView) findViewById(R.id.hcxw_cameramain_image_preview);
		modeButton.setOnClickListener(onModelClickListener);
		cameraButton.setOnClickListener(onCameraClickListener);
		cameraButton.setOnLongClickListener(onLongClickCamera);
		previewImage.setOnClickListener(onPreviewClick);
		returnButton.setOnClickListener(OnClickExit);
		// 初始化ListView
		initListView();
	}

	/**
	 * 
	 * initListView:(初始化ListView). <br/>
	 */
	private void initListView() {
		// Row order must match guidePics, because onItemClick looks up the overlay by the row
		// position.
		List<Object> modelList = new ArrayList<Object>();
		modelList.add(R.drawable.hcxw_zhengqian_nomal);
		modelList.add(R.drawable.hcxw_zuoqian_nomal);
		modelList.add(R.drawable.hcxw_zuohou_nomal);
		modelList.add(R.drawable.hcxw_youqian_nomal);
		modelList.add(R.drawable.hcxw_youhou_nomal);
		modelList.add(R.drawable.hcxw_chewei_nomal);
		modelList.add(R.drawable.hcxw_chejia_nomal);
		CameraMainModelAdapter modeladapter = new CameraMainModelAdapter(
				modelList, this);
		modeListView.setAdapter(modeladapter);
		modeListView.setOnItemClickListener(onModelListItemClick);
	}

	/**
	 * 预览图片
	 * 
	 * @param bitmap
	 */
	public void initPreviewPhoto(Bitmap bitmap) {
		// Shows a full-screen dialog. When a bitmap is given, the title bar starts hidden behind a
		// zoomable MyImageView that receives the title bar through MultiPointTouchListener. With
		// no bitmap, an empty view is shown and the title bar stays visible, so its left button
		// can close the dialog.
		LayoutInflater inflater = LayoutInflater.from(this);
		View previewLayout = inflater.inflate(R.layout.hcxw_camera_photo_preview, null);
		final CustomDialog dialog = new CustomDialog(this, previewLayout,R.style.camera_photopreview, 1.0, 1.0);
		Titlebar mTitlebar = (Titlebar) previewLayout.findViewById(R.id.hcxw_camera_photo_preview_TitleBar);
		LinearLayout linearLayout = (LinearLayout) previewLayout.findViewById(R.id.hcxw_camera_photo_preview_imageview);

		mTitlebar.setTile("");
		mTitlebar.setLeftBtn("\ufffd\ufffd\ufffd\ufffd", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// The screen size goes to MyImageView along with the bitmap size.
		int screenWidth = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = this.getWindow().getWindowManager().getDefaultDisplay().getHeight();

		// 将图片显示到对话框中
		if (bitmap != null) {
			mTitlebar.setVisibility(View.GONE);
			// 定义myImageView
			MyImageView imageview = new MyImageView(this, bitmap.getWidth(),bitmap.getHeight(), screenWidth, screenHeight);
			imageview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			imageview.setImageBitmap(bitmap);
			imageview.setOnTouchListener(new MultiPointTouchListener(mTitlebar));
			// 将imageview添加到布局中
			linearLayout.addView(imageview);
		} else if (bitmap == null) {
			// With nothing to show, the visible title bar is the only way to dismiss the dialog.
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			linearLayout.addView(imageView);
			mTitlebar.setVisibility(View.VISIBLE);
		}
		dialog.show();
	}

	/**
	 * 更新预览图片
	 */
	public void updatePreviewImage(Bitmap bitmap) {
		// Sets the thumbnail that opens the full preview when tapped.
		previewImage.setImageBitmap(bitmap);
	}

	/**
	 * 
	 * exePhoneState:(处理来电). <br/>
	 */
	private void exePhoneState() {
		// Registered in onCreate and removed in stop() by listening again with LISTEN_NONE.
		TelephonyManager telManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		telManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * 初始化相机
	 * 
	 * @param surfaceHolder
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		// The parameters are set before openDriver, so the opened camera uses the preview size and
		// fps from getCameraConfig.
		cameraManager.setCameraParameter(-1, -1, previewWidth, previewHeight,fps);
		try {
			cameraManager.openDriver(surfaceHolder);
			// An existing handler is kept; a new one is built only after the driver opens.
			if (handler == null) {
				handler = new CaptureActivityHandler(this, cameraManager, pictureManager);
			}
		} catch (IOException ioe) {
			// On any open failure the user sees a dialog, and dismissing it ends the activity.
			ioe.printStackTrace();
			displayFrameworkBugMessageAndExit();
		} catch (RuntimeException e) {
			e.printStackTrace();
			displayFrameworkBugMessageAndExit();
		}
	}

	private void displayFrameworkBugMessageAndExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage("");
		builder.setPositiveButton("",
				new FinishListener(this));
		// The same FinishListener is set for the button and for cancel, so every way of leaving
		// the dialog finishes the activity.
		builder.setOnCancelListener(new FinishListener(this));
		builder.show();
	}

	/**
	 * 接收广播的意图处理一些逻辑
	 */
	private CameraMainReceiver receiver;

	/**
	 * Dispatches on the int extra "flag": 0 is a new case ID, 1 is a registration failure, 2 is a
	 * registration success, 3 is a capture request and 4 resets the status.
	 */
	class CameraMainReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 接收数据
			Bundle bundle = intent.getExtras();
			// Bundle.getInt returns 0 for a missing key, so a broadcast without "flag" takes the
			// case-ID branch.
			int flag = bundle.getInt("flag");
			switch (flag) {
			//案件信息提示，再次进行出警登记提示
			case 0:
				String caseIdValue = intent.getExtras().getString("caseId");
				// caseId is static, so the new ID is seen by everything that reads
				// CameraMain.caseId.
				caseId = new String(caseIdValue);
				if (jumView.getPromoteStatus()) {
					jumView.dismiss();
				}
				// The bundle is rebuilt with the new ID and sent as message 4. A handler is made
				// here if none exists, for example after onPause nulled it.
				mBundle = initBundle();
				Message msg = new Message();
				msg.setData(mBundle);
				msg.what = MESSAGE_RCV_CASEID;
				if (handler == null) {
					handler = new CaptureActivityHandler(CameraMain.this,cameraManager, pictureManager);
				}
				handler.sendMessage(msg);
				break;
				//接收到案件以外的情况注册失败
			case 1:
				// Only the first failure seen in the foreground shows a warning. Later failures,
				// or failures while paused, set status 0, which onResume turns into a warning.
				if (!isPause && !registFail) {
					registFail = true;
					ShareUtils.showWarning(CameraMain.this,"",
							"");
				}
				//不需要弹出对话框提醒，只用给一个注册失败的标识
				else {
					App.getAppInstance().setCurrentCameraStatus(0);
				}
				break;
				//登记成功
			case 2:
				// count counts successes. On the first one (count 0) a toast shows, then status 1
				// is set, since count is not 1. A second success in the foreground warns at once;
				// a second one while paused sets status 1 for onResume. From the third success on,
				// status 1 is set.
				if (count == 0) {
					ShareUtils.showToast(CameraMain.this, "", true);
				}
				if (count == 1 && !isPause) {
					ShareUtils.showWarning(CameraMain.this,
							"", "");
				}
				else {
					App app = App.getAppInstance();
					app.setCurrentCameraStatus(1);
				}
				count++;
				break;
			case MESSAGE_TAKE_PIC:
				// The photo thread's callback is bound to the current handler, and no photo is
				// taken while paused.
				if (!isPause) {
					// 照相线程
					TakePhotoCallBack back = new TakePhotoCallBack(
							CameraMain.this, handler);
					TakePhotoThread mPhotoThread = new TakePhotoThread(back);
					mPhotoThread.start();
				}
				break;
			case 4:
				// -1 clears any status that onResume would otherwise turn into a warning.
				App.getAppInstance().setCurrentCameraStatus(-1);
				break;
			}
		}
	}

	/**
	 * 
	 * stop:(释放资源). <br/>
	 */
	private void stop() {
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(listener, PhoneStateListener.LISTEN_NONE);
		// stopRecording is called only when the recorder's AudioRecord exists.
		if (mAudioRecorder.mAudioRecord != null) {
			mAudioRecorder.stopRecording();
		}
		if (mCamera != null) {
			mCamera.release();
		}
		// Stops the shared encoder that onCreate built.
		mNetEncoder.stopWork();
		Intent i = new Intent(CameraMain.this,NetService.class);
        stopService(i);
        unregisterReceiver(receiver);
        // stop() also runs from onDestroy, so finish may be called again on an activity that is
        // already finishing.
        CameraMain.this.finish();
	}

	/**
	 * 监听来电状态，来电时停止录音
	 */
	PhoneStateListener listener = new PhoneStateListener() {

		// Only a ringing call stops the recorder; answering or ending the call does not restart it
		// here.
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				mAudioRecorder.stopRecording();
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	};
}
