package com.brirono.widget.xrecyclerview;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static com.brirono.xbs.assistant.TestSupport.idleFor;
import static com.brirono.xbs.assistant.TestSupport.pull;
import static com.brirono.xbs.assistant.TestSupport.row;
import static com.brirono.xbs.assistant.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirono.widget.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pull-to-refresh list: its header and footer rows, and when refresh and load-more fire and complete. */
@RunWith(RobolectricTestRunner.class)
public class XRecyclerViewTest implements XRecyclerView.LoadListener {

    private int items, refreshes, loads;
    private Activity host;
    private XRecyclerView list;
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> rows = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            TextView row = new TextView(parent.getContext());
            row.setHeight(50);
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("行" + position);
        }

        @Override
        public int getItemCount() {
            return items;
        }
    };

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        list = new XRecyclerView(host);
        list.setXRecyclerViewListener(this);
        list.setLoadMore(true);
        list.setAdapter(rows);
        host.setContentView(list);
    }

    @Override
    public void onRefresh() {
        refreshes++;
    }

    @Override
    public void onLoadMore() {
        loads++;
    }

    private void show(int count) {
        items = count;
        rows.notifyDataSetChanged();
        idleFor(1);
    }

    private String text(int id) {
        return ((TextView) list.findViewById(id)).getText().toString();
    }

    @Test
    public void headerAndFooterRowsSitAroundTheItems() {
        show(5);
        HeaderFooterAdapter all = new HeaderFooterAdapter(host, rows);
        all.setExtraHeaderView(new View(host));
        all.setExtraFooterView(new View(host));
        all.setLoadMoreEnabled(true);
        int[] types = {0, 3, 1, 1, 1, 1, 1, 4, 2}; // header, extra header, 5 items, extra footer, footer
        assertEquals(types.length, all.getItemCount());
        assertEquals(4, all.getNonDataCount());
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], all.getItemViewType(i));
        }

        assertEquals("行0", ((TextView) row(list, 1)).getText()); // in the list: after the header row
    }

    @Test
    public void pullDownRefreshesOnceAndHeaderTellsItsState() {
        show(5);
        touch(list, ACTION_DOWN, 100);
        assertEquals("尚未刷新", text(R.id.xrv_header_time));
        touch(list, ACTION_MOVE, 150);
        touch(list, ACTION_UP, 150); // 28 px: not far enough
        touch(list, ACTION_DOWN, 100);
        touch(list, ACTION_MOVE, 300);
        assertEquals("松开刷新数据", text(R.id.xrv_header_hint_textview));
        touch(list, ACTION_UP, 300);
        assertEquals("正在刷新...", text(R.id.xrv_header_hint_textview));
        pull(list, true);
        assertEquals(1, refreshes);

        list.refreshComplete(true);
        assertEquals("刷新成功", text(R.id.xrv_header_hint_textview));
        idleFor(2);
        list.computeScroll(); // a frame ends the animation
        assertEquals(0, ((XRecyclerViewHeader) row(list, 0)).getVisiableHeight());
        PreferenceManager.getDefaultSharedPreferences(host).edit()
                .putLong("updated_at-1", System.currentTimeMillis() - 150 * 60 * 1000).commit();
        pull(list, true);
        assertEquals("上次刷新于2小时前", text(R.id.xrv_header_time));
        list.refreshComplete(false);
        assertEquals("刷新失败", text(R.id.xrv_header_hint_textview));
        idleFor(2);
        touch(list, ACTION_DOWN, 100);
        assertEquals("刚刚刷新", text(R.id.xrv_header_time));
        assertEquals(2, refreshes);
    }

    @Test
    public void footerLoadsMoreOnlyWhenOnWithItemsAndIdle() {
        XRecyclerViewFooter footer = (XRecyclerViewFooter) row(list, 1);
        View content = footer.findViewById(R.id.xrv_footer_content);
        pull(list, false);
        assertEquals("没有更多数据", footer.getHintView().getText());
        assertEquals(0, content.getHeight());
        show(10);
        pull(list, false);
        assertEquals("正在加载...", footer.getHintView().getText());
        assertTrue(content.getHeight() > 0);
        footer.performClick();
        pull(list, true); // neither while loading
        list.loadMoreComplete();
        assertEquals("查看更多", footer.getHintView().getText());
        idleFor(1);
        list.computeScroll(); // a frame ends the animation
        row(list, 11);
        touch(list, ACTION_DOWN, 350);
        touch(list, ACTION_MOVE, 300); // 28 px: not far enough
        touch(list, ACTION_UP, 300);
        assertEquals(1, loads);

        footer.performClick();
        list.loadMoreComplete();
        pull(list, true);
        footer.performClick(); // not while refreshing
        assertEquals(2, loads);
        assertEquals(1, refreshes);
        list.setLoadMore(false);
        pull(list, false);
        assertEquals(0, content.getHeight());
        assertEquals(2, loads);
    }
}
