/* Stand-in for the Baidu map SDK (not served here): how the my-location layer is shown. */
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
    public enum LocationMode { NORMAL, FOLLOWING, COMPASS }

    /** Nothing is drawn: the mode, direction and marker are not kept. */
    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
    }
}
