/*
 * Shows device categories fetched from the server in a paged list with pull-to-refresh and
 * load-more. Every fetch goes through loadSorts, which builds the page URL from page and pageSize
 * and passes the parsed list to renderSorts. The refreshing and loadingMore flags are set by the
 * delayed gesture callbacks. They tell renderSorts whether to replace the list, append to it or do
 * the first fill, and they tell the failure path which spinner to stop. The sorts list backs the
 * adapter, so it is changed in place and the adapter is then notified.
 */
package com.brirono.xbs.assistant.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;

import com.brirono.http.callback.HttpCallback;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.assistant.R;
import com.brirono.xbs.assistant.bean.DeviceSortRespBean;
import com.brirono.xbs.assistant.ui.adapter.DeviceSortAdapter;
import com.brirono.xbs.assistant.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class DeviceListActivity extends DeviceBaseActivity implements View.OnClickListener, XRecyclerView.LoadListener {

    private XRecyclerView recyclerView;
    /**
     * Backing list given to the adapter in onCreate; it is cleared and refilled in place, never
     * reassigned.
     */
    private List<DeviceSortRespBean.DataBean> sorts;
    private DeviceSortAdapter adapter;

    /**
     * 1-based page number sent in the URL; refresh resets it to 1 and each load-more adds one.
     */
    private int page = 1;
    /**
     * Used both as the requested page size and as the last-page test: a page shorter than this
     * turns load-more off.
     */
    private int pageSize = 10;
    /**
     * These two flags decide how renderSorts and the failure handler treat a response; both false
     * means the first load started from onCreate.
     */
    private boolean refreshing = false;
    private boolean loadingMore = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        /* 初始化顶部工具栏 */
        findView(R.id.tv_left).setOnClickListener(this);
        findView(R.id.et_search).setOnClickListener(this);
        /* 初始化二维设备列表 */
        sorts = new ArrayList<>();
        recyclerView = findView(R.id.xrv_device_list);
        // This activity is the view's listener, so the refresh and load-more gestures arrive in
        // onRefresh and onLoadMore.
        recyclerView.setXRecyclerViewListener(this);
        recyclerView.setRefresh(true);
        recyclerView.setLoadMore(true);
        adapter = new DeviceSortAdapter(context, sorts);
        recyclerView.setAdapter(adapter);

        /* 获取二维设备列表 */
        loadSorts();
    }

    private void loadSorts() {
        // Example: page 2 with pageSize 10 gives a path ending in "/2/10".
        String deviceUrl = "a/u/equipment/getMyEquipmentClassify/" + page + "/" + pageSize;
        requestManager.get(this, deviceUrl, new HttpCallback() {
            @Override
            public void onSuccess(String res, Call call, Response response) {
                DeviceSortRespBean deviceSortRespBean = JsonUtil.fromJson(res, DeviceSortRespBean.class);
                List<DeviceSortRespBean.DataBean> list = deviceSortRespBean.getData();
                renderSorts(list);
            }

            @Override
            public void onFailure(Call call, Response response, Exception exception) {
                super.onFailure(call, response, exception);
                // A failed fetch leaves the list untouched; it only ends the running spinner and
                // clears its flag, so the next response is not read as a refresh or an append.
                if (refreshing) {
                    recyclerView.refreshComplete(false);
                    refreshing = false;
                } else {
                    if (loadingMore) {
                        recyclerView.loadMoreComplete();
                        loadingMore = false;
                    }
                }
            }
        });
    }

    private void renderSorts(List<DeviceSortRespBean.DataBean> list) {
        if (refreshing) {
            /* 下拉刷新 */
            sorts.clear();
            sorts.addAll(list);
            adapter.notifyDataSetChanged();
            refreshing = false;
            recyclerView.refreshComplete(true);
            // A short page means nothing follows: 7 items with pageSize 10 hide load-more, while
            // exactly 10 keep it on.
            if (list.size() < pageSize) {
                recyclerView.setLoadMore(false);
            } else {
                recyclerView.setLoadMore(true);
            }
        } else if (loadingMore) {
            /* 上拉加载 */
            sorts.addAll(sorts.size(), list);
            // The insert range starts at the old size: with 10 rows shown and 4 arriving, sorts
            // grows to 14 and rows 10 to 13 are reported as inserted.
            adapter.notifyItemRangeInserted(sorts.size() - list.size(), list.size());
            loadingMore = false;
            recyclerView.loadMoreComplete();
            if (list.size() < pageSize) {
                recyclerView.setLoadMore(false);
            } else {
                recyclerView.setLoadMore(true);
            }
        } else {
            /* 初始加载 */
            sorts.clear();
            sorts.addAll(list);
            // The first load hands the list over through setItems instead of a notify call.
            adapter.setItems(sorts);
            if (list.size() < pageSize) {
                recyclerView.setLoadMore(false);
            } else {
                recyclerView.setLoadMore(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // tv_left closes the screen; tapping the search field opens DeviceSearchActivity instead
        // of accepting input here.
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.et_search:
                startActivity(new Intent(this, DeviceSearchActivity.class));
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Refresh waits 3000 ms, then sets the flag and reloads from page 1; the spinner stays
        // until renderSorts or the failure path completes it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshing = true;
                page = 1;
                loadSorts();
            }
        }, 3000);
    }

    @Override
    public void onLoadMore() {
        // Load-more also waits 3000 ms, then advances page by one before requesting it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingMore = true;
                page += 1;
                loadSorts();
            }
        }, 3000);
    }
}
