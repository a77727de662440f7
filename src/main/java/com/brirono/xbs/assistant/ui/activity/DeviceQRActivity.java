/*
 * Shows the camera preview on a SurfaceView. When the scan button is pressed, it decodes the next
 * single preview frame as a QR code with ZXing, then finishes with the outcome. The camera is
 * opened and started in onResume and released and nulled in onPause, so onClick and the frame
 * callback rely on it being non-null only between the two. The activity result is RESULT_OK in
 * both cases; result_type alone tells a decoded code from a frame without one.
 */
package com.brirono.xbs.assistant.ui.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.SurfaceView;
import android.view.View;

import com.brirono.xbs.assistant.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫描二维码：相机预览，点按钮取一帧解码。返回 result_type 1 和 result_string（二维码内容），
 * 或 result_type 2（这一帧里没有二维码）。
 */
public class DeviceQRActivity extends DeviceBaseActivity implements View.OnClickListener, Camera.PreviewCallback {

    private SurfaceView previewView;
    private Camera camera;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr);
        previewView = findView(R.id.sv_qr_preview);
        findView(R.id.btn_qr_scan).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opening here pairs with the release in onPause, so the camera is held only while the
        // screen is in front.
        camera = Camera.open();
        try {
            // If attaching the surface fails, the error is only printed and the preview is still
            // started.
            camera.setPreviewDisplay(previewView.getHolder());
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    @Override
    public void onClick(View v) {
        // 下一帧预览画面交给 onPreviewFrame 解码
        camera.setOneShotPreviewCallback(this);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // 预览帧是 NV21：前 width*height 字节就是亮度平面
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The crop is the whole frame (left 0, top 0, full width and height), and false means no
        // horizontal flip. For example, a 640x480 preview hands the decoder the first 307200
        // bytes.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        Intent result = new Intent();
        try {
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            result.putExtra("result_type", 1);
            result.putExtra("result_string", text);
        } catch (ReaderException e) {
            result.putExtra("result_type", 2);
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
