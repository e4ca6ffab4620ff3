package com.rendania.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.rendania.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The touch layer of the gesture pad. As the finger moves it lights the dots it passes (each
 * once) and draws the line through them to the finger. When the finger lifts, the code is the
 * dots' numbers (1-9, row by row) in the order passed: in verify mode it is compared with the
 * saved code (onVerifySuccess / onVerifyFailed, the dots turn red on a failure), otherwise it is
 * handed to onCodeInput. The drawing stays until reset(delay) or the next touch clears it.
 */
public class GestureDrawline extends View {

    public interface GestureListener {
        void onVerifySuccess();

        void onVerifyFailed();

        void onCodeInput(String code);
    }

    /** One dot of the pad: its view, number, and centre and hit radius set at layout. */
    static class GesturePoint {
        final View dot;
        final int num;
        int centerX;
        int centerY;
        int radius;

        GesturePoint(View dot, int num) {
            this.dot = dot;
            this.num = num;
        }

        boolean contains(float x, float y) {
            float dx = x - centerX;
            float dy = y - centerY;
            return dx * dx + dy * dy <= radius * radius;
        }
    }

    private final List<GesturePoint> points;
    private final List<GesturePoint> passed = new ArrayList<>();
    private final boolean verify;
    private final String passWord;
    private final GestureListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean drawing;
    private boolean failed;
    private float fingerX;
    private float fingerY;
    private final Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            clear();
        }
    };

    GestureDrawline(Context context, List<GesturePoint> points, boolean verify, String passWord,
                    GestureListener listener) {
        super(context);
        this.points = points;
        this.verify = verify;
        this.passWord = passWord;
        this.listener = listener;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(resetTask);
                clear();
                drawing = true;
                pass(fingerX, fingerY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    pass(fingerX, fingerY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    drawing = false;
                    finish();
                }
                break;
            default:
                drawing = false;
                break;
        }
        invalidate();
        return true;
    }

    private void pass(float x, float y) {
        for (GesturePoint point : points) {
            if (!passed.contains(point) && point.contains(x, y)) {
                passed.add(point);
                point.dot.setSelected(true);
                return;
            }
        }
    }

    private void finish() {
        if (passed.isEmpty()) {
            return;
        }
        StringBuilder code = new StringBuilder();
        for (GesturePoint point : passed) {
            code.append(point.num);
        }
        if (!verify) {
            listener.onCodeInput(code.toString());
        } else if (code.toString().equals(passWord)) {
            listener.onVerifySuccess();
        } else {
            failed = true;
            for (GesturePoint point : passed) {
                point.dot.setActivated(true);
            }
            listener.onVerifyFailed();
        }
    }

    /** Clears the drawn gesture after delay milliseconds. */
    void reset(long delay) {
        removeCallbacks(resetTask);
        postDelayed(resetTask, delay);
    }

    private void clear() {
        for (GesturePoint point : passed) {
            point.dot.setSelected(false);
            point.dot.setActivated(false);
        }
        passed.clear();
        failed = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (passed.isEmpty()) {
            return;
        }
        paint.setColor(getResources().getColor(failed ? R.color.lib_gesture_error : R.color.lib_gesture_line));
        for (int i = 1; i < passed.size(); i++) {
            GesturePoint from = passed.get(i - 1);
            GesturePoint to = passed.get(i);
            canvas.drawLine(from.centerX, from.centerY, to.centerX, to.centerY, paint);
        }
        if (drawing) {
            GesturePoint last = passed.get(passed.size() - 1);
            canvas.drawLine(last.centerX, last.centerY, fingerX, fingerY, paint);
        }
    }
}
