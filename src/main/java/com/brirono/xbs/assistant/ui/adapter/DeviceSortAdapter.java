/*
 * An adapter that lists device classes by their classify text. Tapping a row opens
 * DeviceSortActivity with that class's id and name under "DEVICE_SORT_ID" and "DEVICE_SORT_NAME".
 * setItems replaces the list and refreshes every row. Creation and binding are delegated to
 * createHolder and bindHolder.
 */
package com.brirono.xbs.assistant.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirono.xbs.assistant.R;
import com.brirono.xbs.assistant.bean.DeviceSortRespBean;
import com.brirono.xbs.assistant.ui.activity.DeviceSortActivity;

import java.util.List;

public class DeviceSortAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<DeviceSortRespBean.DataBean> items;

    public DeviceSortAdapter(Context context, List<DeviceSortRespBean.DataBean> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * A full refresh rebinds every visible row, so each row's captured position matches the new
     * list.
     */
    public void setItems(List<DeviceSortRespBean.DataBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public DeviceSortHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_device_sort, parent, false);
        return new DeviceSortHolder(view);
    }

    /**
     * The listener keeps the bound position and reads items again when clicked, so it uses
     * whatever list is current at click time. The full refresh in setItems keeps the two in step.
     */
    public void bindHolder(DeviceSortHolder holder, final int position) {
        holder.name.setText(items.get(position).getClassify());
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DeviceSortActivity.class);
                // The id and name both come from the same entry, so the receiving screen gets a
                // matching pair.
                intent.putExtra("DEVICE_SORT_ID", items.get(position).getId());
                intent.putExtra("DEVICE_SORT_NAME", items.get(position).getClassify());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list produces no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createHolder, so this cast always matches.
        bindHolder((DeviceSortHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public class DeviceSortHolder extends RecyclerView.ViewHolder {

        private final TextView name;
        private final RelativeLayout container;

        public DeviceSortHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_device_group_name);
            container = itemView.findViewById(R.id.item_sort);
        }

    }

}
