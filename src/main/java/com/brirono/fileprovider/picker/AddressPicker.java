/*
 * The constructor builds the whole dialog in code: a white vertical root holding the 40dp top bar,
 * a divider and a ListView fed by OptionAdapter, wrapped in a title-less Dialog. Tapping a row
 * only moves selectedPosition and repaints the list; the caller hears nothing until the confirm
 * text is tapped, which dismisses the dialog and passes the position and its string to the
 * listener. The later setters restyle views the constructor has already built. The row color and
 * size setters go through the adapter so that visible rows refresh.
 */
package com.brirono.fileprovider.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 单项选择对话框：顶部 取消 / 标题 / 确定，下面是选项列表。Shown at the bottom of the screen;
 * the first item starts selected.
 */
public class AddressPicker {

    private Activity activity;
    private ArrayList<String> items;
    private Dialog dialog;
    private LinearLayout topBar;
    private View topLine;
    private TextView cancelView;
    private TextView titleView;
    private TextView submitView;
    private OptionAdapter adapter;
    /**
     * Index into items of the highlighted row. It starts at 0 and changes only when a row is
     * tapped.
     */
    private int selectedPosition = 0;
    private int selectedTextColor = Color.BLACK;
    private int normalTextColor = Color.GRAY;
    /**
     * Applied to every row in getView; TextView.setTextSize(int) reads the value as sp.
     */
    private int textSize = 16;
    private OnOptionPickListener onOptionPickListener;

    public AddressPicker(Activity activity, ArrayList<String> items) {
        this.activity = activity;
        // The list is kept, not copied, so the adapter and the confirm handler read whatever the
        // caller's list holds at that moment.
        this.items = items;

        LinearLayout rootView = new LinearLayout(activity);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundColor(Color.WHITE);

        topBar = new LinearLayout(activity);
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        topBar.setBackgroundColor(Color.WHITE);
        cancelView = createTopText("取消");
        // Starts empty until setTitleText is called. Its weight of 1 below lets it fill the space
        // between the two side texts.
        titleView = createTopText("");
        titleView.setGravity(Gravity.CENTER);
        submitView = createTopText("确定");
        topBar.addView(cancelView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        topBar.addView(titleView, new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        topBar.addView(submitView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootView.addView(topBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp2px(40)));

        topLine = new View(activity);
        topLine.setBackgroundColor(Color.LTGRAY);
        // A height of 1 is raw pixels, not dp, so the divider stays one pixel thick at every
        // density.
        rootView.addView(topLine, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1));

        ListView listView = new ListView(activity);
        adapter = new OptionAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // notifyDataSetChanged reruns getView, so the old row goes back to normalTextColor
                // and the new one takes selectedTextColor.
                selectedPosition = position;
                adapter.notifyDataSetChanged();
            }
        });
        rootView.addView(listView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedPosition is read at tap time, so it is the last row tapped, or 0 if none
                // was tapped.
                dialog.dismiss();
                if (onOptionPickListener != null) {
                    onOptionPickListener.onOptionPicked(selectedPosition,
                            AddressPicker.this.items.get(selectedPosition));
                }
            }
        });

        dialog = new Dialog(activity);
        // Window features must be requested before setContentView; after it the request throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootView);
        Window window = dialog.getWindow();
        // Bottom gravity plus a MATCH_PARENT width lay the dialog across the foot of the screen.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Shared builder for the three top texts: vertically centred, with 15dp of padding on the left
     * and right.
     */
    private TextView createTopText(String text) {
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp2px(15);
        textView.setPadding(padding, 0, padding, 0);
        return textView;
    }

    /**
     * Adding 0.5 before the cast rounds positive values to the nearest pixel: 15dp at density 1.5
     * is 22.5 and becomes 23.
     */
    private int dp2px(int dp) {
        return (int) (dp * activity.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setTopBackgroundColor(int color) {
        topBar.setBackgroundColor(color);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    public void setTopLineColor(int color) {
        topLine.setBackgroundColor(color);
    }

    /**
     * 顶部栏高度，单位dp
     */
    public void setTopHeight(int height) {
        // Edits the params that addView already attached, so only the height changes;
        // setLayoutParams then requests a new layout.
        ViewGroup.LayoutParams lp = topBar.getLayoutParams();
        lp.height = dp2px(height);
        topBar.setLayoutParams(lp);
    }

    public void setTitleText(CharSequence text) {
        titleView.setText(text);
    }

    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }

    /**
     * 文字大小均为sp
     */
    public void setTitleTextSize(int size) {
        titleView.setTextSize(size);
    }

    public void setCancelTextColor(int color) {
        cancelView.setTextColor(color);
    }

    public void setCancelTextSize(int size) {
        cancelView.setTextSize(size);
    }

    public void setSubmitTextColor(int color) {
        submitView.setTextColor(color);
    }

    public void setSubmitTextSize(int size) {
        submitView.setTextSize(size);
    }

    /**
     * 选中项和普通项的文字颜色
     */
    public void setTextColor(int selectedColor, int normalColor) {
        selectedTextColor = selectedColor;
        normalTextColor = normalColor;
        // Row colors are only applied in getView, so the adapter must redraw for visible rows to
        // change.
        adapter.notifyDataSetChanged();
    }

    public void setTextSize(int size) {
        textSize = size;
        adapter.notifyDataSetChanged();
    }

    public void setOnOptionPickListener(OnOptionPickListener onOptionPickListener) {
        this.onOptionPickListener = onOptionPickListener;
    }

    public void show() {
        dialog.show();
    }

    private class OptionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are always TextViews made below, so the cast holds. Gravity and
            // padding are set only on new rows, but text, size and color are reset on every bind,
            // because a recycled row may still carry another position's values.
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = new TextView(activity);
                textView.setGravity(Gravity.CENTER);
                int padding = dp2px(12);
                textView.setPadding(padding, padding, padding, padding);
            }
            textView.setText(items.get(position));
            textView.setTextSize(textSize);
            textView.setTextColor(position == selectedPosition ? selectedTextColor : normalTextColor);
            return textView;
        }
    }

    public interface OnOptionPickListener {
        void onOptionPicked(int position, String item);
    }
}
