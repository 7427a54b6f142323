package com.calnolor.cpicmobilelife.map;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.calnolor.cpicmobilelife.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Itemized overlay whose items are drawn with lettered marker icons in list order.
 */
public class MapOverItemT extends ItemizedOverlay<OverlayItem> {
    private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
    private Context cxt=null;
    
    /**
     * Ten icons indexed by item position, so the list must hold at most ten items.
     */
    int[] drawMarkSource={R.drawable.icon_marka_m, R.drawable.icon_markb_m,
                          R.drawable.icon_markc_m, R.drawable.icon_markd_m,
                          R.drawable.icon_marke_m, R.drawable.icon_markf_m,
                          R.drawable.icon_markg_m, R.drawable.icon_markh_m,
                          R.drawable.icon_marki_m, R.drawable.icon_markj_m};

    public MapOverItemT(Drawable arg0) {
        super(arg0);
    }

    public MapOverItemT(Drawable marker,Context context, List<OverlayItem> GeoList) {
        // Anchors the bottom centre of the marker on each point.
        super(boundCenterBottom(marker));
        if (GeoList != null) {
                mGeoList = GeoList;
        }
        this.cxt=context;
         // Must come after mGeoList is set, because populate reads size and createItem.
         populate();
    }
    
    @Override
    protected int getIndexToDraw(int arg0){
        Drawable drawa=null;
        // Replaces each item's marker with the icon for its position, anchored like the default
        // marker, before it is drawn.
        drawa = cxt.getResources().getDrawable(drawMarkSource[arg0]);
        mGeoList.get(arg0).setMarker(boundCenterBottom(drawa));
        return super.getIndexToDraw(arg0);
    }

    @Override
    protected boolean onTap(int arg0) {
        Toast.makeText(cxt, mGeoList.get(arg0).getSnippet(), Toast.LENGTH_SHORT).show();
        return super.onTap(arg0);
    }
    
    @Override
    protected OverlayItem createItem(int i) {
    return mGeoList.get(i);
    }
    
    @Override
    public int size() {
    return mGeoList.size();
    }
    
    @Override
    public boolean onSnapToItem(int i, int j, Point point, MapView mapview) {
    return false;
    }


}
