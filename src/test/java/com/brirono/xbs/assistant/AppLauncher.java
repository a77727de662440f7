/*
 * Starts the app from its launcher intent. It prepares the backend and a cleared login, grants
 * four runtime permissions, and builds the launcher activity. It then waits for the screen that
 * activity starts, builds it too and prints every visible, non-empty text under its window.
 */
package com.brirono.xbs.assistant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start: opens the manifest's launcher screen with the permissions granted, follows it
 * to the main screen and prints what that screen shows. Run with: mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        TestSupport.setUp();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.CAMERA);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = TestSupport.open(launch);
        System.out.println("launcher: " + splash.getClass().getSimpleName());
        // nextStarted skips intents without a component, such as the permission dialog, and fails
        // after about ten seconds if none arrives.
        Activity main = TestSupport.open(TestSupport.nextStarted(splash));
        System.out.println("screen: " + main.getClass().getSimpleName());
        print(main.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Returning here for an invisible or gone view also skips its whole subtree, since the
        // children are never visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText and Button extend TextView, so filled fields and button labels are printed as
        // well as labels.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
