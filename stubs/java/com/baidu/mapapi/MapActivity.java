// Stand-in for the Baidu map SDK's MapActivity: an Activity that hosts MapViews of a started BMapManager.
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {

    public boolean initMapActivity(BMapManager manager) {
        return manager != null;
    }

    protected abstract boolean isRouteDisplayed();
}
