/*
 * Exercises the device search screen: an empty keyword, refreshing, a search with no match, paging
 * with load-more, a fresh search, opening a result, and load-more after a full last page. The
 * counts passed to waitRows include the list's header and footer. So 12 means a first page of ten
 * devices, and 14 means all twelve entries of PUMPS.
 */
package com.brirono.xbs.assistant.ui.activity;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.brirono.widget.xrecyclerview.XRecyclerViewFooter;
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
import org.robolectric.shadows.ShadowToast;

/** Searching all the user's devices, reached from the classification list. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSearchTest {

    /**
     * The twelve devices matching 水泵, in list order; the first ten make page one and load-more
     * adds the last two.
     */
    private static final List<String> PUMPS = Arrays.asList("1号循环水泵", "2号供水泵", "3号加压水泵", "4号循环水泵",
            "5号供水泵", "6号加压水泵", "7号循环水泵", "8号供水泵", "9号加压水泵", "10号循环水泵", "11号供水泵", "12号加压水泵");

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        TestSupport.logIn("admin", "123456");
    }

    @Test
    public void searchesPagesRefreshesAndOpensDevice() throws Exception {
        DeviceListActivity classes = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        TestSupport.click(classes, R.id.et_search);
        DeviceSearchActivity screen = TestSupport.open(TestSupport.nextStarted(classes));
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_search_device);
        EditText word = (EditText) screen.findViewById(R.id.et_search);

        TestSupport.click(screen, R.id.tv_right);
        assertEquals("搜索关键字不能为空!", ShadowToast.getTextOfLatestToast());
        TestSupport.pull(list, true); // a refresh with the box empty ends, so the next one runs
        TestSupport.idleFor(4);
        word.setText("水泵");
        TestSupport.pull(list, true);
        TestSupport.idleFor(3);
        // Ten matches plus header and footer.
        TestSupport.waitRows(list, 12);
        TestSupport.idleFor(1); // the header closes
        word.setText("不存在");
        TestSupport.click(screen, R.id.tv_right);
        TestSupport.waitToast("没有找到你想找的设备!");
        // Two items means the old results were cleared and only header and footer remain.
        TestSupport.waitRows(list, 2);

        word.setText("水泵");
        TestSupport.click(screen, R.id.tv_right);
        TestSupport.waitRows(list, 12);
        loadMore(list);
        assertEquals(PUMPS, TestSupport.rows(list, R.id.tv_device_name));
        TestSupport.pull(list, true);
        TestSupport.idleFor(3);
        TestSupport.waitRows(list, 12);
        // A refresh goes back to the first page only, so the two load-more rows are gone.
        assertEquals(PUMPS.subList(0, 10), TestSupport.rows(list, R.id.tv_device_name));
        TestSupport.idleFor(1); // the header closes
        loadMore(list);
        TestSupport.click(screen, R.id.tv_right); // a new search starts at page 1
        TestSupport.waitRows(list, 12);

        // Row 0 is the header, so row 3 is the third pump, 3号加压水泵, which opens with DEVICE_ID d03.
        TestSupport.row(list, 3).performClick();
        assertEquals("d03", TestSupport.nextStarted(screen).getStringExtra("DEVICE_ID"));
        word.setText("客梯"); // refresh with a new word: 10 rows become 1
        TestSupport.pull(list, true);
        TestSupport.idleFor(3);
        // One match plus header and footer.
        TestSupport.waitRows(list, 3);
    }

    @Test
    public void loadMoreAfterAFullLastPageKeepsTheTenRows() throws Exception {
        DeviceSearchActivity screen = Robolectric.buildActivity(DeviceSearchActivity.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_search_device);
        ((EditText) screen.findViewById(R.id.et_search)).setText("1"); // ten matches
        TestSupport.click(screen, R.id.tv_right);
        TestSupport.waitRows(list, 12);
        // With ten rows the footer sits at index 11, after the header at 0; its hint view is kept
        // to see when loading ends.
        final TextView hint = ((XRecyclerViewFooter) TestSupport.row(list, 11)).getHintView();
        TestSupport.pull(list, false);
        TestSupport.idleFor(3);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !"正在加载...".equals(hint.getText().toString()); // the empty page arrived
            }
        });
        // The next page was empty, so the list still holds exactly the ten rows of the first page.
        assertEquals(10, TestSupport.rows(list, R.id.tv_device_name).size());
    }

    /**
     * Pulls up from the bottom to load the next page, then waits for 14 items: the twelve pumps
     * plus header and footer.
     */
    private static void loadMore(RecyclerView list) throws Exception {
        TestSupport.pull(list, false);
        TestSupport.idleFor(3);
        TestSupport.waitRows(list, 14);
    }
}
