/*
 * Drives device d16's screen into its edit screen and through the organisation and classification
 * choosers, then into the empty repair history. setUp logs in and waits for the device's name to
 * show, so later taps act on a filled screen. Robolectric does not deliver a started screen's
 * result by itself, so choose() hands the chooser's result back to the edit screen before the edit
 * screen's labels are read.
 */
package com.brirono.xbs.assistant.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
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
import org.robolectric.shadows.ShadowActivity;

/** From the device screen: the edit screen's organisation/classification chooser, and repair history. */
@RunWith(RobolectricTestRunner.class)
public class DeviceOrgTest {

    private DeviceInfoActivity info;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        TestSupport.logIn("admin", "123456");
        info = Robolectric.buildActivity(DeviceInfoActivity.class, new Intent().putExtra("DEVICE_ID", "d16")).setup().get();
        // Polls until the name field shows 3号客梯, so the tests act only after the device details
        // have arrived.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "3号客梯".equals(text(info, R.id.tv_device_name_content));
            }
        });
    }

    @Test
    public void chooserReturnsOrganisationThenItsClassification() throws Exception {
        TestSupport.click(info, R.id.tb_right);
        DeviceAddActivity edit = TestSupport.open(TestSupport.nextStarted(info));
        TestSupport.click(edit, R.id.rl_org);
        choose(edit, "选择组织", 3, Arrays.asList("杭州市滨江区自来水厂", "杭州市城西人民医院",
                "宁波科创园区物业管理有限公司"));
        assertEquals("杭州市滨江区自来水厂", text(edit, R.id.tv_device_org));

        TestSupport.click(edit, R.id.rl_sort);
        Intent picked = choose(edit, "选择分类", 6, Arrays.asList("水泵", "阀门", "配电柜", "过滤设备", "计量仪表", "管网设施"));
        assertEquals("c03", picked.getStringExtra("CLASS_ID"));
        assertEquals("配电柜", text(edit, R.id.tv_device_class));
    }

    /** Opens the chooser the edit screen started, taps a row, and hands the answer back. */
    private static Intent choose(Activity edit, String title, int count, List<String> names) throws Exception {
        Intent request = TestSupport.nextStarted(edit);
        DeviceOrgActivity screen = TestSupport.open(request);
        assertEquals(title, text(screen, R.id.tb_center));
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.xrv_device_org);
        // The adapter also holds a header and a footer, which is why an empty list counts 2 items
        // below; 3 organisations therefore wait for 5 items.
        TestSupport.waitRows(list, count + 2);
        assertEquals(names, TestSupport.rows(list, R.id.tv_name));
        // Row 0 is the header, so count / 2 picks a data row: 3 / 2 = 1 is the first organisation,
        // 杭州市滨江区自来水厂, and 6 / 2 = 3 is the third class, 配电柜, whose id is c03.
        TestSupport.row(list, count / 2).performClick();
        ShadowActivity chooser = shadowOf(screen);
        // Passes the chooser's result code and intent to the edit screen as the answer to request,
        // after which the edit screen's labels are checked.
        shadowOf(edit).receiveResult(request, chooser.getResultCode(), chooser.getResultIntent());
        return chooser.getResultIntent();
    }

    @Test
    public void emptyRepairHistoryRefreshesAndLoadsMore() throws Exception {
        TestSupport.click(info, R.id.tv_device_repair_more);
        DeviceHistoryActivity history = TestSupport.open(TestSupport.nextStarted(info));
        RecyclerView list = (RecyclerView) history.findViewById(R.id.rv_repair_history);
        assertEquals(2, list.getAdapter().getItemCount()); // header and footer, no rows
        // pull(list, true) drags the header down to refresh; the hint is read straight away, while
        // the refresh still runs.
        TestSupport.pull(list, true);
        assertEquals("正在刷新...", text(history, R.id.xrv_header_hint_textview));
        TestSupport.idleFor(2);
        assertEquals("刷新成功", text(history, R.id.xrv_header_hint_textview));
        // Lets the header close before the footer is used, as the search tests also do after a
        // refresh.
        TestSupport.idleFor(1);

        assertTrue(TestSupport.row(list, 1).performClick()); // the footer, hidden but tappable
        assertEquals("正在加载...", text(history, R.id.xrv_footer_hint_textview));
        TestSupport.idleFor(2);
        TestSupport.pull(list, true); // load-more done: a pull refreshes again
        assertEquals("正在刷新...", text(history, R.id.xrv_header_hint_textview));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
