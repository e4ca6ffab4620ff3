/* Stand-in for the Baidu map search SDK (no geocoding server here): answers a reverse geocode on
 * the main thread with an address made from the coordinates themselves (province = latitude,
 * city = longitude, address = both with 5 decimals). */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

public class GeoCoder {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng p = option.location;
        if (p == null) {
            return false;
        }
        final ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
        detail.province = String.format(Locale.US, "%s%.2f", p.latitude >= 0 ? "北纬" : "南纬", Math.abs(p.latitude));
        detail.city = String.format(Locale.US, "%s%.2f", p.longitude >= 0 ? "东经" : "西经", Math.abs(p.longitude));
        final String address = String.format(Locale.US, "%.5f, %.5f", p.latitude, p.longitude);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(address, detail));
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
