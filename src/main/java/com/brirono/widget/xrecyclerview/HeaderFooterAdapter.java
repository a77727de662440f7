/*
 * Wraps another RecyclerView adapter and places its rows between a pull-to-refresh header, an
 * optional extra header view, an optional extra footer view and a load-more footer. Adapter
 * positions run header, extra header, data rows, extra footer, footer. Every data position is
 * shifted by getHeaderCount before it reaches the wrapped adapter. The header, footer and extra
 * views are plain views in a private holder, while data rows are created and bound by the wrapped
 * adapter. footerCount is recomputed only in setLoadMoreEnabled, so the extra footer must be set
 * before that call for the count to include it.
 */
package com.brirono.widget.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * recyclerView封装
 */
public class HeaderFooterAdapter extends RecyclerView.Adapter {
    // 外部传进来的adapter
    private RecyclerView.Adapter wrappedAdapter;

    // adapter上下文
    protected Context context;

    // 头部
    private XRecyclerViewHeader header;
    // 尾部
    private XRecyclerViewFooter footer;

    private boolean loadMoreEnabled;

    /**
     * headerCount only feeds isHeaderPosition. The counts used for positions come from
     * getHeaderCount, which looks at headerEnabled and the extra header instead.
     */
    public int headerCount = 1;
    public int footerCount = 1;

    private boolean headerEnabled = true;

    /**
     * Height of the first bound data row that reported a non-zero height. It stays 0 until then
     * and is read by XRecyclerView to estimate how many rows fit on screen.
     */
    public int itemHeight;

    private OnItemClickListener itemClickListener;

    private View extraHeaderView;
    private View extraFooterView;

    public HeaderFooterAdapter(Context context, RecyclerView.Adapter adapter) {
        this.context = context;
        wrappedAdapter = adapter;
    }
    public void setExtraHeaderView(View extraHeaderView) {
        this.extraHeaderView = extraHeaderView;
    }

    public void setExtraFooterView(View extraFooterView) {
        this.extraFooterView = extraFooterView;
    }

    public void setFooter(XRecyclerViewFooter footer) {
        this.footer = footer;
    }

    public void setHeader(XRecyclerViewHeader header) {
        this.header = header;
    }

    public void setHeaderEnabled(boolean headerEnabled) {
        this.headerEnabled = headerEnabled;
        if (headerEnabled)
            headerCount = 1;
        else
            headerCount = 0;
    }

    /**
     * Counts the trailing non-data rows: the extra footer if present plus the load-more footer if
     * enabled, so 0, 1 or 2. For example, an extra footer with load-more enabled gives 2.
     */
    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;

        if (extraFooterView == null) {
            footerCount = 0;
            if (enabled)
                footerCount = 1;
        } else {
            footerCount = 1;
            if (enabled) {
                footerCount = 2;
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // Unknown view types fall through to the wrapped adapter. getItemViewType returns NORMAL
        // (1) for every data row, so the wrapped adapter is always asked to create type 1 and its
        // own view types are not consulted.
        return viewType == HEADER ? new SimpleViewHolder(header) : viewType == NORMAL ? wrappedAdapter
                .onCreateViewHolder(parent, viewType)
                : viewType == FOOTER ? new SimpleViewHolder(footer)
                : viewType == HEADER_EXTRA ? new SimpleViewHolder(extraHeaderView)
                : viewType == FOOTER_EXTRA ? new SimpleViewHolder(extraFooterView) : wrappedAdapter
                        .onCreateViewHolder(parent, viewType);

    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Rows that are not data. For example, a header, an extra header and a footer with no extra
     * footer give 3.
     */
    public int getNonDataCount() {
        return getHeaderCount() + footerCount;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,
                                 final int position) {

        if (!(isHeaderPosition(position) | isFooterPosition(position) |
                isExtraHeaderPosition(position) | isExtraFooterPosition(position))) {
            // With both the header and the extra header present the offset is 2, so adapter
            // position 2 binds wrapped position 0.
            final int wrappedPosition = position - getHeaderCount();

            wrappedAdapter.onBindViewHolder(holder, wrappedPosition);
            // 记录条目高度
            if (itemHeight == 0)
                itemHeight = holder.itemView.getHeight();
            // Clicks read the holder's position at click time, so rows shifted by an insert or
            // remove above them still report their current position.
            if (itemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onItemClick(holder.getAdapterPosition() - getHeaderCount());
                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        itemClickListener.onItemLongClick(holder.getAdapterPosition() - getHeaderCount());
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // A header, an extra header, 5 data rows, an extra footer and a load-more footer give 2 +
        // 5 + 2 = 9 positions, with the extra footer at 7 and the footer at 8.
        return getHeaderCount() + wrappedAdapter.getItemCount() + footerCount;
    }

    @Override
    public int getItemViewType(int position) {
        // The header type also requires headerEnabled. The footer is tested before the extra
        // views, and anything left is a data row.
        if (isHeaderPosition(position) && headerEnabled)
            return HEADER;
        else if (isFooterPosition(position))
            return FOOTER;
        else if (isExtraHeaderPosition(position))
            return HEADER_EXTRA;
        else if (isExtraFooterPosition(position))
            return FOOTER_EXTRA;
        else
            return NORMAL;
    }

    private boolean isHeaderPosition(int position) {
        return headerCount != 0 && position == 0;
    }

    private boolean isExtraHeaderPosition(int position) {
        // The extra header sits just before the first data row: position 1 with the refresh
        // header, position 0 without it.
        return extraHeaderView != null && position == getHeaderCount() - 1;
    }

    private boolean isExtraFooterPosition(int position) {
        return extraFooterView != null && position == getHeaderCount() + wrappedAdapter.getItemCount();
    }

    private boolean isFooterPosition(int position) {
        if (footerCount != 0) {
            // The footer follows the data rows and, when present, the extra footer.
            int i = getHeaderCount() + wrappedAdapter.getItemCount() + (extraFooterView == null ? 0 : 1);
            if (position == i) return true;
        }
        return false;
    }

    public int getHeaderCount() {
        int i = 0;
        if (headerEnabled)
            i = 1;

        if (extraHeaderView != null)
            return i + 1;
        else
            return i;

    }

    private static final int HEADER = 0;
    private static final int NORMAL = 1;
    private static final int FOOTER = 2;
    private static final int HEADER_EXTRA = 3;
    private static final int FOOTER_EXTRA = 4;

    private class SimpleViewHolder extends RecyclerView.ViewHolder {

        private SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }
}
