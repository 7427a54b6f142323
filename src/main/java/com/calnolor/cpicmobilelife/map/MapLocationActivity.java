/*
 * Shows a Baidu map for a place described by the launching intent's string list extra
 * "LocationInfo", whose first entry is always read as the zoom level. The list size picks one of
 * three modes: four or more entries give an area view with a centre point and a set of lettered
 * markers; exactly three give a latitude and longitude pinned at the centre with traffic shown;
 * otherwise the second entry is an address geocoded through MKSearch. The geocode result comes
 * back through MapSearchListener, which stores it with the static setAddressPoint so that a later
 * instance given the same address can reuse it. onCreate parses the input and then calls
 * setCenter, and the map manager is started, stopped and destroyed along with the activity
 * lifecycle.
 */
package com.calnolor.cpicmobilelife.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.OverlayItem;
import com.calnolor.cpicmobilelife.R;
import com.calnolor.cpicmobilelife.cs.controller.MyLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapLocationActivity extends MapActivity {
    private static final MyLogger logger = MyLogger.getLogger();
    private MapView mMapView = null;// 地图
    private MapController mMapController = null;// 对于地图的管理器
    /**
     * Centre point for the precise and area modes; it stays null when parsing fails.
     */
    private GeoPoint goalPoint = null;// 地图中心点
    private BMapManager mBMapMan;// 百度地图管理器
    private final static String BAIDU_MAP_APIS_KEY = "YOUR_BAIDU_MAP_API_KEY";// 百度地图APIKEY
    private MKSearch mMKSearch = null;// 百度地址搜索
    /**
     * Geocoded point of the last address, shared by all instances; MapSearchListener fills it, and
     * onCreate clears it when the address changes.
     */
    private static GeoPoint addressPoint = null;
    /**
     * Address of the previous address-mode launch, compared case-insensitively with the new one to
     * decide whether a search can be reused.
     */
    private static String preAddress = null;
    
    public static final int LOCATION_ON_CHANGE = 1000;
    public static final int LOCATION_ADDRESS_ACCURACY_RESPONSE = 1001;
    public static final int LOCATION_ADDRESS_ACCURACY_NORESPONSE = 1002;
    
    /**
     * Display modes chosen in onCreate from the size of LocationInfo and dispatched on in
     * setCenter.
     */
    public static final int LOCATION_TYPE_ACCURACY = 2001;
    public static final int LOCATION_TYPE_ADDRESS = 2002;
    public static final int LOCATION_TYPE_AREA_SEARCH = 2003;
    

    private MapSearchListener mMapSearchListener = null;// 百度地图搜索监听
    
    private ArrayList<String> locationInfo=null;
    /**
     * Replaced by the first LocationInfo entry whenever the extra is non-empty.
     */
    private int zoomLevel=11;//默认缩放级别
    private String key=null;
    private String address=null;
    private String city=null;
    /**
     * Marker entries for area mode, each an object with lat, lng, title and address.
     */
    private JSONArray coordinateset=null;
    /**
     * True when this launch repeats the previous address, letting setCenter skip geocoding if a
     * point is already stored.
     */
    private boolean isSameSearch=false;

    private int locationType = LOCATION_TYPE_ACCURACY;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapview);

        mMapView = (MapView) this.findViewById(R.id.bmapsView);
        mBMapMan = new BMapManager(this.getApplication());
        mBMapMan.init(BAIDU_MAP_APIS_KEY, null);
        super.initMapActivity(mBMapMan);
     
        locationInfo = getIntent().getStringArrayListExtra("LocationInfo");
        // With a missing or empty extra none of the map setup below runs, so setCenter is never
        // called and the controller stays null.
        if (locationInfo != null && locationInfo.size() != 0) {
            
            if (locationInfo.size() >= 1) {
                // A non-integer first entry throws NumberFormatException here.
                this.zoomLevel=Integer.parseInt(locationInfo.get(0));
                logger.d("zoomLevel:"+this.zoomLevel);
            }
            
            if(locationInfo.size()>=4){
                this.key=locationInfo.get(1);
                try {
                    JSONObject objpoint=new JSONObject(locationInfo.get(2));
                    // Degrees become integer microdegrees, as GeoPoint expects: "31.2304" times
                    // 1E6 gives 31230400, and the cast drops any remaining fraction.
                    int lat = (int) (Double.parseDouble(objpoint.getString("lat")) * 1E6);
                    int lng = (int) (Double.parseDouble(objpoint.getString("lng")) * 1E6);
                    goalPoint=new GeoPoint(lat, lng);
                    // The fourth entry is a JSON object whose "coordinateset" array supplies the
                    // markers for getList.
                    JSONObject jsonResult = new JSONObject(locationInfo.get(3));
                    coordinateset = jsonResult.getJSONArray("coordinateset");
                } catch (JSONException e) {
                    logger.e(e.getMessage());
                }
                // Area search is chosen even when the JSON failed to parse, which leaves goalPoint
                // or coordinateset null; getList then gives no markers.
                this.locationType = LOCATION_TYPE_AREA_SEARCH;
                
            }else if (locationInfo.size() >= 3) {
                // Same microdegree conversion as above, applied to plain number strings in the
                // second and third entries.
                int latitude = (int) (Double.parseDouble(locationInfo.get(1)) * 1E6);
                int longitude = (int) (Double.parseDouble(locationInfo.get(2)) * 1E6);
                logger.d("latitude:"+latitude+" longitude:"+longitude);
                goalPoint = new GeoPoint(latitude, longitude);
                this.locationType = LOCATION_TYPE_ACCURACY;
            }else{
                this.address=locationInfo.get(1);
                logger.d("address:"+this.address);
                // The city narrows the geocode query and may be null; see getCity.
                this.city = getCity(address);
                logger.d("city = "+city);
                // preAddress holds the value left by an earlier instance, since it is static.
                if(!address.equalsIgnoreCase(preAddress)){
                    //若与上次地址不同，更新PreAddress
                    preAddress=address;
                    addressPoint=null;
                }else{
                    //设置相同搜索flag
                    isSameSearch=true;
                }
                logger.d("preAddress : "+preAddress);
                logger.d("SameSearch : "+isSameSearch);
                this.locationType = LOCATION_TYPE_ADDRESS;
            }
            logger.d("locationType : "+locationType);
            // 设置是否有缩放控件
            mMapView.setBuiltInZoomControls(true);
            mMapController = mMapView.getController();
            mMKSearch = new MKSearch();
            // 显示定位点
            MyLocationOverlay myLocation = new MyLocationOverlay(this, mMapView);
            myLocation.enableMyLocation();
            myLocation.enableCompass();
            mMapView.getOverlays().add(myLocation);
            // Must run after the controller and MKSearch are created, because setCenter uses both.
            this.setCenter();
        }
    }
    
    /**
     * Called by MapSearchListener after a successful geocode, so the next launch with the same
     * address can centre without searching.
     */
    public static final void setAddressPoint(GeoPoint point) {
        addressPoint = point;
    }

    /**
     * Centres the map and adds the markers for the mode chosen in onCreate, then applies the zoom
     * level.
     */
    private void setCenter() {
        if (this.locationType == LOCATION_TYPE_ACCURACY) {
            mMapView.setTraffic(true);
            if (goalPoint != null) {
                mMapController.setCenter(goalPoint);
                mMapView.getOverlays().add(new CenterOverlay(goalPoint));
            }
        }else if(this.locationType == LOCATION_TYPE_ADDRESS){
            mMapView.setTraffic(false);
            // Reuses the point MapSearchListener stored for this address; one not found yet is
            // searched again. Returning here also skips the setZoom call at the end.
            if(this.isSameSearch && addressPoint!=null){
                mMapController.setCenter(addressPoint);
                mMapView.getOverlays().add(new CenterOverlay(addressPoint));
                return;
            }else if (mMKSearch != null) {
                mMapSearchListener = new MapSearchListener(this, mMapView);
                mMKSearch.init(mBMapMan, mMapSearchListener);
                // The search runs in the background; its result reaches
                // MapSearchListener.onGetAddrResult, which adds the marker and moves the map
                // there.
                int iResult = mMKSearch.geocode(address, city);
                logger.i("mMKSearch.geocode "+iResult);
            }
        }else if(this.locationType == LOCATION_TYPE_AREA_SEARCH){
            
            // The marker is sized to its natural bounds here; MapOverItemT then anchors it
            // bottom-centre and swaps in a lettered icon for each item.
            Drawable marker = getResources().getDrawable(R.drawable.icon_marka_m);
            marker.setBounds(0, 0, marker.getIntrinsicWidth(),marker.getIntrinsicHeight());
            List<OverlayItem> items = getList(this.coordinateset);
            // When getList returns null no overlay is added and the map is not centred, though the
            // zoom below still applies.
            if(items!=null&&items.size()>0){
                mMapView.getOverlays().add(new MapOverItemT(marker, this, items));
                // Without a parsed centre, the map keeps its default centre while the markers are
                // still shown.
                if(goalPoint!=null){
                    mMapController.setCenter(goalPoint);
                }
            }
        }
        // Reached in every mode except the reused-address return above.
        mMapController.setZoom(this.zoomLevel);
        
    }
    
    /**
     * Turns the area-mode JSON entries into overlay items, keeping their array order, which
     * decides each marker's lettered icon.
     */
    private List<OverlayItem> getList(JSONArray points) {
        List<OverlayItem> items;
        // A missing or empty array, or any entry lacking lat, lng, title or address, yields null
        // rather than a partial list.
        if (points == null || points.length() == 0) {
            items = null;
        } else {
            items = new ArrayList<OverlayItem>();
            JSONObject objpoint = null;
            try {
                for (int i = 0; i < points.length(); i++) {
                    objpoint = points.getJSONObject(i);
                    if (objpoint != null) {
                        // Example: lat "31.2" and lng "121.5" become GeoPoint(31200000,
                        // 121500000).
                        int lat = (int) (Double.parseDouble(objpoint.getString("lat")) * 1E6);
                        int lng = (int) (Double.parseDouble(objpoint.getString("lng")) * 1E6);
                        GeoPoint point = new GeoPoint(lat, lng);
                        OverlayItem item = new OverlayItem(point, objpoint
                                .getString("title"), objpoint
                                        .getString("address"));
                        items.add(item);
                    }
                }

            } catch (JSONException e) {
                logger.e(e.getMessage());
                items = null;
            }

        }
        return items;
    }
    
    /**
     * 从地址中截取出城市
     * 
     * @param address
     * @return
     */
    private String getCity(String address){
        String city = null;
        if(address!=null && address.length()!=0){
            int firstIndex = address.indexOf('市');
            if(firstIndex!=-1){
                city = address.substring(0, firstIndex+1);
            }else{
                firstIndex = address.indexOf('县');
                if(firstIndex!=-1){
                    city = address.substring(0, firstIndex+1);
                }
            }
        }
        return city;
    }

    /**
     * Draws a single pin bitmap at a fixed point; used for the precise mode and for a reused
     * address point.
     */
    class CenterOverlay extends Overlay {
        Point point = new Point();
        GeoPoint geoPoint;

        public CenterOverlay(GeoPoint p) {
            this.geoPoint = p;
        }

        @Override
        public void draw(Canvas canvas, MapView mapview, boolean shadow) {
            if (geoPoint != null) {
                // The point is projected again on every draw, so the pin follows panning and
                // zooming; the bitmap's top-left corner sits on that point.
                mapview.getProjection().toPixels(geoPoint, point);
                Bitmap cPin = BitmapFactory.decodeResource(MapLocationActivity.this
                        .getResources(), R.drawable.icon_marka_m);
                canvas.drawBitmap(cPin, point.x, point.y, null);
            }
            super.draw(canvas, mapview, shadow);
        }

    }

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }
    
    @Override
    protected void onDestroy() {
        // Destroying and nulling the manager makes the null checks in onPause and onResume skip it
        // afterwards.
        logger.d("OnDestory");
        if (mBMapMan != null) {
            mBMapMan.destroy();
            mBMapMan = null;
        }
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        if (mBMapMan != null) {
            mBMapMan.stop();
        }
        super.onPause();
    }
    
    @Override 
    protected void onResume() { 
       if (mBMapMan!= null) {
           mBMapMan.start();
       }
        super.onResume(); 
    }

   
}
