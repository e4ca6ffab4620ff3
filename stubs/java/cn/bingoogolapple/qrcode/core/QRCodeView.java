/* Stand-in for the BGA QR code scanner view (a camera, not served here): startCamera() starts the
 * camera, startSpotAndShowRect() shows the scan box and starts spotting, startSpot() starts spotting
 * again, stopCamera() stops the camera, onDestroy() releases the view. With no camera, a test hands
 * in the scanned text with scanForTest(text); while spotting it reaches the delegate's
 * onScanQRCodeSuccess on the main thread and spotting stops, as after a real decode. */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public abstract class QRCodeView extends View {
    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Delegate delegate;
    private boolean cameraOn;
    private boolean boxShown;
    private boolean spotting;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        boxPaint.setColor(Color.GREEN);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(4);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /** Starts the camera. */
    public void startCamera() {
        cameraOn = true;
        invalidate();
    }

    /** Shows the scan box and starts spotting. */
    public void startSpotAndShowRect() {
        boxShown = true;
        startSpot();
    }

    /** Starts spotting (with the camera on). */
    public void startSpot() {
        spotting = cameraOn;
        invalidate();
    }

    /** Stops the camera, and with it spotting and the scan box. */
    public void stopCamera() {
        cameraOn = false;
        spotting = false;
        boxShown = false;
        invalidate();
    }

    /** Releases the view: the camera stops and the delegate is dropped. */
    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    /** For tests: a code with this text comes before the camera; false when not spotting. */
    public boolean scanForTest(final String text) {
        if (!spotting || delegate == null) {
            return false;
        }
        spotting = false;
        final Delegate target = delegate;
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.onScanQRCodeSuccess(text);
            }
        });
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(cameraOn ? 0xFF202020 : Color.BLACK);
        if (boxShown) {
            float side = Math.min(getWidth(), getHeight()) * 0.6f;
            float left = (getWidth() - side) / 2;
            float top = (getHeight() - side) / 2;
            canvas.drawRect(left, top, left + side, top + side, boxPaint);
        }
    }
}
