/*
 * Gets a single location fix through a BMapManager that is kept on the application object and
 * shared. getMyLocation creates that manager if it is null, or stops the existing one. It then
 * initialises and starts it and registers a listener. On the first non-null fix, the listener
 * sends the latitude and longitude in a JSONObject to the given handler as a
 * MSG_TYPE_LOCATION_CHANGE message. It then unregisters itself, stops the manager and sets the
 * application's field to null, so the next call builds a new manager. Network-state callbacks from
 * the manager show a network-error toast.
 */
package com.calnolor.cpicmobilelife.map;

import android.app.Activity;
import android.location.Location;
import android.os.Handler;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKGeneralListener;
import com.calnolor.cpicmobilelife.CPICPApplication;
import com.calnolor.cpicmobilelife.R;
import com.calnolor.cpicmobilelife.cs.controller.MyLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class MyLocation {
    private static final MyLogger logger = MyLogger.getLogger();
    /**
     * Kept as a field so the listener can pass itself to removeUpdates after the first fix.
     */
    LocationListener mLocationListener = null;
    private CPICPApplication app;
    private Handler handler = null;
    private Activity activity = null;
    
    /**
     * Message "what" value the handler receives, with the JSONObject as obj.
     */
    public static final int MSG_TYPE_LOCATION_CHANGE = 5000;

    public MyLocation(Activity a, Handler h) {
        this.activity=a;
        this.handler=h;
    }

    public void getMyLocation() {

        // Stored in a field because the location callback later reads and clears the shared
        // manager through it.
        app = (CPICPApplication) this.activity.getApplication();
        if (app.mBMapMan == null) {
            app.mBMapMan = new BMapManager(activity.getApplication());
            app.mBMapMan.init("YOUR_BAIDU_MAP_API_KEY", new MyGeneralListener());
        }else{
            logger.d("getMyLocation stop");
            app.mBMapMan.stop();
        }

        // Runs on both branches, so a stopped manager is initialised again before it restarts.
        app.mBMapMan.init("YOUR_BAIDU_MAP_API_KEY", new MyGeneralListener());
        logger.d("getMyLocation start");
        app.mBMapMan.start();

        mLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (location != null) {
                    double lon = location.getLongitude();
                    double lat = location.getLatitude();
                    
                    logger.i("onLocationChanged "+lon+" : "+lat);
                    
                    JSONObject data = new JSONObject();
                    // JSONObject.put throws for NaN or infinite doubles; the error is only logged,
                    // and the message is still sent with whatever keys were set.
                    try {
                        data.put("latitude", lat);
                        data.put("longitude", lon);
                    } catch (JSONException e) {
                        logger.e(e.getMessage());
                    }
                    // With a null handler the fix is dropped, but the cleanup below still runs.
                    if(handler!=null){
                        handler.sendMessage(handler.obtainMessage(MSG_TYPE_LOCATION_CHANGE, data));
                    }

                    // Removing the listener and clearing the shared manager limits each
                    // getMyLocation call to one delivered fix.
                    if (app != null && app.mBMapMan != null) {
                        app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
                        if (app.mBMapMan != null) {
                            app.mBMapMan.stop();
                            app.mBMapMan = null;
                        }
                    }
                }
            }

        };
        app.mBMapMan.getLocationManager().requestLocationUpdates(
                mLocationListener);

    }
    
    class MyGeneralListener implements MKGeneralListener {
        
        @Override
        public void onGetNetworkState(int iError){
            // Shown for every network-state callback, whatever the iError value.
            Toast.makeText(app.getApplicationContext(), R.string.net_error,
                    Toast.LENGTH_LONG).show();
        }

        @Override
        public void onGetPermissionState(int iError) {
            
        }
    }

    
}
