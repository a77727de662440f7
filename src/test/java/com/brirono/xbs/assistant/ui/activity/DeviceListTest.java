/*
 * Robolectric tests for the classification list and for one classification's device list. Each
 * test starts logged in, with the list screen set up and its first page shown. Paging uses a pull
 * up and refreshing a pull down through TestSupport, each followed by idling and waiting for a row
 * count that includes any header and footer rows. The device list test also covers search mode:
 * while the box holds a word, searching, refreshing and loading more all run that search inside
 * the classification.
 */
package com.brirono.xbs.assistant.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirono.xbs.assistant.R;
import com.brirono.xbs.assistant.TestSupport;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The classification list, and one classification's devices. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

    /**
     * The twelve classification names in the order the list shows them; the first page holds ten
     * and load-more adds the last two.
     */
    private static final List<String> CLASSES = Arrays.asList("水泵", "阀门", "配电柜", "过滤设备", "计量仪表", "管网设施",
            "空调机组", "医疗设备", "电梯", "消防设施", "发电机", "监控设备");

    /**
     * Set up fresh for each test in setUp and shared by the test methods.
     */
    private ActivityController<DeviceListActivity> controller;
    private DeviceListActivity screen;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        TestSupport.logIn("admin", "123456");
        controller = Robolectric.buildActivity(DeviceListActivity.class).setup();
        screen = controller.get();
        list = (RecyclerView) screen.findViewById(R.id.xrv_device_list);
        TestSupport.waitRows(list, 12); // header, 10 rows, footer
    }

    @Test
    public void classificationsPageAndRefresh() throws Exception {
        // Fourteen rows are the header, all twelve classifications and the footer.
        loadMore(list, 14);
        assertEquals(CLASSES, TestSupport.rows(list, R.id.tv_device_group_name));
        View footer = list.findViewById(R.id.xrv_footer_content);
        assertEquals(0, footer.getHeight()); // a short page turns load-more off

        // A pull-down refresh goes back to the first page of ten, and the footer gets its height
        // back because load-more is on again.
        TestSupport.pull(list, true);
        TestSupport.idleFor(3);
        TestSupport.waitRows(list, 12);
        assertEquals(CLASSES.subList(0, 10), TestSupport.rows(list, R.id.tv_device_group_name));
        assertTrue(footer.getHeight() > 0);
        TestSupport.click(screen, R.id.tv_left);
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy(); // left before the refreshed header closes
        TestSupport.idleFor(1);
    }

    @Test
    public void refreshAfterAFailedFirstLoadShowsTheClassifications() throws Exception {
        // The first load is made while offline, and a log entry under the "HttpCallback" tag is
        // the sign that the failed request has finished.
        TestSupport.offline(true);
        DeviceListActivity offline = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowLog.getLogsForTag("HttpCallback").isEmpty();
            }
        });
        TestSupport.offline(false);
        RecyclerView rows = (RecyclerView) offline.findViewById(R.id.xrv_device_list);
        // Back online, a pull-down alone must fill the list that failed to load.
        TestSupport.pull(rows, true);
        TestSupport.idleFor(3);
        TestSupport.waitRows(rows, 12);
    }

    @Test
    public void classificationDevicesFollowListOrSearchMode() throws Exception {
        // Row 0 is the header, so row 1 is the first classification, whose id is c01.
        TestSupport.row(list, 1).performClick();
        Intent open = TestSupport.nextStarted(screen);
        assertEquals("c01", open.getStringExtra("DEVICE_SORT_ID"));
        DeviceSortActivity sort = TestSupport.open(open);
        // The local helper takes a View, so the activity's decor view is passed.
        assertEquals("水泵", text(sort.getWindow().getDecorView(), R.id.tv_sort_device));
        final RecyclerView devices = (RecyclerView) sort.findViewById(R.id.xrv_device_sort);
        TestSupport.waitRows(devices, 11); // no footer row
        final View first = TestSupport.row(devices, 1);
        // Brand, type and count are joined into one string; here the count shows as a bare number.
        assertEquals("格兰富CR32-21", text(first, R.id.tv_device_brand)
                + text(first, R.id.tv_device_type) + text(first, R.id.tv_device_count));
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The looper is idled inside the poll, because row images are loaded in batches.
                TestSupport.idleFor(1); // images arrive in batches
                return ((ImageView) first.findViewById(R.id.iv_device_child)).getDrawable() != null;
            }
        });
        loadMore(devices, 13);
        assertEquals("11号供水泵", TestSupport.rows(devices, R.id.tv_device_name).get(10));

        // with a word in the box, search, refresh and load-more stay inside the classification
        View go = sort.findViewById(R.id.tv_right);
        EditText word = (EditText) sort.findViewById(R.id.et_device_search);
        // Two passes change the word and then rerun the search: the first by refreshing, the
        // second by pressing search. Each must end with the four matching devices.
        for (int i = 0; i < 2; i++) {
            word.setText("水泵");
            go.performClick();
            // Scrolling right after the search click hits the list while it is emptied and before
            // the reply arrives.
            devices.scrollBy(0, 3000); // before the answer: the emptied list
            TestSupport.waitRows(devices, 11);
            loadMore(devices, 13);
            word.setText("循环"); // refreshed, then searched
            if (i == 0) {
                TestSupport.pull(devices, true);
                TestSupport.idleFor(2);
            } else {
                TestSupport.click(sort, R.id.tv_right);
            }
            // Five rows are the header and four devices.
            TestSupport.waitRows(devices, 5);
            TestSupport.idleFor(1); // the header closes
        }
        assertEquals(Arrays.asList("1号循环水泵", "4号循环水泵", "7号循环水泵", "10号循环水泵"),
                TestSupport.rows(devices, R.id.tv_device_name));
        assertEquals(View.VISIBLE, go.getVisibility());
        word.setText("客梯"); // in c09
        TestSupport.click(sort, R.id.tv_right);
        // The "no device found" toast comes after an asynchronous reply, so it is polled for,
        // while the blank keyword's toast is shown at once.
        TestSupport.waitToast("没有找到你想找的设备!");
        word.setText(" ");
        TestSupport.click(sort, R.id.tv_right);
        assertEquals("没有搜索就关键字或找不到分类!", ShadowToast.getTextOfLatestToast());

        word.setText("");
        // Emptying the box hides the search button and puts the screen back in list mode, which
        // the following refresh shows with eleven rows.
        assertEquals(View.GONE, go.getVisibility());
        TestSupport.pull(devices, true);
        TestSupport.idleFor(2);
        TestSupport.waitRows(devices, 11);
        // The row's button also starts a screen carrying the device id, just as tapping the row
        // itself does.
        TestSupport.row(devices, 1).findViewById(R.id.btn_device).performClick();
        assertEquals("d01", TestSupport.nextStarted(sort).getStringExtra("DEVICE_ID"));
        TestSupport.row(devices, 2).performClick();
        open = TestSupport.nextStarted(sort);
        assertEquals(DeviceInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("d02", open.getStringExtra("DEVICE_ID"));
    }

    /**
     * Pulls up for the next page, idles, and then waits for the given total row count.
     */
    private static void loadMore(RecyclerView list, int rows) throws Exception {
        TestSupport.pull(list, false);
        TestSupport.idleFor(3);
        TestSupport.waitRows(list, rows);
    }

    /**
     * Reads a TextView under any parent view, such as a list row or a window's decor view.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
