/*
 * An adapter that creates one repair-history row per string in items, using a holder that caches
 * six text views: month, year, repair type, content, worker and cost. The framework calls are
 * delegated to createHolder and bindHolder, and bindHolder passes each row's string to the
 * holder's bindRecord. The list is fixed at construction, with no setter and no refresh call.
 */
package com.brirono.xbs.assistant.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirono.xbs.assistant.R;

import java.util.List;

public class RepairHistoryAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Held by reference; a null list is treated as empty by getItemCount.
     */
    private List<String> items;

    public RepairHistoryAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    public RepairHistoryHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_device_repair_history, parent, false);
        return new RepairHistoryHolder(view);
    }

    public void bindHolder(RepairHistoryHolder holder, int position) {
        // Each row receives only its own string from the list.
        holder.bindRecord(items.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list produces zero rows instead of an exception.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Safe, because createHolder only ever returns RepairHistoryHolder.
        bindHolder((RepairHistoryHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public class RepairHistoryHolder extends RecyclerView.ViewHolder {

        private final TextView month;
        private final TextView year;
        private final TextView repairType;
        private final TextView repairContent;
        private final TextView repairWorker;
        private final TextView repairCost;

        /**
         * All six views are resolved once when the row view is inflated, so later binds of a
         * recycled row can use them without further lookups.
         */
        public RepairHistoryHolder(View itemView) {
            super(itemView);
            month = itemView.findViewById(R.id.tv_month);
            year = itemView.findViewById(R.id.tv_year);
            repairType = itemView.findViewById(R.id.tv_repair_type);
            repairContent = itemView.findViewById(R.id.tv_repair_content);
            repairWorker = itemView.findViewById(R.id.tv_repair_worker);
            repairCost = itemView.findViewById(R.id.tv_repair_cost);
        }

        private void bindRecord(String s) {
        }

    }

}
