/*
 * Shows the full record of one device, passed in as a serialized bean under the DETAIL extra, and
 * lets the user call the listed contact. onCreate binds the views and then fills them in
 * bindEquipment. The call button opens a confirm dialog that reads the number back from the
 * contact view, so the call uses whatever bindEquipment put there. When CALL_PHONE is not yet
 * granted, the permission is requested and onRequestPermissionsResult places the call once it is
 * granted.
 */
package com.brirono.xbs.assistant.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brirono.xbs.assistant.R;
import com.brirono.xbs.assistant.bean.DeviceQrRespBean;
import com.brirono.xbs.assistant.bean.MyEquipment;
import com.brirono.xbs.assistant.bean.MyEquipmentClassify;
import com.brirono.xbs.assistant.bean.SysOrg;

public class DeviceDetailActivity extends DeviceBaseActivity implements View.OnClickListener {
    private TextView deviceNameView, brandView, typeView, standardView, countView,
            paramView, descriptionView, orgView, sortView, useTimeView, lifeView, addressView,
            workerView, phoneView, statusView, adviceView, contractStartView, contractEndView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_detail);
        findView(R.id.tb_left).setOnClickListener(this);
        findView(R.id.iv_device_call).setOnClickListener(this);
        deviceNameView = findView(R.id.tv_device_name_content);
        brandView = findView(R.id.tv_device_brand_content);
        typeView = findView(R.id.tv_device_type_content);
        standardView = findView(R.id.tv_device_standard_content);
        countView = findView(R.id.tv_device_count_content);
        paramView = findView(R.id.tv_device_param_content);
        descriptionView = findView(R.id.tv_device_description_content);
        orgView = findView(R.id.tv_device_org_content);
        sortView = findView(R.id.tv_device_sort_content);
        useTimeView = findView(R.id.tv_device_use_time_content);
        lifeView = findView(R.id.tv_device_life_content);
        addressView = findView(R.id.tv_device_address_content);
        workerView = findView(R.id.tv_device_worker_content);
        phoneView = findView(R.id.tv_device_num_content);
        statusView = findView(R.id.tv_device_status_content);
        adviceView = findView(R.id.tv_device_advice_content);
        contractStartView = findView(R.id.tv_contract_start_content);
        contractEndView = findView(R.id.tv_contract_end_content);
        bindEquipment();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tb_left:
                finish();
                break;
            case R.id.iv_device_call:
                showCallDialog();
                break;
        }
    }

    /**
     * Custom dialog with cancel and confirm buttons; cancel only dismisses it.
     */
    private void showCallDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.Translucent_NoTitle).create();
        dialog.show();
        // The custom layout is set on the window after show(), and the two button lookups below
        // depend on that layout being in place.
        dialog.getWindow().setContentView(R.layout.dialog_layout);
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Dialing happens only when the trimmed number is non-empty; otherwise the dialog
                // just closes.
                String phone = phoneView.getText().toString().trim();
                if (!TextUtils.isEmpty(phone)) {
                    Intent intent = new Intent();
                    // ACTION_CALL dials straight away without the dialer and needs the CALL_PHONE
                    // permission. Without it the permission is asked for, and the call follows once
                    // it is granted.
                    intent.setAction(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + phone));
                    if (ActivityCompat.checkSelfPermission(DeviceDetailActivity.this,
                            Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        startActivity(intent);
                    } else {
                        // Uses request code 0; the result handler below does not look at the code.
                        ActivityCompat.requestPermissions(DeviceDetailActivity.this,
                                new String[]{Manifest.permission.CALL_PHONE}, 0);
                    }
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Dials only when exactly one result came back and it is a grant; a denial does nothing.
        // The number is read again from the view, not kept from the dialog.
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(Intent.ACTION_CALL,
                    Uri.parse("tel:" + phoneView.getText().toString().trim())));
        }
    }

    private void bindEquipment() {
        // Without the DETAIL extra every view keeps its layout text. With it, the equipment is
        // used directly, while the org and classify may be absent and fall back to empty text.
        // City and address are joined with no separator.
        DeviceQrRespBean result = (DeviceQrRespBean) getIntent().getSerializableExtra("DETAIL");
        if (result != null) {
            MyEquipment myEquipment = result.getMyEquipment();
            String eClassify = "";
            SysOrg sysOrg = myEquipment.getSysOrg();
            MyEquipmentClassify equipClassify = myEquipment.getMyEquipmentClassify();
            String org = sysOrg != null ? sysOrg.getShortName() : "";
            if (equipClassify != null) {
                eClassify = equipClassify.getClassify();
            }
            // 使用地点的城市加地址
            String address = orEmpty(myEquipment.getCityStr()) + orEmpty(myEquipment.getDeviceAddress());
            // 合同开始时间，结束时间
            String cStart = myEquipment.getContractStart();
            // Keeping the part before the first space turns a date followed by a time into just
            // the date; a value with no space stays whole, and null or empty is left as is.
            String cEnd = myEquipment.getContractEnd();
            // 去除时间字符串中空格之后的部分，空值保留
            if (!TextUtils.isEmpty(cStart))
                cStart = cStart.split(" ")[0];
            if (!TextUtils.isEmpty(cEnd))
                cEnd = cEnd.split(" ")[0];
            // 填充信息
            deviceNameView.setText(orEmpty(myEquipment.getDeviceName()));
            // Each view gets one bean field passed through orEmpty, with the company value shown
            // in the count view.
            brandView.setText(orEmpty(myEquipment.getBrand()));
            typeView.setText(orEmpty(myEquipment.getModel()));
            standardView.setText(orEmpty(myEquipment.getSpecifications()));
            countView.setText(orEmpty(myEquipment.getCompany()));
            paramView.setText(orEmpty(myEquipment.getTechnicalParameter()));
            descriptionView.setText(orEmpty(myEquipment.getDeviceDescription()));
            orgView.setText(orEmpty(org));
            sortView.setText(orEmpty(eClassify));
            // The number is followed by 年, so a service life of 5 shows as 5年; the lifespan line
            // below works the same way.
            useTimeView.setText(String.format("%s年", orEmpty(String.valueOf(myEquipment.getServiceLife()))));
            lifeView.setText(String.format("%s年", orEmpty(String.valueOf(myEquipment.getAverageLifeSpan()))));
            addressView.setText(address);
            workerView.setText(orEmpty(myEquipment.getFunctionary()));
            // A contact of 0 is treated as absent and the phone view keeps its layout text;
            // otherwise the number is shown as its decimal digits, which the call dialog later
            // dials.
            if (myEquipment.getContact() != 0) {
                phoneView.setText(orEmpty(String.valueOf(myEquipment.getContact())));
            }
            statusView.setText(orEmpty(myEquipment.getOperationCondition()));
            adviceView.setText(orEmpty(myEquipment.getPropose()));
            contractStartView.setText(orEmpty(cStart));
            contractEndView.setText(orEmpty(cEnd));
        }
    }

    /**
     * TextUtils.isEmpty is true for both null and an empty string, so either becomes "" and any
     * other value is returned unchanged.
     */
    private String orEmpty(String str) {
        return TextUtils.isEmpty(str) ? "" : str;
    }
}
