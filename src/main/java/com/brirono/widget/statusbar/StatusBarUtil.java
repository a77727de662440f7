/*
 * Holds a single static helper that works directly on the given activity's window.
 */
package com.brirono.widget.statusbar;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.brirono.widget.R;

/**
 * 状态栏工具
 */
public class StatusBarUtil {

    /**
     * Colours the status bar with R.color.status_bar (API 21+ only; older systems keep their
     * own bar).
     */
    public static void setStatusBar(Activity activity, View needOffsetView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // A translucent status bar would show the content beneath it instead of a color, so
            // that flag is cleared. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window paint the
            // bar with setStatusBarColor.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.status_bar));
        }
    }
}
