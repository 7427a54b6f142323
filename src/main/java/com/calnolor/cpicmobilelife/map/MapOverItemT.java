/*
 * Map overlay that shows a list of points, drawing item n with the nth of ten lettered marker
 * icons and showing an item's snippet in a short toast when it is tapped. The list-based
 * constructor stores the items and context first and then calls populate, which makes the base
 * class query size and createItem. getIndexToDraw reads the context to load each icon.
 * onSnapToItem always returns false, so items are never reported as snapped to.
 */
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

public class MapOverItemT extends ItemizedOverlay<OverlayItem> {
    private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
    private Context cxt=null;
    
    /**
     * One icon per item position, covering positions 0 to 9.
     */
    int[] drawMarkSource={R.drawable.icon_marka_m, R.drawable.icon_markb_m,
                          R.drawable.icon_markc_m, R.drawable.icon_markd_m,
                          R.drawable.icon_marke_m, R.drawable.icon_markf_m,
                          R.drawable.icon_markg_m, R.drawable.icon_markh_m,
                          R.drawable.icon_marki_m, R.drawable.icon_markj_m};

    /**
     * This constructor keeps the empty list, leaves the context null and does not call populate.
     */
    public MapOverItemT(Drawable marker) {
        super(marker);
    }

    public MapOverItemT(Drawable marker,Context context, List<OverlayItem> geoList) {
        super(boundCenterBottom(marker));
        // A null list leaves the overlay with the initial empty list.
        if (geoList != null) {
                mGeoList = geoList;
        }
        this.cxt=context;
         // Must follow the list assignment, since populate reads size and createItem.
         populate();
    }
    
    @Override
    protected int getIndexToDraw(int index){
        // Replaces each item's marker with the icon for its position, anchored like the default
        // marker, before it is drawn.
        Drawable marker = cxt.getResources().getDrawable(drawMarkSource[index]);
        mGeoList.get(index).setMarker(boundCenterBottom(marker));
        return super.getIndexToDraw(index);
    }

    @Override
    protected boolean onTap(int index) {
        // Shows the item's snippet; MapSearchListener sets it to the found address.
        Toast.makeText(cxt, mGeoList.get(index).getSnippet(), Toast.LENGTH_SHORT).show();
        return super.onTap(index);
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
    public boolean onSnapToItem(int x, int y, Point point, MapView mapview) {
    return false;
    }


}
