/*
 * Binds a list of device summaries to cards. Tapping a card or its button opens DeviceInfoActivity
 * with that device's ID under DEVICE_ID, which makes that screen fetch the device. The adapter
 * keeps the hosting activity for image loading and for launching, and setDevices swaps in a new
 * list and redraws every row.
 */
package com.brirono.xbs.assistant.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirono.xbs.assistant.R;
import com.brirono.xbs.assistant.bean.DeviceListRespBean;
import com.brirono.xbs.assistant.ui.activity.DeviceInfoActivity;
import com.brirono.xbs.assistant.util.ImageLoader;

import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private List<DeviceListRespBean.DataBean> devices;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The adapter is raw, so the holder is cast back; every holder comes from
        // createDeviceHolder.
        bindViewHolder((DeviceViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createDeviceHolder(viewGroup, i);
    }

    public DeviceListAdapter(Activity act, List<DeviceListRespBean.DataBean> data) {
        this.activity = act;
        this.devices = data;
    }

    public void setDevices(List<DeviceListRespBean.DataBean> devices) {
        this.devices = devices;
        // The list reference is kept as given, not copied, and every row is redrawn.
        notifyDataSetChanged();
    }

    /**
     * The view type is ignored: every row uses the same item layout, inflated against the parent
     * only for its layout params.
     */
    public DeviceViewHolder createDeviceHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_device_sort_child, viewGroup, false);
        return new DeviceViewHolder(v);
    }

    public void bindViewHolder(DeviceViewHolder viewHolder, int i) {
        viewHolder.bindDevice(devices.get(i));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound.
        return devices == null ? 0 : devices.size();
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final CardView cardView;
        private final Button detailButton;
        private final ImageView deviceImage;
        private final TextView nameView;
        private final TextView brandView;
        private final TextView typeView;
        private final TextView countView;
        /**
         * Set on each bind, so a recycled holder opens the device it shows now, not one it showed
         * before.
         */
        private String deviceId;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_device);
            detailButton = itemView.findViewById(R.id.btn_device);
            // The card and the detail button both route to this holder's onClick.
            cardView.setOnClickListener(this);
            detailButton.setOnClickListener(this);
            deviceImage = itemView.findViewById(R.id.iv_device_child);
            nameView = itemView.findViewById(R.id.tv_device_name);
            brandView = itemView.findViewById(R.id.tv_device_brand);
            typeView = itemView.findViewById(R.id.tv_device_type);
            countView = itemView.findViewById(R.id.tv_device_count);
        }

        private void bindDevice(DeviceListRespBean.DataBean bean) {
            deviceId = bean.getId();
            ImageLoader.loadImage(activity, bean.getImageUrl(), deviceImage);
            nameView.setText(bean.getDeviceName());
            brandView.setText(bean.getBrand());
            typeView.setText(bean.getModel());
            // The maintenance count is shown as its decimal text in the count view.
            countView.setText(String.valueOf(bean.getMaintenanceTimes()));
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The card and the button share one action.
                case R.id.card_device:
                case R.id.btn_device:
                    Intent intent = new Intent(activity, DeviceInfoActivity.class);
                    intent.putExtra("DEVICE_ID", deviceId);
                    activity.startActivity(intent);
                    break;
            }
        }
    }
}
