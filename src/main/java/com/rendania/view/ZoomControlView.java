/*
 * Inflates two buttons into this vertical layout and sends both clicks to onClick, which animates
 * the map given to setMapView one zoom level in or out. mapView starts out null and onClick uses
 * it directly, so setMapView has to be called before the first click.
 */
package com.rendania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.rendania.ui.R;

/**
 * Zoom-in and zoom-out buttons that zoom the map set with setMapView by one level.
 */
public class ZoomControlView extends LinearLayout implements View.OnClickListener {
    private MapView mapView;

    public ZoomControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Attaching to the root makes the layout's buttons direct children of this view.
        LayoutInflater.from(context).inflate(R.layout.lib_zoom_control, this, true);
        findViewById(R.id.lib_zoom_in).setOnClickListener(this);
        findViewById(R.id.lib_zoom_out).setOnClickListener(this);
    }

    public void setMapView(MapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lib_zoom_in) {
            mapView.getMap().animateMapStatus(MapStatusUpdateFactory.zoomIn());
        } else {
            mapView.getMap().animateMapStatus(MapStatusUpdateFactory.zoomOut());
        }
    }
}
