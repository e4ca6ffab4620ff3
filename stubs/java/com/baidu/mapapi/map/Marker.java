/* Stand-in for the Baidu map SDK (not served here): a marker on the map (its position; nothing is
 * drawn, so no icon). */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    private final LatLng position;

    Marker(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }
}
