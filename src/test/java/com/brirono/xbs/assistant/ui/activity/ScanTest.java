/*
 * Feeds the scanner a generated camera frame and checks where the main screen goes with the
 * result. XBS1005 leads to the add screen and XBS0016 to the device screen. A frame with no code
 * and an unknown code each give a toast. scan() builds a fresh main screen each time and keeps it
 * in main, which the tests then inspect.
 */
package com.brirono.xbs.assistant.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;

import com.brirono.xbs.assistant.R;
import com.brirono.xbs.assistant.TestSupport;
import com.brirono.xbs.assistant.bean.DeviceQrRespBean;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Scanning a QR code from the main screen, and what follows the scan. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    private DeviceMainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    @Test
    public void addableCodeOpensAddScreenAndKnownDeviceOpensDeviceScreen() throws Exception {
        TestSupport.logIn("admin", "123456");
        scan("XBS1005");
        Intent next = TestSupport.nextStarted(main);
        assertEquals(DeviceAddActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("XBS1005", ((DeviceQrRespBean) next.getSerializableExtra("ADD")).getMyEquipment().getCode());

        TestSupport.setUp();
        scan("XBS0016");
        next = TestSupport.nextStarted(main);
        assertEquals(DeviceInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3号客梯", ((DeviceQrRespBean) next.getSerializableExtra("INFO")).getMyEquipment().getDeviceName());
    }

    @Test
    public void frameWithoutCodeAndUnknownCodeShowTheirToasts() throws Exception {
        // These two run without logging in; the blank frame's toast is there at once, while NOPE's
        // comes later and is waited for.
        scan(null);
        assertEquals("二维码解析失败", ShadowToast.getTextOfLatestToast());
        scan("NOPE");
        TestSupport.waitToast("非设备二维码!");
    }

    /**
     * Taps the main screen's scan button, shows the scanner a camera frame holding the text (none:
     * a blank frame) and hands its result back to the main screen.
     */
    private void scan(String text) throws Exception {
        main = Robolectric.buildActivity(DeviceMainActivity.class).setup().get();
        TestSupport.click(main, R.id.btn_scan);
        Intent scanIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(0, scanIntent.getIntExtra("QR", -1));
        DeviceQRActivity scanner = TestSupport.open(scanIntent);
        TestSupport.click(scanner, R.id.btn_qr_scan);
        // The scanner's private camera field is read by reflection to reach the shadow camera and
        // its preview size.
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frame(text, size.width, size.height));
        shadowOf(main).receiveResult(scanIntent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /** An NV21 frame: white, with the QR code of text (if any) drawn black in its middle. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // NV21 holds a full-size luma plane followed by a half-size interleaved chroma plane: for
        // 640×480 that is 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        // Chroma 128 is neutral, so with luma 255 everywhere the picture is plain white.
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        if (text != null) {
            // The code is a square on the shorter side less 40 pixels, centred with a 20-pixel
            // margin; at 640×480, side is 440, left 100 and top 20.
            int side = Math.min(width, height) - 40;
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            int left = (width - side) / 2, top = (height - side) / 2;
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    if (code.get(x, y)) {
                        // Only luma is set to 0 for dark modules; the index walks the luma plane
                        // row by row.
                        frame[(top + y) * width + left + x] = 0;
                    }
                }
            }
        }
        return frame;
    }
}
