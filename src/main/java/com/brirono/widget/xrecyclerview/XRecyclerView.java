/*
 * Extends RecyclerView with a pull-down refresh header and a pull-up or tap-to-load footer around
 * a caller's adapter, which it wraps in HeaderFooterAdapter. Touch moves stretch the header's
 * visible height or the footer's bottom margin. On release a Scroller animates them back, and
 * computeScroll applies each step to whichever view scrollState names. The refreshing and loading
 * flags are raised here when a gesture passes its threshold and are reported through LoadListener.
 * The caller clears them through refreshComplete and loadMoreComplete. A DataObserver forwards the
 * wrapped adapter's change notifications to the wrapper, with positions shifted past the headers.
 */
package com.brirono.widget.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.brirono.widget.R;

/**
 * 现在recyclerView整合
 */
public class XRecyclerView extends RecyclerView {

    /**
     * Header states match XRecyclerViewHeader.setState, which also takes 3 for success and 4 for
     * failure. The footer states go to XRecyclerViewFooter.
     */
    private static final int HEADER_NORMAL = 0;
    private static final int HEADER_READY = 1;
    private static final int HEADER_LOADING = 2;
    private static final int FOOTER_READY = 1;
    private static final int FOOTER_LOADING = 2;
    private static final int FOOTER_NORMAL = 0;
    private static final int SCROLLER_DURATION = 400;
    /**
     * Finger travel is divided by this, so a 90-pixel drag moves the header or footer by 50
     * pixels.
     */
    private static final float DRAG_RATE = 1.8f;
    private Scroller scroller;
    private HeaderFooterAdapter adapter;
    /**
     * -1 marks that no pointer position is held yet; ACTION_UP resets it to this value.
     */
    private float lastY = -1;
    private XRecyclerViewHeader header;
    private XRecyclerViewFooter footer;
    private RelativeLayout headerContent;
    /**
     * Height of the header's content layout, captured at its first layout. It is the pull distance
     * that arms a refresh.
     */
    private int headerContentHeight;
    private GridLayoutManager layoutManager;
    private ScrollListener scrollListener;
    private LoadListener loadListener;
    private TextView headerTimeView;

    private boolean loadMoreEnabled;
    private boolean refreshEnabled = true;
    private boolean noDataEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean autoLoadMore;
    private boolean footerLoading;

    private View extraHeaderView;
    private View extraFooterView;

    private OnItemClickListener itemClickListener;

    private int visibleItemCount;
    /**
     * Last visible position at which auto load-more fired, so staying at the same end does not
     * fire it again.
     */
    private int lastLoadedPosition;
    /**
     * 4 while the header animates and 3 while the footer does; computeScroll uses it to pick which
     * view gets the scroller's value.
     */
    private int scrollState;
    private DataObserver dataObserver;

    private Adapter wrappedAdapter;

    public XRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Forwarding starts again on (re)attach, and the rows catch up with changes made meanwhile.
        if (wrappedAdapter != null) {
            wrappedAdapter.registerAdapterDataObserver(dataObserver);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (wrappedAdapter != null) {
            wrappedAdapter.unregisterAdapterDataObserver(dataObserver);
        }
    }

    /**
     * Wraps the given adapter with the header, footer and extra views present at this moment.
     * Load-more, refresh and click settings reach the wrapper only here. A null adapter clears the
     * list.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        // The observer is registered only while attached, on the current adapter alone.
        if (wrappedAdapter != null && isAttachedToWindow()) {
            wrappedAdapter.unregisterAdapterDataObserver(dataObserver);
        }
        wrappedAdapter = adapter;
        if (adapter == null) {
            super.setAdapter(null);
            return;
        }

        if (dataObserver == null) {
            dataObserver = new DataObserver();
        }

        if (isAttachedToWindow()) {
            wrappedAdapter.registerAdapterDataObserver(dataObserver);
        }

        this.adapter = new HeaderFooterAdapter(getContext(), adapter);
        this.adapter.setHeader(header);
        this.adapter.setFooter(footer);
        if (extraHeaderView != null) {
            this.adapter.setExtraHeaderView(extraHeaderView);
        }
        if (extraFooterView != null) {
            this.adapter.setExtraFooterView(extraFooterView);
        }
        // Called after the extra footer is set, because setLoadMoreEnabled is where the wrapper's
        // footer count takes the extra footer into account.
        this.adapter.setLoadMoreEnabled(loadMoreEnabled);
        this.adapter.setHeaderEnabled(refreshEnabled);
        this.adapter.setOnItemClickListener(itemClickListener);
        super.setAdapter(this.adapter);
    }

    /**
     * Grows or shrinks the header by delta. Outside a refresh it flips between ready and normal at
     * the content height: with a content height of 120, a height of 130 shows ready and 110 shows
     * normal.
     */
    private void moveHeader(float delta) {
        header.setVisiableHeight((int) delta + header.getVisiableHeight());
        if (refreshEnabled && !refreshing) { // 未处于刷新状态，更新箭头
            if (header.getVisiableHeight() > headerContentHeight) {
                header.setState(HEADER_READY);
            } else {
                header.setState(HEADER_NORMAL);
            }
        }
    }

