/*
 * Shows a paged, refreshable list in one of two modes, chosen by the ORG_CLASS intent extra:
 * without it the list shows organisations, with it the device categories for that value. orgMode
 * records the choice and sends onRefresh and onLoadMore to loadOrgs or loadClasses. Each of those
 * builds a page URL from page and pageSize and passes the parsed list to its render method. In
 * both modes the refreshing and loadingMore flags, set by the delayed gesture callbacks, decide
 * whether a page replaces the list, is appended or is the first fill, and which spinner a failure
 * stops.
 */
package com.brirono.xbs.assistant.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brirono.http.callback.HttpCallback;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.assistant.R;
import com.brirono.xbs.assistant.bean.DeviceClassRespBean;
import com.brirono.xbs.assistant.bean.DeviceOrgRespBean;
import com.brirono.xbs.assistant.ui.adapter.OrgSortAdapter;
import com.brirono.xbs.assistant.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class DeviceOrgActivity extends DeviceBaseActivity implements View.OnClickListener, XRecyclerView.LoadListener {

    private TextView title;
    private XRecyclerView recyclerView;
    /**
     * Backing list for organisation mode; created only when ORG_CLASS is empty or missing.
     */
    List<DeviceOrgRespBean.DataBean> orgs;
    /**
     * Backing list for category mode; created only when ORG_CLASS is present, so onCreate creates
     * exactly one of the two lists.
     */
    List<DeviceClassRespBean.DataBean> classes;
    private OrgSortAdapter adapter;

    private boolean refreshing;
    private boolean loadingMore;

    // 个人设备分类传入的机构代号
    private String orgClass;
    // 加载组织通用分页属性
    private int page = 1;
    /**
     * Shared by both modes; a page shorter than this turns load-more off.
     */
    private int pageSize = 10;
    // 列表呈现模式，true：组织列表；false：分类列表
    private boolean orgMode = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_org);
        // 初始化顶部工具栏
        findView(R.id.tb_left).setOnClickListener(this);
        title = findView(R.id.tb_center);
        recyclerView = findView(R.id.xrv_device_org);
        // 判断列表模式
        orgClass = getIntent().getStringExtra("ORG_CLASS");
        // An empty or missing extra selects organisation mode.
        if (TextUtils.isEmpty(orgClass)) {
            title.setText("选择组织");
            orgs = new ArrayList<>();
            loadOrgs();
        } else {
            orgMode = false;
            title.setText("选择分类");
            classes = new ArrayList<>();
            loadClasses();
        }
        recyclerView.setXRecyclerViewListener(this);
        recyclerView.setRefresh(true);
        recyclerView.setLoadMore(true);
        // The adapter is built with orgs in both modes; category rows reach it only through
        // setClassData on the first load.
        adapter = new OrgSortAdapter(this, orgs);
        recyclerView.setAdapter(adapter);
    }

    private void loadOrgs() {
        // Example: page 3 with pageSize 10 requests a/u/org/getSysOrgList/3/10.
        String orgUrl = "a/u/org/getSysOrgList/" + page + "/" + pageSize;
        requestManager.get(this, orgUrl, new HttpCallback() {
            @Override
            public void onSuccess(String res, Call call, Response response) {
                DeviceOrgRespBean deviceOrgRespBean = JsonUtil.fromJson(res, DeviceOrgRespBean.class);
                List<DeviceOrgRespBean.DataBean> list = deviceOrgRespBean.getData();
                renderOrgs(list);
            }

            @Override
            public void onFailure(Call call, Response response, Exception exception) {
                super.onFailure(call, response, exception);
                // On failure only the running spinner is stopped and its flag cleared; the list
                // keeps its rows.
                if (refreshing) {
                    recyclerView.refreshComplete(false);
                    refreshing = false;
                } else if (loadingMore) {
                    recyclerView.loadMoreComplete();
                    loadingMore = false;
                }
            }
        });
    }

    private void renderOrgs(List<DeviceOrgRespBean.DataBean> list) {
        if (refreshing) {
            orgs.clear();
            orgs.addAll(list);
            // Refresh replaces the contents in place and redraws every row.
            adapter.notifyDataSetChanged();
            refreshing = false;
            recyclerView.refreshComplete(true);
            if (list.size() < pageSize) {
                recyclerView.setLoadMore(false);
            } else {
                recyclerView.setLoadMore(true);
            }
        } else if (loadingMore) {
            orgs.addAll(orgs.size(), list);
            // Appended rows start at the old size: 20 shown plus 5 new gives 25, reported as 5
            // inserts from index 20.
            adapter.notifyItemRangeInserted(orgs.size() - list.size(), list.size());
            loadingMore = false;
            recyclerView.loadMoreComplete();
            if (list.size() < pageSize) {
                recyclerView.setLoadMore(false);
            } else {
                recyclerView.setLoadMore(true);
            }
        } else {
            // The first fill appends without clearing and passes orgMode to the adapter along with
            // the list.
            orgs.addAll(list);
            adapter.setOrgData(orgMode, orgs);
            if (list.size() < pageSize) {
                recyclerView.setLoadMore(false);
            } else {
                recyclerView.setLoadMore(true);
            }
        }
    }

    private void loadClasses() {
        String classUrl = "a/u/equipment/getMyEquipmentClassifyByOrg/";
        // Example: ORG_CLASS 7 on page 1 gives a/u/equipment/getMyEquipmentClassifyByOrg/7/1/10.
        classUrl += orgClass + "/" + page + "/" + pageSize;
        requestManager.get(this, classUrl, new HttpCallback() {
            @Override
            public void onSuccess(String res, Call call, Response response) {
                DeviceClassRespBean deviceClassRespBean = JsonUtil.fromJson(res, DeviceClassRespBean.class);
                List<DeviceClassRespBean.DataBean> list = deviceClassRespBean.getData();
                renderClasses(list);
            }

            @Override
            public void onFailure(Call call, Response response, Exception exception) {
                super.onFailure(call, response, exception);
                // As with organisations, a failure only ends the running spinner and clears its
                // flag.
                if (refreshing) {
                    recyclerView.refreshComplete(false);
                    refreshing = false;
                } else if (loadingMore) {
                    recyclerView.loadMoreComplete();
                    loadingMore = false;
                }
            }
        });
    }

    private void renderClasses(List<DeviceClassRespBean.DataBean> list) {
        if (refreshing) {
            classes.clear();
            classes.addAll(list);
            adapter.notifyDataSetChanged();
            refreshing = false;
            recyclerView.refreshComplete(true);
            // A full page keeps load-more on; with pageSize 10, 10 rows allow another request and
            // 9 rows turn it off.
            if (list.size() < pageSize) {
                recyclerView.setLoadMore(false);
            } else {
                recyclerView.setLoadMore(true);
            }
        } else if (loadingMore) {
            classes.addAll(classes.size(), list);
            adapter.notifyItemRangeInserted(classes.size() - list.size(), list.size());
            loadingMore = false;
            recyclerView.loadMoreComplete();
            if (list.size() < pageSize) {
                recyclerView.setLoadMore(false);
            } else {
                recyclerView.setLoadMore(true);
            }
        } else {
            classes.addAll(list);
            // Categories reach the adapter through setClassData, a separate call from the
            // organisation data.
            adapter.setClassData(classes);
            if (list.size() < pageSize) {
                recyclerView.setLoadMore(false);
            } else {
                recyclerView.setLoadMore(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // tb_left is the only click handled here, and it closes the activity.
            case R.id.tb_left:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Refresh waits 3000 ms, restarts at page 1 and reloads the list that orgMode selects.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshing = true;
                page = 1;
                if (orgMode) {
                    loadOrgs();
                } else {
                    loadClasses();
                }
            }
        }, 3000);
    }

    @Override
    public void onLoadMore() {
        // Load-more waits 3000 ms, advances page by one before the request and fetches the next
        // page of the current mode.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingMore = true;
                page += 1;
                if (orgMode) {
                    loadOrgs();
                } else {
                    loadClasses();
                }
            }
        }, 3000);
    }
}
