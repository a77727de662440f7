/*
 * Lists repair history in an XRecyclerView with pull-to-refresh and load-more turned on. The
 * adapter is given an empty list, and the refresh and load-more callbacks only end their spinners
 * after a fixed delay.
 */
package com.brirono.xbs.assistant.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;

import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.assistant.R;
import com.brirono.xbs.assistant.ui.adapter.RepairHistoryAdapter;

import java.util.ArrayList;

public class DeviceHistoryActivity extends DeviceBaseActivity implements View.OnClickListener,
        XRecyclerView.LoadListener {

    private XRecyclerView recyclerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_history);
        findView(R.id.tb_left).setOnClickListener(this);
        recyclerView = findView(R.id.rv_repair_history);
        recyclerView.setXRecyclerViewListener(this);
        // Both gestures call back into this activity, which was registered as the listener just
        // above.
        recyclerView.setRefresh(true);
        recyclerView.setLoadMore(true);
        setupAdapter();
    }

    private void setupAdapter() {
        ArrayList<String> data = new ArrayList<>();
        recyclerView.setAdapter(new RepairHistoryAdapter(context, data));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tb_left:
                finish();
                break;
        }
    }

    // 下拉刷新
    @Override
    public void onRefresh() {
        // Ends the refresh 2000 ms later through a handler on the calling thread, with no data
        // fetched; true is passed on to refreshComplete.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.refreshComplete(true);
            }
        }, 2000);
    }

    // 加载更多
    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.loadMoreComplete();
            }
        }, 2000);
    }
}
