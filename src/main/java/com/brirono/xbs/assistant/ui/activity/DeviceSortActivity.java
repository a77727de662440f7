/*
 * Lists the user's equipment in one classification, given by intent extras, and lets the user
 * search within it, both as paged lists with pull-to-refresh and load-more. Two sources feed the
 * same showDevices: loadClassifyDevices sends a GET with page and pageSize, and searchDevices
 * sends a POST with the keyword and classification id using searchPage and searchPageSize.
 * isSearching, kept by the text watcher from whether the box is empty, chooses which source a pull
 * or load-more uses, and each source keeps its own page counter. isRefreshing and isLoadingMore
 * mark the pending gesture and pick the replace or append branch.
 */
package com.brirono.xbs.assistant.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brirono.http.callback.StringCallback;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.assistant.R;
import com.brirono.xbs.assistant.util.JsonUtil;
import com.brirono.xbs.assistant.bean.DeviceListRespBean;
import com.brirono.xbs.assistant.bean.SearchDeviceAllReqBean;
import com.brirono.xbs.assistant.ui.adapter.DeviceListAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class DeviceSortActivity extends DeviceBaseActivity implements View.OnClickListener, XRecyclerView.LoadListener {

    private EditText searchEdit;
    private TextView searchButton, titleText;
    private List<DeviceListRespBean.DataBean> devices;
    private DeviceListAdapter adapter;
    private XRecyclerView recyclerView;
    /**
     * Page counter for the classification listing only. Search uses searchPage, so switching modes
     * does not reset this value.
     */
    private int page = 1, pageSize = 10;
    /**
     * Page counter and size for keyword search. They are put into the search URL, while
     * showDevices still compares against pageSize, which also holds 10.
     */
    private int searchPage = 1, searchPageSize = 10;
    /**
     * Read from the DEVICE_SORT_ID extra and possibly null. When it is empty, neither the listing
     * nor the search sends a request.
     */
    private String classifyId;
    private boolean isRefreshing;
    private boolean isLoadingMore;
    /**
     * Mirrors whether the search box has text, and routes onRefresh and onLoadMore to the matching
     * source.
     */
    private boolean isSearching = false;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_sort);
        findView(R.id.tv_left).setOnClickListener(this);
        searchEdit = findView(R.id.et_device_search);
        searchEdit.setOnClickListener(this);
        searchButton = findView(R.id.tv_right);
        searchButton.setOnClickListener(this);
        titleText = findView(R.id.tv_sort_device);
        devices = new ArrayList<>();
        recyclerView = findView(R.id.xrv_device_sort);
        recyclerView.setXRecyclerViewListener(this);
        recyclerView.setRefresh(true);
        //默认设置为不能加载更多
        recyclerView.setLoadMore(false);
        adapter = new DeviceListAdapter(this, devices);
        //设置适配器
        recyclerView.setAdapter(adapter);
        // The title comes from the DEVICE_SORT_NAME extra. A missing extra gives a null string to
        // setText.
        String sortName = getIntent().getStringExtra("DEVICE_SORT_NAME");
        titleText.setText(sortName);
        classifyId = getIntent().getStringExtra("DEVICE_SORT_ID");
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text hides the search button and returns pulls and load-more to the
                // classification listing. Any text shows the button and routes them to search.
                // Clearing the box does not reload the listing by itself.
                if (TextUtils.isEmpty(s))  {
                    searchButton.setVisibility(View.GONE);
                    isSearching=false;
                } else {
                    searchButton.setVisibility(View.VISIBLE);
                    isSearching=true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // First load at page 1 with no flag set, so a reply takes the plain replace branch of
        // showDevices.
        loadClassifyDevices();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_right:
                // The list is emptied before the request. A new search starts again at page 1.
                devices.clear();
                adapter.notifyDataSetChanged();
                searchPage = 1;
                searchDevices();
                break;
        }
    }

    private void loadClassifyDevices() {
        Log.e("TAG", "initData: " + classifyId);
        // Without a classification id nothing is requested and no message is shown; a pull or
        // load-more that asked for it ends.
        if (!TextUtils.isEmpty(classifyId)) {
            // With page 2 and size 10, the path ends in /{classifyId}/2/10.
            String url = "a/u/equipment/getMyEquipmentByClassify/" + classifyId + "/" + page + "/" + pageSize;
            requestManager.get(this, url, new StringCallback() {
                @Override
                public void onSuccess(String json, Call call, Response response) {
                    DeviceListRespBean bean = JsonUtil.fromJson(json, DeviceListRespBean.class);
                    List<DeviceListRespBean.DataBean> data = bean.getData();
                    showDevices(data);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    // Only the flag of the pending gesture is cleared. A first load that fails
                    // sets no flag and needs no completion call.
                    if (isRefreshing) {
                        recyclerView.refreshComplete(false);
                        isRefreshing = false;
                    } else if (isLoadingMore) {
                        recyclerView.loadMoreComplete();
                        isLoadingMore = false;
                    }

                }
            });

        } else {
            if (isRefreshing) {
                recyclerView.refreshComplete(false);
                isRefreshing = false;
            } else if (isLoadingMore) {
                recyclerView.loadMoreComplete();
                isLoadingMore = false;
            }
        }

    }

    private void searchDevices() {
        String key = searchEdit.getText().toString().trim();
        // The search needs both a non-blank keyword and the classification id. If either is
        // missing, a toast is shown and no request is sent.
        if (TextUtils.isEmpty(key)|TextUtils.isEmpty(classifyId)) {
            showToast("没有搜索就关键字或找不到分类!");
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
            // The classification id is sent in a nested object of the body, next to the keyword.
            SearchDeviceAllReqBean.myEquipmentClassify equipmentClassify = new SearchDeviceAllReqBean.myEquipmentClassify();
            equipmentClassify.setId(classifyId);
            bean.setMyEquipmentClassify(equipmentClassify);
            String json = JsonUtil.toJson(bean);
            // The search pages with its own counter, so searchPage 3 gives searchMyEquipment/3/10
            // whatever the listing's page is.
            requestManager.post(this, "a/u/equipment/searchMyEquipment/" + searchPage + "/" + searchPageSize, json, new StringCallback() {
                @Override
                public void onSuccess(String json, Call call, Response response) {
                    DeviceListRespBean listBean = JsonUtil.fromJson(json, DeviceListRespBean.class);
                    List<DeviceListRespBean.DataBean> data = listBean.getData();
                    showDevices(data);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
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
     * Refresh replaces the list, load-more appends to it, and a plain load replaces it through the
     * adapter. Fewer than pageSize items turns load-more off.
     */
    private void showDevices(List<DeviceListRespBean.DataBean> data) {
        // A null list shows a toast and is treated as empty. The gesture still ends and load-more
        // is turned off, because 0 < 10.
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
            if (data.size() < pageSize) {
                recyclerView.setLoadMore(false);
            } else {
                recyclerView.setLoadMore(true);
            }
        } else if (isLoadingMore) {
            // New items are appended at the end. With 20 shown and 5 new, the inserted range
            // starts at 25 - 5 = 20 with a count of 5, and because 5 < 10 load-more is turned off.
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
            // The first load and button searches arrive with no flag set. The full list is handed
            // to the adapter and no completion call is made.
            devices.clear();
            devices.addAll(data);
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
        // The request starts only after 2000 ms, on the looper of the thread that calls onRefresh.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is set before the mode check, so either source's callbacks end the
                // pull.
                isRefreshing = true;
                // A pull resets only the active mode's counter to 1. The other counter keeps its
                // value.
                if (isSearching){
                    searchPage = 1;
                    searchDevices();
                }else {
                    page = 1;
                    loadClassifyDevices();
                }
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is set before the mode check, so either source's callbacks append the
                // page and end the load-more.
                isLoadingMore = true;
                if (isSearching){
                    // The search counter advances only in search mode, and page only in listing
                    // mode.
                    searchPage++;
                    searchDevices();
                }else {
                    page++;
                    loadClassifyDevices();
                }

            }
        }, 2000);
    }
}
