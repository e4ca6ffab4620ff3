/* Stand-in for the Baidu map SDK (not served here): a thing drawn on the map; remove() takes it off. */
package com.baidu.mapapi.map;

public abstract class Overlay {
    BaiduMap map;

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
            map = null;
        }
    }
}
