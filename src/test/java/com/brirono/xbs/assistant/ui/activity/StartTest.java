/*
 * Drives the splash screen's runtime permission request and the main screen's log-out link. The
 * splash asks for four permissions at once, also when storage is already granted. Granting all
 * four opens the main screen and records ANDROID_ID in AppConstants.deviceId. A refusal shows a
 * toast and opens the app's system settings page, and the splash asks again once that page
 * returns.
 */
package com.brirono.xbs.assistant.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import com.brirono.xbs.assistant.R;
import com.brirono.xbs.assistant.TestSupport;
import com.brirono.xbs.assistant.base.AppConstants;
import com.brirono.xbs.assistant.util.ConfigStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Start: the splash's permission check, and the main screen's log-out link. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Shorthands for the grant results passed to onRequestPermissionsResult, one per requested
     * permission.
     */
    private static final int G = PackageManager.PERMISSION_GRANTED, D = PackageManager.PERMISSION_DENIED;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    @Test
    public void allFourGrantedKeepsDeviceIdAndOpensMainScreen() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f3a9c1e7b2d4068"); // this phone's own id
        DeviceSplashActivity splash = Robolectric.buildActivity(DeviceSplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(4, request.requestedPermissions.length);
        // Robolectric does not answer permission requests itself, so the result is delivered by
        // hand with the same request code and permissions.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{G, G, G, G});
        Intent next = TestSupport.nextStarted(splash);
        assertEquals(DeviceMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("5f3a9c1e7b2d4068", AppConstants.deviceId);
    }

    @Test
    public void storageAloneGrantedStillAsksForTheOthers() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DeviceSplashActivity splash = Robolectric.buildActivity(DeviceSplashActivity.class).setup().get();
        assertEquals(4, shadowOf(splash).getLastRequestedPermission().requestedPermissions.length);
    }

    @Test
    public void anyRefusedOpensSettingsAndChecksAgainOnReturn() throws Exception {
        DeviceSplashActivity splash = Robolectric.buildActivity(DeviceSplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Only the third of the four is refused, which is enough for the refusal path.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{G, G, D, G});
        assertEquals("您拒绝了程序运行的基本权限", ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(splash).getNextStartedActivity();
        // Intents started before the settings one are skipped until the settings action turns up.
        while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.getAction())) {
            settings = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The package URI points the settings page at this app.
        assertEquals("package:com.brirono.xbs.assistant", settings.getDataString());

        // Returning from settings with any result makes the splash request the permissions again,
        // seen as a new request object.
        shadowOf(splash).receiveResult(settings, 0, null);
        assertNotSame(request, shadowOf(splash).getLastRequestedPermission());
    }

    @Test
    public void logOutLinkShowsOnlyWithAStoredToken() throws Exception {
        DeviceMainActivity main = Robolectric.buildActivity(DeviceMainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.tv_exit_login).getVisibility());

        // Any stored userToken value shows the link; the main screen is built again after storing
        // it, so the value is read during setup.
        new ConfigStore().putValue(RuntimeEnvironment.getApplication(), "userToken", "t-1");
        main = Robolectric.buildActivity(DeviceMainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_exit_login).getVisibility());
        TestSupport.click(main, R.id.tv_exit_login);
        assertEquals(DeviceExitActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
