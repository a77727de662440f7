/*
 * An adapter that lists device search results as cards, each showing an image, name, brand and
 * model. Tapping a card opens DeviceInfoActivity with that device's id under "DEVICE_ID". The
 * activity replaces the whole result set through setDevices, which redraws every row. View
 * creation and binding go through createHolder and bindHolder, with the holder filling its own
 * views.
 */
package com.brirono.xbs.assistant.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirono.xbs.assistant.R;
import com.brirono.xbs.assistant.bean.DeviceListRespBean;
import com.brirono.xbs.assistant.ui.activity.DeviceInfoActivity;
import com.brirono.xbs.assistant.util.ImageLoader;

import java.util.List;

public class DeviceSearchAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<DeviceListRespBean.DataBean> devices;

    public DeviceSearchAdapter(Context context, List<DeviceListRespBean.DataBean> devices) {
        this.context = context;
        this.devices = devices;
    }

    /**
     * Swaps in the new list by reference and refreshes every row without diffing. Passing null
     * clears the list, because getItemCount then returns 0.
     */
    public void setDevices(List<DeviceListRespBean.DataBean> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }

    public DeviceSearchHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_device, parent, false);
        return new DeviceSearchHolder(view);
    }

    public void bindHolder(DeviceSearchHolder holder, int position) {
        // Declared final so the click listener captures this exact item; a tap sends the id of the
        // device bound to the row at that moment.
        final DeviceListRespBean.DataBean device = devices.get(position);
        holder.bind(device);
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DeviceInfoActivity.class);
                // Intent extras are looked up by key, so this string and the one the receiving
                // activity reads must change together.
                intent.putExtra("DEVICE_ID", device.getId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty view rather than a crash.
        return devices == null ? 0 : devices.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Safe, because createHolder is the only source of holders for this adapter.
        bindHolder((DeviceSearchHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public class DeviceSearchHolder extends RecyclerView.ViewHolder {

        private final CardView card;
        private final ImageView icon;
        private final TextView name;
        private final TextView brand;
        private final TextView type;

        /**
         * The views are looked up once per inflated row, so later binds can reuse them without
         * searching again.
         */
        public DeviceSearchHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.card_search_device);
            icon = itemView.findViewById(R.id.iv_device_child);
            name = itemView.findViewById(R.id.tv_device_name);
            brand = itemView.findViewById(R.id.tv_device_brand);
            type = itemView.findViewById(R.id.tv_device_type);
        }

        /**
         * The view named type is filled from the model field.
         */
        private void bind(DeviceListRespBean.DataBean item) {
            ImageLoader.loadImage(context, item.getImageUrl(), icon);
            name.setText(item.getDeviceName());
            brand.setText(item.getBrand());
            type.setText(item.getModel());
        }

    }

}
