/*
 * A picker list inside DeviceOrgActivity with two modes chosen by showOrgs: organisations or
 * device classes. Tapping a row puts the chosen id and name into an Intent, sets a result code on
 * the activity, and finishes it. Organisations return code 0 with ORG_ keys, and classes return
 * code 1 with CLASS_ keys. getItemCount and bindHolder both follow the current mode, so the row
 * count and the contents always come from the same list.
 */
package com.brirono.xbs.assistant.ui.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirono.xbs.assistant.R;
import com.brirono.xbs.assistant.bean.DeviceClassRespBean;
import com.brirono.xbs.assistant.bean.DeviceOrgRespBean;
import com.brirono.xbs.assistant.ui.activity.DeviceOrgActivity;

import java.util.List;

public class OrgSortAdapter extends RecyclerView.Adapter {

    private DeviceOrgActivity activity;
    private List<DeviceOrgRespBean.DataBean> orgs;
    private List<DeviceClassRespBean.DataBean> classes;
    /**
     * Defaults to false, and the constructor leaves it alone, so the class list shows first.
     * Because classes is still null until setClassData, the picker starts empty and the
     * organisations passed to the constructor stay hidden until setOrgData(true, ...) is called.
     */
    private boolean showOrgs;

    public OrgSortAdapter(DeviceOrgActivity activity, List<DeviceOrgRespBean.DataBean> orgs) {
        this.activity = activity;
        this.orgs = orgs;
    }

    /**
     * Sets the mode and the organisation list together before one refresh, so the count and the
     * rows never come from different lists.
     */
    public void setOrgData(boolean showOrgs, List<DeviceOrgRespBean.DataBean> orgs) {
        this.showOrgs = showOrgs;
        this.orgs = orgs;
        notifyDataSetChanged();
    }

    /**
     * This does not change the mode. For example, after setOrgData(true, five orgs), calling
     * setClassData with three classes still shows five organisation rows; the classes appear only
     * once showOrgs becomes false.
     */
    public void setClassData(List<DeviceClassRespBean.DataBean> classes) {
        this.classes = classes;
        notifyDataSetChanged();
    }

    public OrgSortHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sort_org, parent, false);
        return new OrgSortHolder(view);
    }

    public void bindHolder(OrgSortHolder holder, final int position) {
        if (showOrgs) {
            // Captured as final so the tap returns the organisation that was bound to this row.
            final DeviceOrgRespBean.DataBean org = orgs.get(position);
            holder.name.setText(org.getOrgName());
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("ORG_ID", org.getId());
                    intent.putExtra("ORG_NAME", org.getOrgName());
                    // result code 0: an organisation was picked
                    activity.setResult(0, intent);
                    activity.finish();
                }
            });
        } else {
            // Captured per row, like the organisation branch, so the returned class matches what
            // the row shows.
            final DeviceClassRespBean.DataBean classItem = classes.get(position);
            holder.name.setText(classItem.getClassify());
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("CLASS_ID", classItem.getId());
                    intent.putExtra("CLASS_NAME", classItem.getClassify());
                    // result code 1: a device class was picked
                    activity.setResult(1, intent);
                    activity.finish();
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // The count follows the same flag that bindHolder uses, and a null list in the active mode
        // gives 0.
        int count = 0;
        if (showOrgs) {
            count = orgs == null ? 0 : orgs.size();
        } else {
            count = classes == null ? 0 : classes.size();
        }
        return count;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast matches because createHolder builds only OrgSortHolder.
        bindHolder((OrgSortHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public class OrgSortHolder extends RecyclerView.ViewHolder {

        private final TextView name;
        private final RelativeLayout container;

        public OrgSortHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.ll_org_sort);
            name = itemView.findViewById(R.id.tv_name);
        }

    }

}
