/*
 * Searches the user's equipment by a typed keyword and shows the results in a paged list with
 * pull-to-refresh and load-more. The right-hand button, a pull and a load-more all go through
 * searchDevices. It posts the keyword with the page and page size in the URL, and its success
 * handler passes the returned list to showDevices. The isRefreshing and isLoadingMore flags are
 * set just before a gesture's request and decide whether showDevices replaces or appends and which
 * XRecyclerView completion call ends the gesture. Every path that ends a request clears the flag
 * it used.
 */
package com.brirono.xbs.assistant.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.brirono.http.callback.StringCallback;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.assistant.R;
import com.brirono.xbs.assistant.util.JsonUtil;
import com.brirono.xbs.assistant.bean.DeviceListRespBean;
import com.brirono.xbs.assistant.bean.SearchDeviceAllReqBean;
import com.brirono.xbs.assistant.ui.adapter.DeviceSearchAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class DeviceSearchActivity extends DeviceBaseActivity implements View.OnClickListener, XRecyclerView.LoadListener {

    private EditText searchEdit;
    /**
     * page is the 1-based page number put into the request path. pageSize, 10, is both the count
     * asked for and the threshold below which load-more is switched off.
     */
    private int page = 1, pageSize = 10;
    private XRecyclerView recyclerView;
    /**
     * Handed to the adapter at creation. showDevices edits this list and then either notifies the
     * adapter or passes the list through setDevices.
     */
    List<DeviceListRespBean.DataBean> devices;
    private DeviceSearchAdapter adapter;
    /**
     * True from the delayed refresh task until its request ends. It selects the
     * clear-and-refreshComplete branch in showDevices and the refreshComplete(false) path on
     * failure.
     */
    private boolean isRefreshing;
    /**
     * True from the delayed load-more task until its request ends. It selects the append branch in
     * showDevices and the loadMoreComplete path on failure.
     */
    private boolean isLoadingMore;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_device);
        findView(R.id.tv_left).setOnClickListener(this);
        findView(R.id.tv_right).setOnClickListener(this);
        devices=new ArrayList<>();
        searchEdit = findView(R.id.et_search);
        recyclerView= findView(R.id.rv_search_device);
        // Registering this activity routes pulls to onRefresh and load-more to onLoadMore.
        recyclerView.setXRecyclerViewListener(this);
        recyclerView.setRefresh(true);
        //默认设置为能加载更多
        recyclerView.setLoadMore(true);
        adapter=new DeviceSearchAdapter(context,devices);
        //设置适配器
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_right:
                // A button search sets neither flag, so a successful reply takes the plain replace
                // branch of showDevices, starting from page 1.
                page = 1;
                searchDevices();
                break;
        }
    }

    private void searchDevices() {
        // Trimmed first, so input made only of spaces counts as empty and sends no request.
        String key = searchEdit.getText().toString().trim();
        if (TextUtils.isEmpty(key)) {
            showToast("搜索关键字不能为空!");
            // No request is sent, so a pull or load-more that asked for one ends here.
            if (isRefreshing) {
                recyclerView.refreshComplete(false);
                isRefreshing = false;
            } else if (isLoadingMore) {
                recyclerView.loadMoreComplete();
                isLoadingMore = false;
            }
        } else {
            SearchDeviceAllReqBean bean = new SearchDeviceAllReqBean();
            bean.setSearch(key);
            String json = JsonUtil.toJson(bean);
            // Page and size go in the path, so page 2 requests searchMyEquipment/2/10. The keyword
            // travels in the JSON body.
            requestManager.post(this, "a/u/equipment/searchMyEquipment/" + page + "/" + pageSize, json, new StringCallback() {
                @Override
                public void onSuccess(String json, Call call, Response response) {
                    DeviceListRespBean listBean = JsonUtil.fromJson(json, DeviceListRespBean.class);
                    List<DeviceListRespBean.DataBean> data = listBean.getData();
                    showDevices(data);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    // After the base error handling, the pending pull or load-more is ended so the
                    // list does not stay in its loading state.
                    super.onError(call, response, e);
                    if (isRefreshing) {
                        recyclerView.refreshComplete(false);
                        isRefreshing = false;
                    } else if (isLoadingMore) {
                        recyclerView.loadMoreComplete();
                        isLoadingMore = false;
                    }
                }
            });
        }
    }

    /**
     * Refresh replaces the list, load-more appends to it, and a plain search replaces it through
     * the adapter. A page with fewer than pageSize items turns load-more off.
     */
    private void showDevices(List<DeviceListRespBean.DataBean> data) {
        // A null list shows a toast and is treated as empty. The branches below still finish the
        // gesture and switch load-more off, because 0 < 10.
        if (data == null) {
            showToast("没有找到你想找的设备!");
            data = new ArrayList<>();
        }
        if (isRefreshing) {
            devices.clear();
            devices.addAll(data);
            adapter.notifyDataSetChanged();
            isRefreshing = false;
            recyclerView.refreshComplete(true);
            // A page shorter than pageSize is taken as the last one.
            if (data.size() < pageSize) {
                recyclerView.setLoadMore(false);
            } else {
                recyclerView.setLoadMore(true);
            }
        } else if (isLoadingMore) {
            // New items are appended at the end. With 10 shown and 4 new, devices grows to 14 and
            // the inserted range starts at 14 - 4 = 10 with a count of 4.
            devices.addAll(devices.size(), data);
            adapter.notifyItemRangeInserted(devices.size() - data.size(), data.size());
            isLoadingMore = false;
            recyclerView.loadMoreComplete();
            if (data.size() < pageSize) {
                recyclerView.setLoadMore(false);
            } else {
                recyclerView.setLoadMore(true);
            }
        } else {
            devices.clear();
            devices.addAll(data);
            // The plain search path passes the whole list to the adapter instead of notifying a
            // range. No gesture is pending, so no completion call is made.
            adapter.setDevices(devices);
            if (data.size() < pageSize) {
                recyclerView.setLoadMore(false);
            } else {
                recyclerView.setLoadMore(true);
            }
        }
    }


    @Override
    public void onRefresh() {
        // The request starts only after 3000 ms. The Handler is bound to the looper of the thread
        // that calls onRefresh.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isRefreshing=true;
                page = 1;
                searchDevices();
            }
        }, 3000);
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The page grows on every load-more; a refresh or a new search starts again at
                // page 1.
                page++;
                isLoadingMore=true;
                searchDevices();
            }
        }, 3000);
    }
}
