/* Stand-in for the Baidu map SDK's MapView (a renderer, not served here): a FrameLayout whose
 * children are, as in the SDK, the map surface (0), the logo (1), the scale bar (2) and the zoom
 * buttons (3). The surface draws the overlays and the my-location icon on a plain background, in a
 * flat projection around the map status' centre. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class MapView extends FrameLayout {
    private final BaiduMap map;
    private final View surface;
    private final TextView scale;
    private final ZoomControls zoomControls;
    private boolean paused;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new BaiduMap(this);
        surface = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawMap(canvas);
            }
        };
        surface.setBackgroundColor(0xFFEDE8DC);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView logo = new TextView(context);
        logo.setText("MAP");
        addView(logo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.LEFT));
        scale = new TextView(context);
        scale.setTextColor(Color.BLACK);
        addView(scale, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.LEFT));
        zoomControls = new ZoomControls(context);
        zoomControls.setOnZoomInClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.setMapStatus(MapStatusUpdateFactory.zoomIn());
            }
        });
        zoomControls.setOnZoomOutClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.setMapStatus(MapStatusUpdateFactory.zoomOut());
            }
        });
        addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.RIGHT));
        invalidateMap();
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showScaleControl(boolean show) {
        scale.setVisibility(show ? VISIBLE : GONE);
    }

    public void showZoomControls(boolean show) {
        zoomControls.setVisibility(show ? VISIBLE : GONE);
    }

    public void onResume() {
        paused = false;
        invalidateMap();
    }

    public void onPause() {
        paused = true;
    }

    public void onDestroy() {
        paused = true;
        removeAllViews();
    }

    void invalidateMap() {
        MapStatus status = map.getMapStatus();
        // Ground metres per pixel at this latitude and zoom, shown for 100 pixels.
        double metres = 100 * 156543.03 * Math.cos(Math.toRadians(status.target.latitude))
                / Math.pow(2, status.zoom);
        scale.setText(metres >= 1000 ? Math.round(metres / 1000) + " km" : Math.round(metres) + " m");
        surface.invalidate();
    }

    private void drawMap(Canvas canvas) {
        if (paused) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Polyline) {
                Polyline line = (Polyline) overlay;
                paint.setColor(line.getColor());
                paint.setStrokeWidth(line.getWidth());
                List<LatLng> points = line.getPoints();
                for (int i = 1; i < points.size(); i++) {
                    float[] a = project(points.get(i - 1));
                    float[] b = project(points.get(i));
                    canvas.drawLine(a[0], a[1], b[0], b[1], paint);
                }
            } else if (overlay instanceof Marker) {
                Marker marker = (Marker) overlay;
                float[] p = project(marker.getPosition());
                Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
                if (icon != null) {
                    canvas.drawBitmap(icon, p[0] - icon.getWidth() / 2f, p[1] - icon.getHeight(), null);
                }
            }
        }
        MyLocationData data = map.getLocationData();
        if (map.isMyLocationEnabled() && data != null) {
            float[] p = project(new LatLng(data.latitude, data.longitude));
            MyLocationConfiguration config = map.getLocationConfigeration();
            Bitmap icon = config == null || config.customMarker == null ? null : config.customMarker.getBitmap();
            if (icon != null) {
                canvas.drawBitmap(icon, p[0] - icon.getWidth() / 2f, p[1] - icon.getHeight() / 2f, null);
            } else {
                paint.setColor(Color.BLUE);
                canvas.drawCircle(p[0], p[1], 12, paint);
            }
        }
    }

    private float[] project(LatLng point) {
        MapStatus status = map.getMapStatus();
        double pixelsPerDegree = 256 * Math.pow(2, status.zoom) / 360;
        return new float[] {
                (float) (surface.getWidth() / 2 + (point.longitude - status.target.longitude) * pixelsPerDegree),
                (float) (surface.getHeight() / 2 - (point.latitude - status.target.latitude) * pixelsPerDegree)};
    }
}
