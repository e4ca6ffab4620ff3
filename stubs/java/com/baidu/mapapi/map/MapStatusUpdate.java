/* Stand-in for the Baidu map SDK (not served here): a change of centre and/or zoom, applied by
 * BaiduMap against the map view's size. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {
    final LatLng target;
    final LatLngBounds bounds;
    final float zoomBy;

    MapStatusUpdate(LatLng target, LatLngBounds bounds, float zoomBy) {
        this.target = target;
        this.bounds = bounds;
        this.zoomBy = zoomBy;
    }

    MapStatus apply(MapStatus current, int width, int height) {
        if (bounds != null) {
            double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
            double lonSpan = bounds.northeast.longitude - bounds.southwest.longitude;
            float zoom = current.zoom;
            if (latSpan > 0 || lonSpan > 0) {
                // Degrees per pixel at zoom z is 360 / (256 * 2^z): pick the largest z that fits.
                double fit = Math.min(lonSpan > 0 ? Math.log(width * 360.0 / (256 * lonSpan)) : 99,
                        latSpan > 0 ? Math.log(height * 360.0 / (256 * latSpan)) : 99) / Math.log(2);
                zoom = (float) Math.floor(fit);
            }
            return new MapStatus(bounds.getCenter(), BaiduMap.clampZoom(zoom));
        }
        if (target != null) {
            return new MapStatus(target, current.zoom);
        }
        return new MapStatus(current.target, BaiduMap.clampZoom(current.zoom + zoomBy));
    }
}
