package com.rendania.gesture;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rendania.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3x3 gesture pad: a square of nine dots (numbered 1-9 row by row) under a GestureDrawline
 * that takes the touches. verify and passWord say whether a drawn code is checked against the
 * saved one or only reported (see GestureDrawline).
 */
public class GestureContentView extends ViewGroup {
    private final List<GestureDrawline.GesturePoint> points = new ArrayList<>();
    private final GestureDrawline drawline;

    public GestureContentView(Context context, boolean verify, String passWord,
                              GestureDrawline.GestureListener listener) {
        super(context);
        for (int i = 0; i < 9; i++) {
            ImageView dot = new ImageView(context);
            dot.setImageResource(R.drawable.lib_gesture_node);
            dot.setScaleType(ImageView.ScaleType.FIT_CENTER);
            addView(dot);
            points.add(new GestureDrawline.GesturePoint(dot, i + 1));
        }
        drawline = new GestureDrawline(context, points, verify, passWord, listener);
        addView(drawline);
    }

    /** Puts the pad into parent, as wide as the parent and as high as it is wide. */
    public void setParentView(ViewGroup parent) {
        parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Clears the drawn gesture after delay milliseconds. */
    public void setResetDelay(long delay) {
        drawline.reset(delay);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            size = Math.min(size, MeasureSpec.getSize(heightMeasureSpec));
        }
        int block = size / 3;
        int dotSpec = MeasureSpec.makeMeasureSpec(block / 2, MeasureSpec.EXACTLY);
        for (GestureDrawline.GesturePoint point : points) {
            point.dot.measure(dotSpec, dotSpec);
        }
        int padSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        drawline.measure(padSpec, padSpec);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int size = Math.min(r - l, b - t);
        int block = size / 3;
        int dotSize = block / 2;
        for (int i = 0; i < points.size(); i++) {
            GestureDrawline.GesturePoint point = points.get(i);
            point.centerX = block * (i % 3) + block / 2;
            point.centerY = block * (i / 3) + block / 2;
            point.radius = block / 3;
            point.dot.layout(point.centerX - dotSize / 2, point.centerY - dotSize / 2,
                    point.centerX + dotSize / 2, point.centerY + dotSize / 2);
        }
        drawline.layout(0, 0, size, size);
    }
}
