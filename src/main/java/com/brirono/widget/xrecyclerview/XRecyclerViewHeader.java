/*
 * Builds the pull-to-refresh header: an inflated content layout whose height is driven from
 * outside, an arrow, a spinning LoadView and two text views. setState switches the arrow, spinner
 * and hint text between normal (0), ready (1), loading (2), success (3) and failure (4). The
 * success and failure states store the current time in the default shared preferences.
 * updateTimeText later reads that time back and turns the elapsed span into a relative label.
 */
package com.brirono.widget.xrecyclerview;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirono.widget.R;

/**
 * RecyclerView头部
 */
public class XRecyclerViewHeader extends LinearLayout {

    /**
     * Last applied state. setState compares against it to skip repeats and to pick the arrow
     * animation.
     */
    private int state = 0;
    private SharedPreferences prefs;

    private final int rotateDuration = 180;
    private LinearLayout contentView;
    private ImageView arrowImage;
    private LoadView progressView;
    private TextView hintView;
    private Animation rotateUp;
    private Animation rotateDown;
    private TextView timeView;
    private long lastUpdateTime;
    /**
     * Part of the preference key for the last update time; only -1 is assigned here.
     */
    private int uniqueId = -1;

    public XRecyclerViewHeader(Context context) {
        super(context);
        init(context);
    }

    public XRecyclerViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The content starts at height 0, so the header is invisible until setVisiableHeight opens
        // it.
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT, 0);
        contentView = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.xrv_header, null);
        addView(contentView, lp);

        setGravity(Gravity.BOTTOM);

        arrowImage = findViewById(R.id.xrv_header_arrow);
        hintView = findViewById(R.id.xrv_header_hint_textview);
        progressView = findViewById(R.id.xrv_header_progressbar);
        timeView = findViewById(R.id.xrv_header_time);
        // These flip the arrow up and back down about its center over 180 ms. fillAfter keeps the
        // flipped pose once the animation ends.
        rotateUp = new RotateAnimation(0, -180,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateUp.setDuration(rotateDuration);
        rotateUp.setFillAfter(true);
        rotateDown = new RotateAnimation(-180, 0,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateDown.setDuration(rotateDuration);
        rotateDown.setFillAfter(true);

    }

    /**
     * Re-setting the current state does nothing. Any state other than loading shows the arrow and
     * hides the spinner.
     */
    public void setState(int state) {
        if (state == this.state)
            return;

        if (state == 2) {// 刷新
            arrowImage.clearAnimation();
            arrowImage.setVisibility(View.INVISIBLE);
            progressView.setVisibility(View.VISIBLE);
        } else {
            arrowImage.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.INVISIBLE);
        }

        switch (state) {
            case 0:
                arrowImage.setImageResource(R.drawable.refresh_arrow);

                // Returning from ready turns the arrow back down, and returning from loading drops
                // any leftover animation.
                if (this.state == 1) {
                    arrowImage.startAnimation(rotateDown);
                }

                if (this.state == 2) {
                    arrowImage.clearAnimation();
                }

                hintView.setText(R.string.xrv_header_hint_normal);
                break;
            case 1:
                if (this.state != 1) {
                    arrowImage.clearAnimation();
                    arrowImage.startAnimation(rotateUp);
                    hintView.setText(R.string.xrv_header_hint_ready);
                }
                break;
            case 2:
                hintView.setText(R.string.xrv_header_hint_loading);
                break;
            case 3:
                hintView.setText(R.string.xrv_header_hint_success);
                arrowImage.setImageResource(R.drawable.refresh_success);
                // Success and failure both record the current time as the last update time, which
                // updateTimeText reads later.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("updated_at" + uniqueId,
                        System.currentTimeMillis());
                editor.apply();
                break;
            case 4:
                hintView.setText(R.string.xrv_header_hint_fail);
                arrowImage.setImageResource(R.drawable.refresh_error);
                editor = prefs.edit();
                editor.putLong("updated_at" + uniqueId,
                        System.currentTimeMillis());
                editor.apply();
                break;
            default:
                break;
        }

        this.state = state;
    }

    public void setVisiableHeight(int height) {
        // Negative heights, such as those from an upward drag, are clamped to 0.
        if (height < 0)
            height = 0;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView
                .getLayoutParams();
        lp.height = height;
        contentView.setLayoutParams(lp);
    }

    public int getVisiableHeight() {
        return contentView.getLayoutParams().height;
    }

    public void updateTimeText() {
        // -1 is the default when no time was stored, and it shows the never-updated text.
        lastUpdateTime = prefs.getLong("updated_at" + uniqueId, -1);
        // A negative span, meaning the clock is earlier than the stored time, gets the time-error
        // text.
        long time = System.currentTimeMillis() - lastUpdateTime;
        String txt;
        if (lastUpdateTime == -1) {
            txt = getResources().getString(R.string.not_updated_yet);
        } else if (time < 0) {
            txt = getResources().getString(R.string.time_error);
        } else if (time < 60 * 1000) {
            txt = getResources().getString(R.string.updated_just_now);
        } else if (time < 60 * 60 * 1000) {
            // Each band shows whole units by integer division. For example, 7,500,000 ms is under
            // a day and gives 2 hours.
            txt = "" + time / (60 * 1000) + "分钟";
            txt = String.format(getResources().getString(R.string.updated_at), txt);
        } else if (time < 24 * 60 * 60 * 1000) {
            txt = "" + time / (60 * 60 * 1000) + "小时";
            txt = String.format(getResources().getString(R.string.updated_at), txt);
        } else if (time < 30l * 24 * 60 * 60 * 1000) {
            // The 30l makes these products long: 30 days is 2,592,000,000 ms, which is past int's
            // maximum of 2,147,483,647. Months count as 30 days and years as 360 days.
            txt = "" + time / (24 * 60 * 60 * 1000) + "天";
            txt = String.format(getResources().getString(R.string.updated_at), txt);
        } else if (time < 12 * 30l * 24 * 60 * 60 * 1000) {
            txt = "" + time / (30l * 24 * 60 * 60 * 1000) + "个月";
            txt = String.format(getResources().getString(R.string.updated_at), txt);
        } else {
            txt = "" + time / (12 * 30l * 24 * 60 * 60 * 1000) + "年";
            txt = String.format(getResources().getString(R.string.updated_at), txt);
        }
        timeView.setText(txt);
    }

    public TextView getHintTextView() {
        return hintView;
    }
}