    /**
     * Collapses the header fully when no refresh runs. During a refresh it returns to the content
     * height only if the header was pulled past it. For example, refreshing at height 300 with
     * content 120 animates by -180 to 120, and a refreshing header at or below 120 is left alone.
     */
    private void recoverHeader() {
        int height = header.getVisiableHeight();
        if (height == 0) {// 处于不显示的状态
            return;
        }
        if (refreshing && height <= headerContentHeight) {
            return;
        }
        int finalHeight = 0;// 默认回到不显示状态
        if (refreshing && height > headerContentHeight) {
            finalHeight = headerContentHeight;
        }
        scrollState = 4;
        scroller.startScroll(0, height, 0, finalHeight - height,
                SCROLLER_DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {

        if (scroller != null && scroller.computeScrollOffset()) {
            // 不断调用以完成动画
            if (scrollState == 4)
                header.setVisiableHeight(scroller.getCurrY());
            else
                footer.setBottomMargin(scroller.getCurrY());

            postInvalidate();
        }
        super.computeScroll();
    }

    /**
     * Shows success (3) or failure (4), then after one second clears refreshing and collapses the
     * header. Does nothing when no refresh is running.
     */
    public void refreshComplete(boolean success) {
        if (refreshing) {
            if (success) {
                header.setState(3);
            } else {
                header.setState(4);
            }

            header.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshing = false;
                    recoverHeader();
                }
            }, 1000);
        }
    }

    /**
     * A margin beyond 50 pixels arms load-more by setting loadingMore, and 50 or less disarms both
     * flags. The margin moves even when load-more is off.
     */
    private void moveFooter(float delta) {
        int footerMargin = footer.getBottomMargin() + (int) delta;
        if (loadMoreEnabled) {
            if (footerMargin > 50) {
                footer.setState(FOOTER_READY);
                loadingMore = true;
            } else {
                footer.setState(FOOTER_NORMAL);
                loadingMore = false;
                footerLoading = false;
            }
        }
        footer.setBottomMargin(footerMargin);
    }

    /**
     * Animates the bottom margin from its current value back to 0. A margin of 0 or less is left
     * as is.
     */
    private void recoverFooter() {
        int bottom = footer.getBottomMargin();
        if (bottom > 0) {
            scrollState = 3;
            scroller.startScroll(0, bottom, 0, -bottom,
                    SCROLLER_DURATION);
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The first event after a reset seeds lastY, so the first move is measured from here. The
        // update-time text is refreshed when the list is near its top and no refresh is running.
        if (lastY == -1 || lastY == 0) {
            lastY = ev.getRawY();
            if (!refreshing && layoutManager.findFirstVisibleItemPosition() <= 1) {
                header.updateTimeText();
            }
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header takes the move when the top rows are showing and it is either already
                // open or the finger moves down. Otherwise the footer takes it, but only when the
                // last row is visible, no refresh is running and the wrapped adapter has rows.
                if (refreshEnabled && !footerLoading && layoutManager.findFirstVisibleItemPosition() <= 1
                        && (header.getVisiableHeight() > 0 || deltaY > 0)) {
                    moveHeader(deltaY / DRAG_RATE);
                } else if (loadMoreEnabled && !refreshing && !footerLoading
                        && layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                    if (footer.getBottomMargin() > 0 || deltaY < 0) {
                        // 最后一个view显示的时候，触底pull才有效
                        if (wrappedAdapter.getItemCount() > 0) {
                            moveFooter(-deltaY / DRAG_RATE);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                lastY = -1; // reset
                // A refresh starts only when the finger is released at position 0 with the header
                // pulled past its content height.
                if (!refreshing
                        && layoutManager.findFirstVisibleItemPosition() == 0) {// 处于第一个显示的位置
                    if (refreshEnabled && header.getVisiableHeight() > headerContentHeight) {
                        refreshing = true;
                        header.setState(HEADER_LOADING);
                        if (loadListener != null) {
                            loadListener.onRefresh();
                        }
                    }
                }

                // Load-more starts on release only if moveFooter armed it and the footer is still
                // past 50 pixels at the last row.
                if (loadMoreEnabled && loadingMore) {
                    if (layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {// 处于最后一个显示位置
                        if (footer.getBottomMargin() > 50) {
                            footer.setState(FOOTER_LOADING);
                            footerLoading = true;
                            triggerLoadMore();
                        }
                    }
                }

                // Both views collapse on every release. A header whose refresh just started
                // settles at its content height.
                recoverHeader();
                recoverFooter();

                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * With no listener nothing is reported and the footer state is left unchanged.
     */
    private void triggerLoadMore() {
        if (loadListener != null) {
            footer.setState(FOOTER_LOADING);
            loadListener.onLoadMore();
        }
    }

    /**
     * Acts only while loadingMore is set: it clears both loading flags and collapses the footer.
     */
    public void loadMoreComplete() {
        if (loadingMore) {
            footerLoading = false;
            loadingMore = false;
            footer.setState(FOOTER_NORMAL);
            recoverFooter();
        }
    }

    private void init(Context context) {
        scroller = new Scroller(context, new DecelerateInterpolator());
        header = new XRecyclerViewHeader(context);
        footer = new XRecyclerViewFooter(context);
        headerTimeView = header.findViewById(R.id.xrv_header_time);
        headerContent = header.findViewById(R.id.xrv_header_content);
        // headerContentHeight stays 0 until this first layout.
        header.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                headerContentHeight = headerContent.getHeight();
                XRecyclerView.this.getViewTreeObserver()
                        .removeGlobalOnLayoutListener(this);
            }
        });

        // A one-column grid. setLayoutManager stores it as a GridLayoutManager, which the position
        // checks use.
        setLayoutManager(new GridLayoutManager(context, 1));

        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                dispatchScrolled(recyclerView, dx, dy);
            }
        });

        dataObserver = new DataObserver();
    }

    /**
     * 是否支持上拉加载更多
     */
    public void setLoadMore(boolean enable) {
        loadMoreEnabled = enable;
        if (!loadMoreEnabled) {
            footer.hide();
        } else {
            // Tapping the footer loads more directly when neither a refresh nor a load is running.
            footer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!refreshing && !loadingMore) {
                        loadingMore = true;
                        footerLoading = true;
                        triggerLoadMore();
                        recoverFooter();
                    }
                }
            });
        }
    }

    /**
     * 是否支持下拉刷新
     */
    public void setRefresh(boolean isRefresh) {
        refreshEnabled = isRefresh;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        // Any manager that is not a GridLayoutManager makes this cast throw ClassCastException.
        layoutManager = (GridLayoutManager) layout;
    }

    public void setXRecyclerViewListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    /**
     * 是否在滑动到底部的时候自动加载更多
     */
    public void setAutoLoadMore(boolean enabled) {
        autoLoadMore = enabled;
    }

    public void dispatchScrolled(View view, int dx, int dy) {

        // Estimated rows per screen, computed once from the first measured row. For example, a
        // height of 1000 and a row height of 120 give ceil(8.33) = 9.
        if (adapter.itemHeight > 0 && visibleItemCount == 0) {
            visibleItemCount = (int) Math.ceil((float) getHeight() / adapter.itemHeight);
        }
        // Auto load fires when the final row comes into view at a new last position, the wrapped
        // adapter has more rows than fit on a screen, and no load is running.
        if (autoLoadMore && layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1
                && lastLoadedPosition != layoutManager.findLastVisibleItemPosition() && visibleItemCount > 0
                && wrappedAdapter.getItemCount() > visibleItemCount && !loadingMore) {
            lastLoadedPosition = layoutManager.findLastVisibleItemPosition();
            loadingMore = true;
            footerLoading = true;
            triggerLoadMore();
        }
        if (scrollListener != null)
            scrollListener.onScrolled2(view, dx, dy);

    }

    public void setScrollChangeListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setHeaderText(String headerText) {
        header.getHintTextView().setText(headerText);
    }

    public void setFootText(String footText) {
        footer.getHintView().setText(footText);
    }

    /**
     * 是否需要列表为空的时候，显示没有数据
     */
    public void setNoDataShow(boolean show) {
        this.noDataEnabled = show;
    }

    /**
     * 列表布局改变以后调用
     */
    @Override
    public void requestLayout() {
        super.requestLayout();
        // Each layout request re-checks the empty case. With only the header and footer, 2 items
        // against 2 non-data rows means no data, so the footer is hidden. With load-more off the
        // footer is hidden either way.
        if (footer != null && adapter != null && noDataEnabled) {
            boolean isNoData = adapter.getItemCount() <= adapter.getNonDataCount();
            footer.setNoneDataState(isNoData);

            if (isNoData) {
                footer.hide();
            } else {
                footer.show();
            }
            if (!loadMoreEnabled)
                footer.hide();
        }
    }

    public interface ScrollListener {
        void onScrolled2(View recyclerView, int dx, int dy);
    }

    public interface LoadListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Adds the wrapper's header count to every position. For example, with a header and an extra
     * header, an insert at 3 becomes an insert at 5.
     */
    class DataObserver extends AdapterDataObserver {

        @Override
        public void onChanged() {
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            adapter.notifyItemRangeChanged(
                    adapter.getHeaderCount() + positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount,
                                       Object payload) {
            adapter.notifyItemRangeChanged(adapter.getHeaderCount()
                    + positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            adapter.notifyItemRangeInserted(adapter.getHeaderCount()
                    + positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            adapter.notifyItemRangeRemoved(adapter.getHeaderCount()
                    + positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition,
                                     int itemCount) {
            adapter.notifyItemMoved(
                    adapter.getHeaderCount() + fromPosition,
                    adapter.getHeaderCount() + toPosition
            );
        }
    }
}
