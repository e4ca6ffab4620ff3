/*
 * Scans a QR code with the camera view and returns its text to the activity that started it. The
 * camera and scanning start only after the runtime CAMERA permission is granted. A non-empty
 * result goes back under the extra "result" with RESULT_OK, and then the activity finishes. The
 * camera follows the activity's life: it stops in onStop, starts again in onRestart and is
 * released in onDestroy.
 */
package com.rendania.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.rendania.app.BaseActivity;
import com.mh.library.util.ToastUtil;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

public class ScanActivity extends BaseActivity implements QRCodeView.Delegate {
    private ZXingView qrCodeView;
    private TextView titleBackView;
    private TextView titleCenterView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.camera);
        titleCenterView = (TextView) findViewById(R.id.tv_title_center);
        titleCenterView.setText("扫一扫");
        titleCenterView.setVisibility(View.VISIBLE);
        titleBackView = (TextView) findViewById(R.id.tv_title_back);
        titleBackView.setVisibility(View.VISIBLE);
        titleBackView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        qrCodeView = (ZXingView) findViewById(R.id.zxingview);

        // If the permission is refused, only a toast shows; the screen stays open and the camera
        // is never started.
        AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.CAMERA)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        //申请成功
                        qrCodeView.setDelegate(ScanActivity.this);
                        // The delegate is set first so each decoded result reaches
                        // onScanQRCodeSuccess.
                        qrCodeView.startCamera();
                        qrCodeView.startSpotAndShowRect();
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        ToastUtil.show("扫描二维码需要拍照权限");
                    }
                }).start();

    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // An empty scan keeps the screen open and spotting, so the user can try again.
        if (result.equals("")) {
            ToastUtil.show(ScanActivity.this, "扫描失败请重试");
            qrCodeView.startSpot();
        } else {
            // putExtras copies the bundle's entries into the intent, so the caller reads the text
            // with getStringExtra("result").
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("result", result);
            resultIntent.putExtras(bundle);
            this.setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // Finishing without setResult hands the caller RESULT_CANCELED and no data.
        ToastUtil.show(ScanActivity.this, "打开摄像头失败");
        finish();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // the camera stopped in onStop starts again when the screen comes back
        qrCodeView.startCamera();
        qrCodeView.startSpotAndShowRect();
    }

    @Override
    protected void onStop() {
        // The camera is stopped before the superclass call, while the view is still fully
        // attached.
        qrCodeView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        qrCodeView.onDestroy();
        super.onDestroy();
    }
}
