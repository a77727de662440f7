package com.brirono.widget.xrecyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirono.widget.R;

/**
 * RecyclerView尾部
 */
public class XRecyclerViewFooter extends LinearLayout {

    /**
     * 0 normal, 1 ready, 2 loading, matching XRecyclerView's FOOTER_* codes.
     */
    private int state = 0;
    /**
     * While true the hint shows the "no data" text instead of the state text.
     */
    private boolean noneData;

    private View contentView;
    private LoadView progressView;
    private TextView hintView;

    public XRecyclerViewFooter(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LinearLayout moreView = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.xrv_footer, null);
        addView(moreView);
        moreView.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The content's bottom margin is the pull distance XRecyclerView drives.
        contentView = moreView.findViewById(R.id.xrv_footer_content);
        progressView = moreView.findViewById(R.id.xrv_footer_progressbar);
        hintView = moreView.findViewById(R.id.xrv_footer_hint_textview);
    }

    public void setState(int state) {
        this.state = state;
        if (state == 2) {// 加载中
            progressView.setVisibility(View.VISIBLE);
            hintView.setText(R.string.xrv_footer_hint_loading);
        } else if (state == 1) {
            progressView.setVisibility(View.GONE);
            hintView.setText(R.string.xrv_footer_hint_ready);
        } else {
            progressView.setVisibility(View.GONE);
            hintView.setText(R.string.xrv_footer_hint_normal);
        }
    }

    /**
     * XRecyclerView calls this on every layout request, so the hint only changes when the flag
     * flips. Otherwise a text set through setFootText would be overwritten.
     */
    public void setNoneDataState(boolean noneData) {
        if (noneData == this.noneData)
            return;
        this.noneData = noneData;
        if (noneData) {
            progressView.setVisibility(View.GONE);
            hintView.setText(R.string.xrv_footer_no_data);
        } else {
            setState(state);
        }
    }

    public void setBottomMargin(int height) {
        // Negative margins are clamped to 0.
        if (height < 0)
            height = 0;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView
                .getLayoutParams();
        lp.bottomMargin = height;
        contentView.setLayoutParams(lp);
    }

    public int getBottomMargin() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView
                .getLayoutParams();
        return lp.bottomMargin;
    }

    /**
     * 隐藏尾部，高度收为0. XRecyclerView calls hide and show on every layout request, so the
     * params are only reset when the height really changes.
     */
    public void hide() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView
                .getLayoutParams();
        if (lp.height == 0)
            return;
        lp.height = 0;
        contentView.setLayoutParams(lp);
    }

    /**
     * 显示尾部，恢复内容高度
     */
    public void show() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView
                .getLayoutParams();
        if (lp.height == LayoutParams.WRAP_CONTENT)
            return;
        lp.height = LayoutParams.WRAP_CONTENT;
        contentView.setLayoutParams(lp);
    }

    public TextView getHintView() {
        return hintView;
    }
}
