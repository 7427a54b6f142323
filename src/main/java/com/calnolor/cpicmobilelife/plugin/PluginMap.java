/*
 * Routes map actions from the web layer to PluginJavascriptCallBack's UI handler. Traffic and
 * location post their args and return OK at once. Area search returns NO_RESULT with the callback
 * kept open. "mylocation" stores the callback id, posts this plugin's handler, and sends each
 * location update through success() to that id. isSynch marks only "mylocation" as asynchronous.
 */
package com.calnolor.cpicmobilelife.plugin;

import android.os.Handler;
import android.os.Message;

import com.calnolor.cpicmobilelife.cs.controller.MyLogger;
import com.calnolor.cpicmobilelife.map.MyLocation;
import com.calnolor.cpicmobilelife.droidpluginapi.Plugin;
import com.calnolor.cpicmobilelife.droidpluginapi.PluginResult;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginMap  extends Plugin {
	
	public static final String ACTION_MAP_LOCATION  = "location";  //当前位置
	public static final String ACTION_MAP_TRAFFIC   = "maptraffic";//路况
	public static final String ACTION_MAP_AREASEARCH = "areasearch"; //地点查询
	public static final String ACTION_MAP_MYLOCATION = "mylocation";//新添加当前位置
	
    /** The callback of the pending my-location request, which other actions leave alone. */
    public static String mCallbackId = null;
   
    MyLogger logger = MyLogger.getLogger();
   
	public PluginResult execute(String action, JSONArray args,String callbackId) {
		
		logger.e("======args===========" + args.length());
		logger.e("========action=============" + action);
		logger.e("========callbackId=======" + callbackId);
		
		PluginResult mPluginResult ;
		PluginResult.Status status = PluginResult.Status.OK;
		
	
		// args is passed by reference as msg.obj and read later on the UI thread, after this
		// method has returned.
		if(ACTION_MAP_TRAFFIC.equals(action)){
			
			Handler _handler = PluginJavascriptCallBack.getInstance().getHandler();
			Message msg = _handler.obtainMessage();
			msg.what = PluginJavascriptCallBack.MSG_TYPE_MAP_TRAFFIC;
			msg.obj = args;
			_handler.sendMessage(msg);	
			mPluginResult = new PluginResult(status);
			
			
			
		}else if(ACTION_MAP_LOCATION.equals(action)){
			
			Handler _handler = PluginJavascriptCallBack.getInstance().getHandler();
			Message msg = _handler.obtainMessage();
			msg.what = PluginJavascriptCallBack.MSG_TYPE_MAP_LOCATION;
			msg.obj = args;
			_handler.sendMessage(msg);
			
			mPluginResult = new PluginResult(status);
		    
		}else if(ACTION_MAP_MYLOCATION.equals(action)){
			
			// A second "mylocation" request overwrites the stored id, so later updates go only to
			// the newest caller.
			mCallbackId = callbackId;
			Handler _handler = PluginJavascriptCallBack.getInstance().getHandler();
			// The handler field, not args, travels as obj; the UI handler hands it to a new
			// MyLocation, which posts location changes back to it.
			_handler.sendMessage(_handler.obtainMessage(PluginJavascriptCallBack.MSG_TYPE_MAP_MLOCATION,handler));
			mPluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
		    mPluginResult.setKeepCallback(true);
		   
		}else if(ACTION_MAP_AREASEARCH.equals(action)){
			
			Handler _handler = PluginJavascriptCallBack.getInstance().getHandler();
			_handler.sendMessage(_handler.obtainMessage(PluginJavascriptCallBack.MSG_TYPE_MAP_AREASEARCH,args));
		    mPluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
			mPluginResult.setKeepCallback(true);
			
		}else{
			 // Unknown actions still report OK, with an empty string as the message.
			 mPluginResult = new PluginResult(status, "");
		}
		
		return mPluginResult;
		
	}

	@Override
	public boolean isSynch(String action) {
		
		if(ACTION_MAP_MYLOCATION.equals(action) ){
            return false;
        }

		return true;
		
	}

	
	/**
	 * Built when the plugin is constructed and bound to that thread's Looper; it delivers only
	 * MSG_TYPE_LOCATION_CHANGE and ignores all other codes.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			
			case MyLocation.MSG_TYPE_LOCATION_CHANGE:
				
				logger.e("========callbackId=======" + mCallbackId);
				
				JSONObject obj = (JSONObject)msg.obj;
			    logger.i(obj);
			    PluginResult.Status status = PluginResult.Status.OK;
			    PluginResult result = new PluginResult(status, obj);
                // The callback stays open so every later location change reaches the same
                // JavaScript callback under mCallbackId.
                result.setKeepCallback(true);
                
                success(result,mCallbackId);	
				
				break;

			default:
				break;
			}
			
		}
	};
}
