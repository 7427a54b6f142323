// Stand-in for the Baidu map SDK's MKSearch, geocoding only: looks the address up with Android's Geocoder
// and answers MKSearchListener.onGetAddrResult on the main thread.
package com.baidu.mapapi;

import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class MKSearch {
    /** Error codes of onGetAddrResult: 0 found, else no network answer or nothing found. */
    static final int ERROR_NETWORK = 2;
    static final int ERROR_RESULT_NOT_FOUND = 100;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Geocoder geocoder;
    private MKSearchListener listener;

    public boolean init(BMapManager manager, MKSearchListener listener) {
        this.geocoder = new Geocoder(manager.app);
        this.listener = listener;
        return true;
    }

    /**
     * Starts looking up the address within the city (null for anywhere); the answer comes later. Returns 0
     * when the search was started, -1 when it could not be.
     */
    public int geocode(final String address, String city) {
        if (geocoder == null || address == null || !Geocoder.isPresent()) {
            return -1;
        }
        final String query = city == null || address.contains(city) ? address : city + address;
        // Like the SDK's engine, the search starts after the caller returns.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= 33) {
                    geocoder.getFromLocationName(query, 1, new Geocoder.GeocodeListener() {
                        @Override
                        public void onGeocode(List<Address> addresses) {
                            answer(address, addresses, ERROR_RESULT_NOT_FOUND);
                        }

                        @Override
                        public void onError(String errorMessage) {
                            answer(address, null, ERROR_NETWORK);
                        }
                    });
                } else {
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                answer(address, geocoder.getFromLocationName(query, 1), ERROR_RESULT_NOT_FOUND);
                            } catch (IOException e) {
                                answer(address, null, ERROR_NETWORK);
                            }
                        }
                    }.start();
                }
            }
        });
        return 0;
    }

    /** Passes the first address found, or the error when there is none, to the listener on the main thread. */
    private void answer(final String address, List<Address> found, final int error) {
        final MKAddrInfo info;
        if (found != null && !found.isEmpty() && found.get(0).hasLatitude() && found.get(0).hasLongitude()) {
            Address a = found.get(0);
            info = new MKAddrInfo();
            info.geoPt = new GeoPoint((int) (a.getLatitude() * 1E6), (int) (a.getLongitude() * 1E6));
            info.strAddr = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : address;
        } else {
            info = null;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetAddrResult(info, info != null ? 0 : error);
                }
            }
        });
    }
}
