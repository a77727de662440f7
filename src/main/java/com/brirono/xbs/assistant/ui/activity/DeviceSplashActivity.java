/*
 * Startup screen that checks four runtime permissions, then sets a device id and opens the main
 * screen. checkPermissions either requests the permissions or goes straight to initDeviceId. The
 * request result either calls initDeviceId or opens the app's system settings page, and returning
 * from settings runs checkPermissions again. initDeviceId reads the stored id, saves ANDROID_ID
 * when none is kept, publishes the id in AppConstants.deviceId and posts jumpToMainRunnable, which
 * starts DeviceMainActivity and finishes this screen.
 */
package com.brirono.xbs.assistant.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.brirono.xbs.assistant.util.ConfigStore;
import com.brirono.xbs.assistant.base.AppConstants;

public class DeviceSplashActivity extends DeviceBaseActivity {

    /**
     * 100 tags the permission dialog result handled in onRequestPermissionsResult. 101 tags the
     * return from the settings page.
     */
    private final int permissionRequestCode = 100,settingsRequestCode=101;
    /**
     * The settings key the device id is kept under.
     */
    private static final String DEVICE_ID_KEY = "deviceId";
    /**
     * Persists the device id across launches under DEVICE_ID_KEY.
     */
    private ConfigStore prefs;
    /**
     * Created in onCreate on the main thread. It queues the jump to the main screen so onStop can
     * cancel it.
     */
    private Handler handler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = new ConfigStore();
        handler = new Handler();
        checkPermissions();

    }

    /**
     * 检测是否有权限,直接在项目中申请权限
     */
    private void checkPermissions() {

        // All four are checked; any one missing requests them again.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (!(ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE))) {

                // Requests the four permissions in the order that onRequestPermissionsResult
                // checks them, indexes 0 to 3.
                ActivityCompat.requestPermissions(this,
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.CAMERA
                        },
                        permissionRequestCode);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.CAMERA
                        },
                        permissionRequestCode);
            }
        } else {
            //生成唯一的设备ID保存为生产序列号
            initDeviceId();
        }
    }

    private void initDeviceId() {
        String deviceId = prefs.getValue(context, DEVICE_ID_KEY);
        if (TextUtils.isEmpty(deviceId)) {
            // The device's own id is saved only when nothing was stored, so the first value kept
            // survives later launches.
            deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            prefs.putValue(this, DEVICE_ID_KEY, deviceId);
        }
        // The id is published in the static field whether it was just read or newly saved.
        AppConstants.deviceId = deviceId;
        // Posted with zero delay, so the jump runs on a later pass of the main looper after
        // initDeviceId returns. onStop can still remove it before then.
        handler.postDelayed(jumpToMainRunnable, 0);
    }

    Runnable jumpToMainRunnable = new Runnable() {
        @Override
        public void run() {
            // Finishing here removes the splash screen, so going back from the main screen does
            // not return to it.
            startActivity(new Intent(DeviceSplashActivity.this, DeviceMainActivity.class));
            finish();
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels a jump still waiting in the queue, so a screen that stops before the jump runs
        // does not open the main screen.
        handler.removeCallbacks(jumpToMainRunnable);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode:
                // Any result other than exactly four grants counts as a refusal, including an
                // empty array from a cancelled request. For example, granting three of the four
                // opens the settings page.
                if (grantResults.length != 4 ||
                        grantResults[0] !=PackageManager.PERMISSION_GRANTED ||
                        grantResults[1] !=PackageManager.PERMISSION_GRANTED ||
                        grantResults[2] !=PackageManager.PERMISSION_GRANTED ||
                        grantResults[3] !=PackageManager.PERMISSION_GRANTED) {
                    showToast("您拒绝了程序运行的基本权限");
                    // The package: URI built from this app's package name opens the app's own
                    // details page in settings.
                    Intent appDetailSettingIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    appDetailSettingIntent.setData(Uri.fromParts("package",getPackageName(), null));
                    startActivityForResult(appDetailSettingIntent,settingsRequestCode);
                }
                else{
                    initDeviceId();
                }
                // The base class is called for this request code after the result is handled.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            // Results for any other request code are ignored.
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from settings the check runs again, so this screen repeats until all four are
        // granted.
        checkPermissions();
    }
}
