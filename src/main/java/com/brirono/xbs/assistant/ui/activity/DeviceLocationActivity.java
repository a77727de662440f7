/*
 * Lists the strings passed in the launching intent under "PAPER" as a fixed display, with refresh
 * and load-more turned off; the back button only finishes the activity.
 */
package com.brirono.xbs.assistant.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.assistant.R;
import com.brirono.xbs.assistant.ui.adapter.DeviceLocationAdapter;

import java.util.ArrayList;

public class DeviceLocationActivity extends DeviceBaseActivity {

    private XRecyclerView recyclerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_location);
        findView(R.id.tb_left).setOnClickListener(backClickListener);
        recyclerView = findView(R.id.rv_device_location);
        recyclerView.setRefresh(false);
        recyclerView.setLoadMore(false);
        recyclerView.setAutoLoadMore(true);
        showPaperList();
    }

    private void showPaperList() {
        // The entries come only from the intent; nothing is fetched on this screen.
        ArrayList<String> papers = getIntent().getStringArrayListExtra("PAPER");
        DeviceLocationAdapter adapter = new DeviceLocationAdapter(this, papers);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Held in a field so onCreate can attach it to tb_left.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
}
