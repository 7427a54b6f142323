/*
 * Shows a full-screen waiting dialog that cannot be cancelled, and polls a status URL every three
 * seconds on a background looper thread until the status is settled or a timeout fires.
 * StartRequest builds the dialog, starts MainThread, whose handler calls getStatus and reschedules
 * itself while bOk is false, and arms a 210-second timeout on the calling thread. Each reply is
 * parsed on the main looper: status 100 sets the static is_getstatus and stops polling, and 102
 * shows the failure view. The flags isBreak and bOk are shared by the UI thread, the poll thread
 * and the timeout.
 */
package com.dradatra.cpic.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.dradatra.cpic.R;
import com.dradatra.cpic.global.ShareData;
import com.dradatra.cpic.listener.IRequestThreadListeners;
import com.dradatra.cpic.main.Main;
import com.dradatra.cpic.network.RequestThread;
import com.dradatra.cpic.widget.CustomDialog;

public class JumpToCamera {
	/**
	 * Static, so a result set by one instance is visible to all; getPromoteStatus reports it only
	 * while the dialog is showing.
	 */
	public static boolean is_getstatus = false;
	/**
	 * Once true, the poll handler stops rescheduling itself.
	 */
	private boolean bOk = false;
	/**
	 * Once true, the timeout does nothing, and MainThread.run skips all setup if it has not yet
	 * started.
	 */
	private boolean isBreak = false;
	private boolean isVIP=false;
	private ViewFlipper mFlipper;

	private RequestThread mThread;
	private RelativeLayout connectingLayout;
	private RelativeLayout failLayout;

	private Context context;
	private CustomDialog cd;
	private MainThread mainThread;
	private String phoneNum;
	private String regNum;
	private static int MESSAGE_GET_STATUS = 1;
	private static int MESSAGE_SHOW_WARNING = 2;


	public JumpToCamera(Context ctx,String phonenum,String regnum,boolean vip) {
		context = ctx;
		phoneNum = phonenum;
		regNum = regnum;
		isVIP=vip;
	}

