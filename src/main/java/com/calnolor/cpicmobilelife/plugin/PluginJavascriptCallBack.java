/*
 * Carries plugin requests from the web layer onto the UI thread and turns them into screens,
 * dialogs and payment launches. Plugins fetch the singleton with getInstance and post a MSG_TYPE_*
 * code to getHandler() or a MSG_EVENT_* code to getEventHandler(). The matching handler reads its
 * arguments from msg.obj and acts through the MainActivity given to init, so init must run before
 * any message arrives. The image and alert dialogs share one dialog field. Payment results return
 * through mHandler, which parses the result string and shows a success or failure image in that
 * shared dialog.
 */
package com.calnolor.cpicmobilelife.plugin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.unionpay.upomp.lthj.util.PluginHelper;
import com.dradatra.cpic.main.Welcome;
import com.calnolor.cpicmobilelife.R;
import com.calnolor.cpicmobilelife.alipay.AlixId;
import com.calnolor.cpicmobilelife.alipay.MobileSecurePayHelper;
import com.calnolor.cpicmobilelife.alipay.MobileSecurePayer;
import com.calnolor.cpicmobilelife.cs.controller.MyLogger;
import com.calnolor.cpicmobilelife.map.MapLocationActivity;
import com.calnolor.cpicmobilelife.map.MyLocation;
import com.calnolor.cpicmobilelife.third.wx.WxEng;
import com.calnolor.cpicmobilelife.ui.activity.MainActivity;
import com.calnolor.cpicmobilelife.ui.view.CMCCDialog;
import com.calnolor.cpicmobilelife.ui.view.DatePickerDialog;
import com.calnolor.cpicmobilelife.utils.UIUtils;
import com.calnolor.cpicmobilelife.zxing.client.android.CaptureActivity;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PluginJavascriptCallBack {
	/**
	 * These codes are matched only by uiHanlder's switch; MSG_TYPE_HTML_BACK_NEXT_INFO has no
	 * action of its own and falls into the default branch.
	 */
	public static final int MSG_TYPE_HTML_INFO = 0;  //接收html信息
	public static final int MSG_TYPE_HTML_BACK_NEXT_INFO = 1; //html 后退信息
	public static final int MSG_TYPE_SHOW_LOGINDIALOG = 2; // 未登录登陆时 显示
	public static final int MSG_TYPE_MAP_LOCATION = 3; //当前位置
	public static final int MSG_TYPE_MAP_TRAFFIC = 4; //路况 
	public static final int MSG_TYPE_MAP_MLOCATION = 5; //当前位置 已添加
	public static final int MSG_TYPE_MAP_AREASEARCH = 6; //地点查询
	public static final int MSG_TYPE_MICRO_MSG_OPEN = 7; //微信
	public static final int MSG_TYPE_MICRO_MSG_ATTENTION = 8; //微信
	public static final int MSG_TYPE_ALI_PAY = 9;	//阿里支付
	public static final int MSG_TYPE_TWODIMCODE = 10; //二维码
	public static final int MSG_TYPE_SHARECODE = 11;//分享
	public static final int MSG_TYPE_EXPLORE = 12; //探索
	public static final int MSG_TYPE_UNIONPAY = 13;//银联支付
	public static final int MSG_TYPE_STARTCHROME = 14; //打开html
	
	
	/**
	 * These codes go to eventHanlderOnPromptInfo, a separate handler, which only shows prompts and
	 * progress and starts no activities.
	 */
	public static final int MSG_EVENT_ON_PROMPT_WITH_TOAST = 100;//toast 提示 
	public static final int MSG_EVENT_ON_PROMPT_WITH_PROCESSBAR = 101;//processDialog
	public static final int MSG_EVENT_ON_PROMPT_WITH_DATEPICKER = 102;//日期选择
	private static final MyLogger logger = MyLogger.getLogger();
    
	/**
	 * Created lazily by the first getInstance call, which also builds the three Handler fields; a
	 * no-argument Handler binds to the Looper of the constructing thread, so that first call needs
	 * a Looper thread such as the main thread.
	 */
	private static PluginJavascriptCallBack callBack = null;
	
	private PluginJavascriptCallBack(){
		//do nothing
	}
	public static PluginJavascriptCallBack getInstance(){
		if(callBack==null)
			callBack = new PluginJavascriptCallBack();
		return callBack;
	}
    private MainActivity mainActivity = null;
    /**
     * Every dialog, intent and toast in this class uses the stored activity, and the singleton
     * keeps it until init is called again.
     */
    public void init(MainActivity mainActivity){
    	this.mainActivity = mainActivity;
    }
    
    public Handler getHandler(){
  	    return uiHanlder;
    }
    public Handler getEventHandler(){
	    return eventHanlderOnPromptInfo;
    }
    /*
     * 弹出提示信息
     * */
    public void sendMessageToUIToast(int stringResourceId){
    	if(eventHanlderOnPromptInfo!=null)
    	    eventHanlderOnPromptInfo.sendMessage(eventHanlderOnPromptInfo.obtainMessage(MSG_EVENT_ON_PROMPT_WITH_TOAST,Integer.valueOf(stringResourceId)));
		
    }
    /**
     * process travels in arg1 and the text resource in obj. The handler shows exactly 200 as the
     * bare text, shows a negative value as text only with the bar untouched, and shows any other
     * value as text plus percent, so 40 with text T gives "T 40%".
     */
    public void sendMessageToProcessBar(int process,int descId){
    	if(eventHanlderOnPromptInfo!=null)
    	    eventHanlderOnPromptInfo.sendMessage(eventHanlderOnPromptInfo.obtainMessage(MSG_EVENT_ON_PROMPT_WITH_PROCESSBAR,process,0,Integer.valueOf(descId)));
		
    }
    /**
     * obj is passed unchanged to the DatePickerDialog constructor; a null obj is dropped by the
     * handler.
     */
    public void sendMessageToDataPicker(Object obj){
    	if(eventHanlderOnPromptInfo!=null)
    	    eventHanlderOnPromptInfo.sendMessage(eventHanlderOnPromptInfo.obtainMessage(MSG_EVENT_ON_PROMPT_WITH_DATEPICKER,obj));
		
    }

	/**
	 * Shared by showImageDialg and showAlertDialog; each dismisses whatever it holds before
	 * replacing it, so one call's dialog closes the other's.
	 */
	private  CMCCDialog dialog;
	
	/**
	 * mHandler uses this to replace the payment-in-progress alert with the result image; a touch
	 * outside the dialog closes it.
	 */
	public void showImageDialg(int imgid) {
		if (dialog != null)
			dialog.dismiss();
		View mView = LayoutInflater.from(this.mainActivity).inflate(
				R.layout.d_pay_result, null);
		ImageView imgRet = (ImageView) mView.findViewById(R.id.imgRst);
		imgRet.setBackgroundResource(imgid);
		dialog = new CMCCDialog(this.mainActivity, R.style.myDialogTheme3)
				.setView(mView);

		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * With cancelable false, as for the payment-in-progress notice, the dialog stays until its
	 * confirm button or the next showImageDialg or showAlertDialog call dismisses it.
	 */
	public void showAlertDialog(String message, boolean cancelable) {
		if (dialog != null)
			dialog.dismiss();
		View mView = LayoutInflater.from(this.mainActivity).inflate(
				R.layout.dialog_v, null);
		TextView mTextView = (TextView) mView.findViewById(R.id.text1);
		mTextView.setText(message);
		dialog = new CMCCDialog(this.mainActivity).setView(mView)
				.setPositiveButton(R.string.dialogConfirm,
						new View.OnClickListener() {
							public void onClick(View arg0) {
								dialog.dismiss();
							}
						});
		dialog.setCancelable(cancelable);
		dialog.show();
	}
	    
	/**
	 * uploadDlg is null whenever no upload dialog is open; the progress handler checks this to
	 * decide whether to build a new one before writing to pTextView and pProcess.
	 */
	private CMCCDialog uploadDlg = null;
	private TextView pTextView = null;
	private ProgressBar pProcess = null;
	
	@SuppressWarnings("deprecation")
	public void showUpdateDialog() {
		View mView = LayoutInflater.from(this.mainActivity).inflate(
				R.layout.dialog_update, null);
		pTextView = (TextView) mView.findViewById(R.id.text_update);
		pTextView.setText(R.string.fileTrans_tip_init_Str);
		// Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the text is 18dp.
		pTextView.setTextSize(1, 18);
		pProcess = (ProgressBar) mView.findViewById(R.id.updateBar);
		uploadDlg = new CMCCDialog(this.mainActivity).setView(mView).setTitles(
				R.string.upload_file);
		uploadDlg.setMiddleButton(R.string.dialogConfirm, onClickListener);
		uploadDlg.setCancelable(false);
		uploadDlg.show();
	}
	/**
	 * Nulling uploadDlg after dismissing makes the next progress message build a fresh dialog
	 * instead of updating a closed one.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
		    uploadDlg.dismiss();
		    uploadDlg = null;
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler uiHanlder = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg != null) {
				switch (msg.what) {
				// The message is dropped silently unless obj is a JSONArray and init has already
				// supplied the activity.
				case MSG_TYPE_HTML_INFO: {
					if (msg.obj != null
							&& msg.obj instanceof JSONArray
							&& PluginJavascriptCallBack.this.mainActivity != null) {
						PluginJavascriptCallBack.this.mainActivity
								.jsTransHtmlInfo((JSONArray) msg.obj);
					}
				}
					break;
				
				case MSG_TYPE_SHOW_LOGINDIALOG:{
					if(PluginJavascriptCallBack.this.mainActivity!=null){
						PluginJavascriptCallBack.this.mainActivity.showLoginDialog();
					}
				}
				
				break;
				/*当前位置*/
				case MSG_TYPE_MAP_LOCATION: {
					
					
					
					// The list puts "14" ahead of the arguments, so args ["a","b"] reach
					// MapLocationActivity as ["14","a","b"] under "LocationInfo"; the traffic case
					// passes its args without this prefix.
					if(PluginJavascriptCallBack.this.mainActivity!=null){
						
						JSONArray args = (JSONArray)msg.obj;
						
						// Null or empty args start nothing; a JSONException while copying is
						// logged, and the activity is not started.
						if ( args != null && args.length() > 0 ) {
							    
								try {												
									Intent i = new Intent();																			
								    ArrayList<String> list = new ArrayList<String>();
								    list.add("14");
									for(int j=0;j<args.length();j++){
										
										list.add(args.getString(j));
									}										
								    i.putStringArrayListExtra("LocationInfo",list);	
								    i.setClass(PluginJavascriptCallBack.this.mainActivity, MapLocationActivity.class);	
									PluginJavascriptCallBack.this.mainActivity.startActivity(i);										
								} catch (JSONException e) {
									logger.e(e.getMessage());
						           	
								}
								
					      }
					}
					
					
				}
				break;
					/*路况*/
                case MSG_TYPE_MAP_TRAFFIC: {
                	
                	// The list is passed with no prefix, one string per array element; any
                	// exception is logged and nothing is started.
                	if(PluginJavascriptCallBack.this.mainActivity!=null){
						
						JSONArray args = (JSONArray)msg.obj;
						
						if ( args != null && args.length() > 0 ) {
														              
								try {																				
								    ArrayList<String> list = new ArrayList<String>();									
									for(int j=0;j<args.length();j++){
										
										list.add(args.getString(j));
									}
									  					
									 Intent i = new Intent();																				
									 i.putStringArrayListExtra("LocationInfo",list);									
									 i.setClass(PluginJavascriptCallBack.this.mainActivity, MapLocationActivity.class);									
									 PluginJavascriptCallBack.this.mainActivity.startActivity(i);
									
									
								} catch ( Exception e ) {
									
									logger.e(e.getMessage());	
								}
								
					      }
					}
				}
                  break;
                  /*获取当前位置*/
                case MSG_TYPE_MAP_MLOCATION: {
				
	
				   // obj must be a Handler; PluginMap passes its own, and MyLocation posts
				   // location changes to it.
				   Handler handler = (Handler)msg.obj;
				   MyLocation location = new MyLocation(PluginJavascriptCallBack.this.mainActivity,handler);
				   location.getMyLocation();
                 
                }
                  break;
                  /*地点查询*/
                case MSG_TYPE_MAP_AREASEARCH: {
                	
                	
                	// Exactly the first four elements are copied and any extra ones are ignored;
                	// with fewer than four, get throws a JSONException, which is logged, and no
                	// activity starts.
                	JSONArray args = (JSONArray)msg.obj;
                	ArrayList<String> list = new ArrayList<String>();
                	
					if (args != null && args.length() > 0) {
						 
						try {
							Intent i = new Intent();					    
						
							list.add(args.get(0).toString());
							list.add(args.get(1).toString());
							list.add(args.get(2).toString());
							list.add(args.get(3).toString());
							
							logger.i(args.get(0).toString());
							logger.i(args.get(1).toString());
							logger.i(args.get(2).toString());
							logger.i(args.get(3).toString());
							
							
							i.putStringArrayListExtra("LocationInfo",list);
							i.setClass(PluginJavascriptCallBack.this.mainActivity, MapLocationActivity.class);
							PluginJavascriptCallBack.this.mainActivity.startActivity(i);
							
 						} catch (JSONException e) {
							logger.e(e.getMessage());
						}

					}
	
				}
                  break;
                /*微信打开*/
                case MSG_TYPE_MICRO_MSG_OPEN : {
                	
    				if (!WxEng.getInstance(
    						PluginJavascriptCallBack.this.mainActivity
    								.getApplicationContext()).isWXAppInstalled()) {
    					Toast.makeText(PluginJavascriptCallBack.this.mainActivity,
    							R.string.wx_install_error, Toast.LENGTH_LONG)
    							.show();
    					  // This break leaves the switch, so openWx is never tried when the app
    					  // check fails.
    					  break;
    				}
    				if (!WxEng.getInstance(
    						PluginJavascriptCallBack.this.mainActivity
    								.getApplicationContext()).openWx()) {
    					Toast.makeText(PluginJavascriptCallBack.this.mainActivity,
    							R.string.wx_open_error, Toast.LENGTH_LONG).show();
    				}
				}
                  break;
                /*微信 公众平台*/
                case MSG_TYPE_MICRO_MSG_ATTENTION: {
                	
    				if (!WxEng
    						.getInstance(
    								PluginJavascriptCallBack.this.mainActivity
    										.getApplicationContext())
    						.isWXAppInstalled()) {
    					Toast.makeText(PluginJavascriptCallBack.this.mainActivity,
    							R.string.wx_install_error, Toast.LENGTH_LONG)
    							.show();
    					  break;
    				}
    				// The first array element is taken as a URL and opened with ACTION_VIEW; this
    				// is reached only after the install check passes.
    				if (msg.obj instanceof JSONArray) {
    					JSONArray json = (JSONArray) msg.obj;
    					try {
    						String url = json.getString(0);
    						Intent intent = new Intent(Intent.ACTION_VIEW);
    						Uri content_url = Uri.parse(url);
    						intent.setData(content_url);
    						PluginJavascriptCallBack.this.mainActivity.startActivity(intent);
    					} catch (JSONException e) {
    						logger.e(e);
    					}
    				}
				}
				break;
				/*阿里支付*/
				case MSG_TYPE_ALI_PAY:{
					
			          MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(PluginJavascriptCallBack.this.mainActivity);
			          // Payment runs only when detectMobile_sp reports true and obj is a String.
			          // The result comes back to mHandler under AlixId.RQF_PAY, where the result
			          // image replaces this non-cancelable "正在支付" alert through the shared dialog
			          // field.
			          if(mspHelper.detectMobile_sp()){
						
		        	        logger.i(msg.obj);
		        	        if(msg.obj instanceof String){
		        	        	MobileSecurePayer msp = new MobileSecurePayer();
		      	                boolean bRet = msp.pay((String)msg.obj,mHandler,AlixId.RQF_PAY,PluginJavascriptCallBack.this.mainActivity);
		      	                if(bRet){
		      	                	PluginJavascriptCallBack.this.showAlertDialog("正在支付", false);
		      	                }
		        	          }
			            }
					}
				break;
				/*扫一扫 二维码*/
				case MSG_TYPE_TWODIMCODE:{
					if(PluginJavascriptCallBack.this.mainActivity!=null){
						try {											
							Intent i = new Intent();									
							i.setClass(PluginJavascriptCallBack.this.mainActivity, CaptureActivity.class);
							// 扫码请求码
							PluginJavascriptCallBack.this.mainActivity.startActivityForResult(i,MainActivity.REQUEST_TWO_DIM_CODE);
						} catch (Exception e) {
							
							logger.e(e.getMessage());							
						}		   
				   }
				}
				break;
				/*分享*/
				case MSG_TYPE_SHARECODE:{
					
					// Elements 0 to 2 are read in order. If one is missing, openShare is still
					// called with what was read and "" for the rest, so an array holding only the
					// platform gives openShare(platform, "", "").
					if (msg.obj != null&& msg.obj instanceof JSONArray
							&& PluginJavascriptCallBack.this.mainActivity != null) {
						
						String platformType = "";
						String shareContents = "";
						String srcUrl = "";
						try {
							platformType = ((JSONArray) msg.obj).getString(0);
							shareContents = ((JSONArray) msg.obj).getString(1);
							srcUrl = ((JSONArray) msg.obj).getString(2);
							PluginJavascriptCallBack.this.mainActivity.openShare(platformType, shareContents,srcUrl);
							
						} catch (JSONException e) {
							
								PluginJavascriptCallBack.this.mainActivity.openShare(platformType, shareContents,srcUrl);
						}

					}
				}
				break;
				/*探索*/
				case MSG_TYPE_EXPLORE:{
					
					if(PluginJavascriptCallBack.this.mainActivity!=null){
						try {
							Intent i = new Intent();
							i.setClass(PluginJavascriptCallBack.this.mainActivity, Welcome.class);
							PluginJavascriptCallBack.this.mainActivity.startActivity(i);
						} catch (Exception e) {
							logger.e(e.getMessage());
						}				   }
				} 
				break;
				/*银联支付*/
				case MSG_TYPE_UNIONPAY:{
					if (msg.obj != null && msg.obj instanceof JSONArray
							&& PluginJavascriptCallBack.this.mainActivity != null) {
						String unionpayContent = "";
						// isTestValue starts at 1, so if reading fails the plugin launches in test
						// mode. ["x", 0] gives test false; a missing second element throws after
						// the content is read, leaving test true. Only exactly 1 counts as test.
						int isTestValue = 1;
						boolean isTest = false;
						try {
							unionpayContent = ((JSONArray) msg.obj).getString(0);
							isTestValue = ((JSONArray) msg.obj).getInt(1);
							} catch (JSONException e) {
							
								logger.e(e);
						}
							// The content is URL-decoded before its bytes go under "xml", so
							// percent-escapes from the page reach the plugin decoded.
							unionpayContent = URLDecoder.decode(unionpayContent);
							if (isTestValue == 1) {
								isTest = true;
							}
							logger.e(unionpayContent);
							logger.e(isTestValue);
							Bundle mBundle = new Bundle();
						    mBundle.putBoolean("test", isTest);
							mBundle.putByteArray("xml", unionpayContent.getBytes());
							mBundle.putString("action_cmd", "cmd_pay_plugin");
							PluginHelper.LaunchPlugin(PluginJavascriptCallBack.this.mainActivity, mBundle);
					}
				}
				break;
				/*打开html*/
				case MSG_TYPE_STARTCHROME:{
					// Any String obj is parsed as a URI and handed to ACTION_VIEW; other types are
					// ignored.
					if (msg.obj instanceof String) {
						String url = (String) msg.obj;
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri uri = Uri.parse(url);
						intent.setData(uri);
						PluginJavascriptCallBack.this.mainActivity
								.startActivity(intent);
					}

				} 
				break;
				case MSG_TYPE_HTML_BACK_NEXT_INFO:
				default:
				    break;
				}
			}
		}
	};
	
	

	  @SuppressLint("HandlerLeak")
	  private Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					String strRet = (String) msg.obj;
					logger.i(strRet);
					switch (msg.what) {
					// 支付结果
					case AlixId.RQF_PAY: {
						try {

							// The status is the text between "resultStatus={" (14 characters) and
							// "};memo=", so "resultStatus={123};memo=x" yields "123". A missing
							// marker or null result throws, and the raw string is shown in a
							// cancelable alert instead.
							String tradeStatus = "resultStatus={";
							int statusStart = strRet.indexOf("resultStatus=");
							statusStart += tradeStatus.length();
							int statusEnd = strRet.indexOf("};memo=");
							tradeStatus = strRet.substring(statusStart, statusEnd);
							logger.i("status:" + tradeStatus);
							if (tradeStatus.equals("9000")) {

								PluginJavascriptCallBack.this.showImageDialg(R.drawable.end_success);
							} 
							else {

								PluginJavascriptCallBack.this.showImageDialg(R.drawable.end_fail);
							}

						}

						catch (Exception e) {
							e.printStackTrace();
							PluginJavascriptCallBack.this.showAlertDialog(strRet,true);
						}

					}
						break;
					default:
						break;
					}
					super.handleMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};	
	 @SuppressLint("HandlerLeak")
	private Handler eventHanlderOnPromptInfo = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg != null) {
					switch (msg.what) {
					case MSG_EVENT_ON_PROMPT_WITH_TOAST: {
						if(PluginJavascriptCallBack.this.mainActivity!=null)
						    UIUtils.showMsg(PluginJavascriptCallBack.this.mainActivity,((Integer)msg.obj).intValue());
					}
					break;
					case MSG_EVENT_ON_PROMPT_WITH_PROCESSBAR:{
						int precent = msg.arg1;
						// obj is read through toString and parseInt, so the boxed Integer from
						// sendMessageToProcessBar works.
						int resID = Integer.parseInt(msg.obj.toString());
						logger.i("::::::::::::precent"+precent);
	                    logger.i("::::::::::::resID"+resID);
	                    // A progress message after the user closes the dialog, or before any
	                    // dialog exists, opens a fresh upload dialog first.
	                    if(PluginJavascriptCallBack.this.uploadDlg==null){
	                    	showUpdateDialog();
	                    }
	                
	                    if(precent==200){
	                    	pProcess.setProgress(precent);
	        				pTextView.setText(resID);
	                    }
	                    else if (precent< 0) {
		    				pTextView.setText(resID);
		    			} 
					    else {
		    				pProcess.setProgress(precent);
		    				String desc = new StringBuilder(PluginJavascriptCallBack.this.mainActivity
		    						.getString(resID)).append(" ").append(
		    						precent).append("%").toString();
		    				pTextView.setText(desc);
		    			}
 					}
					
					break;
					case MSG_EVENT_ON_PROMPT_WITH_DATEPICKER:{
						if(msg.obj!=null){
							// A new date picker is built each time, and this local dialog does not
							// touch the shared dialog field.
							CMCCDialog dialog = new DatePickerDialog(PluginJavascriptCallBack.this.mainActivity,msg.obj);
							dialog.show();
						  }
						}
  					break;
					default:
						break;
				  }
			   }
		
		}
	};
}