	/**
	 * Any earlier dialog is dismissed first, so repeated calls leave only one. The return button
	 * opens Main, finishes the host, which means context must be an Activity for the cast, and
	 * sets isBreak so the timeout stays silent.
	 */
	private void initProgressBar() {
		if (null != cd) {
			cd.dismiss();
			cd = null;
		}
		LayoutInflater mInflater = LayoutInflater.from(context);
		View v = mInflater.inflate(R.layout.hcxw_jump_to_camera, null);
		failLayout = (RelativeLayout) v.findViewById(R.id.hcxw_jump_to_camera_fail);
		connectingLayout = (RelativeLayout) v.findViewById(R.id.hcxw_jump_to_camera_connecting);

		
		Button returnBtn = (Button)v.findViewById(R.id.hcxw_jump_return_to_main);
		
		mFlipper = (ViewFlipper) v.findViewById(R.id.hcxw_flipper);
		mFlipper.setInAnimation(AnimationUtils.loadAnimation(context,
				R.anim.push_up_in));
		mFlipper.setOutAnimation(AnimationUtils.loadAnimation(context,
				R.anim.push_up_out));
		mFlipper.startFlipping();
		returnBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context,Main.class);
				context.startActivity(i);
				((Activity)context).finish();
				isBreak = true;
			}
		});
		cd = new CustomDialog(context, v, R.style.MyDialog, 1.0, 1.0);
		cd.show();
		cd.setCancelble(false);
		
	}

	/**
	 * The dialog must exist before the poll or the timeout touches connectingLayout or cd.
	 */
	public void StartRequest() {
		initProgressBar();
		mainThread = new MainThread();
		mainThread.start();
		TimeOut();
	}

    private  void showFailView(){
    	if (null != connectingLayout) {
			connectingLayout.setVisibility(View.GONE);
			failLayout.setVisibility(View.VISIBLE);
		}
    }

	/**
	 * new Handler() binds to the calling thread's looper, so StartRequest must run on a thread
	 * that has one. After 210 * 1000 ms it sets bOk to stop polling and switches to the fail view,
	 * unless status 100, status 102 or the return button has already set isBreak.
	 */
	private void TimeOut() {
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			public void run() {
				if (!isBreak) {
					bOk = true;
					if (null != connectingLayout)
						connectingLayout.setVisibility(View.GONE);
					showFailView();
				}
			}
		}, 210 * 1000);
	}

	/**
	 * Requires StartRequest to have run first, because cd is null until then.
	 */
	public boolean getPromoteStatus() {
		if (cd.isShowing()) {
			return is_getstatus;
		} else {
			return false;
		}
	}

	public void dismiss() {
		cd.dismiss();
	}

	/**
	 * Both branches send the mobilenum and autcode parameters; the VIP branch sends no
	 * registration number. Each call starts a new RequestThread, one per three-second poll, so a
	 * slow reply can overlap the next request.
	 */
	private void getStatus() {
	   String get_case_status_url;
	   if(isVIP){
		    get_case_status_url = ShareData.GET_HESUNYUAN_STATUS_ADDRESS + "mobilenum="
					+ phoneNum + "&autcode=";
	   }else{
		     get_case_status_url = ShareData.GET_HESUNYUAN_STATUS_ADDRESS + "mobilenum="
					+ phoneNum + "&autcode=" + regNum;
	   }
		mThread = new RequestThread(get_case_status_url,
				new GetCaseStatusCallBack(context));
		mThread.start();
	}

	/**
	 * Expects MainThread to have already created mhandler inside run.
	 */
	public void exit() {
		if (null != mainThread) {
			mainThread.mhandler.getLooper().quit();
			mainThread = null;
		}
	}

	class MainThread extends Thread {
		public Handler mhandler;

		/**
		 * i is always 0, so the first poll is always queued three seconds after the looper starts.
		 * From then on the handler reposts itself every 3 s until bOk turns true.
		 */
		public void run() {
			if (!isBreak) {
				Message getStatusMessage = new Message();
				getStatusMessage.what = MESSAGE_GET_STATUS;
				int i = 0;
				try {

					Looper.prepare();
					mhandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (!bOk && msg.what == MESSAGE_GET_STATUS) {
								getStatus();
								Message message = obtainMessage(MESSAGE_GET_STATUS);
								message.what = MESSAGE_GET_STATUS;
								sendMessageDelayed(message, 3 * 1000);
							}
						}
					};
					if (i == 0) {
						mhandler.sendMessageDelayed(getStatusMessage, 3 * 1000);
					}
					Looper.loop();
				} catch (Exception e) {

				}
			}
		}
	}

	class GetCaseStatusCallBack implements IRequestThreadListeners {
		Handler mHandler = new Handler(Looper.getMainLooper());
		private Context context;

		public GetCaseStatusCallBack(Context ctx) {
			context = ctx;
		}

		public void beforeThread() {
		
		}

		public void afterThread(final String result) {
			// The result is handled on the main thread, which owns the dialog's views.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (result != null) {
						String indentifyStatus;
						// Takes the text between the first <Status> and the first </Status>; for
						// example, "<Status>100</Status>" gives "100". A reply without <Status> is
						// ignored.
						int pos = result.indexOf("<Status>");
						if (-1 != pos) {
							indentifyStatus = result.substring(pos
									+ ("<Status>").length(),
									result.indexOf("</Status>"));

							// 如果确认成功
							if ("100".equals(indentifyStatus)) {
								// The dialog is dismissed only when CameraMain.caseId is set;
								// polling stops in either case.
								if(null!=CameraMain.caseId){
								    cd.dismiss();
								}
								
								is_getstatus = true;
								isBreak = true;
								bOk = true;
								// Quits the poll looper and drops the thread; a later timeout
								// finds isBreak true and does nothing.
								mainThread.mhandler.getLooper().quit();
								mainThread = null;
							} else if ("101".equals(indentifyStatus)) {
							} else if ("102".equals(indentifyStatus)) {
								// Status 101 leaves every flag unchanged, so polling continues.
								// Status 102 ends polling: bOk stops the rescheduling and isBreak
								// disarms the timeout.
								if (null != connectingLayout)
									connectingLayout.setVisibility(View.GONE);
								showFailView();
								bOk = true;
								isBreak = true;
							}

						}
					}
				}
			});
		}
	}
}
