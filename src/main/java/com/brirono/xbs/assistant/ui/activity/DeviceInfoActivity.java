/*
 * Summarizes one device with an image banner and key fields, and links to editing it, its floor
 * plans, its full details and repair history. The device arrives either as an ID in the DEVICE_ID
 * extra, which loadDevice fetches from the server, or as a ready bean in the INFO extra.
 * showDevice draws whichever bean results and records its ID and blueprint paths, which the click
 * handlers and reloadDevice then reuse. When the edit screen returns with data, reloadDevice
 * fetches the device again and redraws it.
 */
package com.brirono.xbs.assistant.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brirono.http.callback.HttpCallback;
import com.brirono.widget.banner.FlyBanner;
import com.brirono.xbs.assistant.R;
import com.brirono.xbs.assistant.bean.DeviceQrRespBean;
import com.brirono.xbs.assistant.bean.MyEquipment;
import com.brirono.xbs.assistant.bean.MyEquipmentImage;
import com.brirono.xbs.assistant.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoActivity extends DeviceBaseActivity implements View.OnClickListener {
    private TextView rightActionView, nameView, brandView, typeView, countView, paramView,
            startTimeView, endTimeView;
    private FlyBanner banner;
    private DeviceQrRespBean deviceInfo = null;
    /**
     * Filled by showDevice; until a device is shown it is null, and that null is what the floor
     * plan screen then receives.
     */
    private ArrayList<String> bluePrintPaths;
    /**
     * Set from the DEVICE_ID extra and overwritten with the shown bean's ID, so a device passed
     * only as a bean can still be reloaded.
     */
    private String deviceId;
    private int indicatorRes = R.drawable.device_indicator_selector;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        rightActionView = findView(R.id.tb_right);
        nameView = findView(R.id.tv_device_name_content);
        brandView = findView(R.id.tv_device_brand_content);
        typeView = findView(R.id.tv_device_type_content);
        countView = findView(R.id.tv_device_count_content);
        paramView = findView(R.id.tv_device_param_content);
        startTimeView = findView(R.id.tv_device_start_time_content);
        endTimeView = findView(R.id.tv_device_end_time_content);

        findView(R.id.tb_left).setOnClickListener(this);
        rightActionView.setOnClickListener(this);
        findView(R.id.iv_device_map).setOnClickListener(this);
        findView(R.id.tv_read_more).setOnClickListener(this);
        findView(R.id.tv_device_repair_more).setOnClickListener(this);
        findView(R.id.btn_repair).setOnClickListener(this);

        banner = findView(R.id.device_info_banner);

        //先判断是不是从个人设备列表过来的
        deviceId = getIntent().getStringExtra("DEVICE_ID");
        //否则使用直接传入的设备信息
        deviceInfo = (DeviceQrRespBean) getIntent().getSerializableExtra("INFO");

        loadDevice();
    }

    private void loadDevice() {
        // A non-empty ID wins over the INFO extra: the device is fetched even if a bean was
        // passed, and the passed bean is shown directly only when there is no ID.
        if (!TextUtils.isEmpty(deviceId)) {
            String requestUrl = "a/u/equipment/getMyEquipment/" + deviceId;
            requestManager.get(this, requestUrl, new HttpCallback() {
                @Override
                public void onSuccess(String t, Call call, Response response) {
                    try {
                        // The body is expected to be a JSON object whose data field holds the
                        // device JSON. A body that is not such an object, or lacks data, throws
                        // JSONException, and deviceInfo keeps its earlier value.
                        JSONObject jsonObject = new JSONObject(t);
                        String data = jsonObject.getString("data");
                        deviceInfo = JsonUtil.fromJson(data, DeviceQrRespBean.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs whether or not parsing succeeded, with whatever deviceInfo then holds;
                    // without any bean the screen stays as it is.
                    if (deviceInfo != null)
                        showDevice(deviceInfo);
                }
            });
        } else if (deviceInfo != null)
            showDevice(deviceInfo);
    }

    private void showDevice(DeviceQrRespBean deviceInfo) {
        // The edit action is shown only when the bean reports the device as editable.
        if (deviceInfo.isEditAble())
            rightActionView.setVisibility(View.VISIBLE);
        else
            rightActionView.setVisibility(View.GONE);
        deviceId = deviceInfo.getMyEquipment().getId();
        List<String> devicePaths = new ArrayList<>();
        bluePrintPaths = new ArrayList<>();
        MyEquipment myEquipment = deviceInfo.getMyEquipment();
        List<MyEquipmentImage> equipmentImage = myEquipment.getMyEquipmentImages();
        List<MyEquipmentImage> equipmentBluePrint = myEquipment.getMyEquipmentBluePrint();
        //获取设备图片
        for (int i = 0; i < equipmentImage.size(); i++) {
            String imgPath = equipmentImage.get(i).getFileContent();
            if (!TextUtils.isEmpty(imgPath))
                devicePaths.add(imgPath);
        }
        //获取设备平面图片
        for (int i = 0; i < equipmentBluePrint.size(); i++) {
            String printPath = equipmentBluePrint.get(i).getFileContent();
            if (!TextUtils.isEmpty(printPath))
                bluePrintPaths.add(printPath);
        }
        //展示设备banner
        banner.setImagesUrl(devicePaths);
        // The indicator drawable is applied only when there is at least one image.
        if (devicePaths.size() != 0) {
            banner.setIndicatorDrawable(indicatorRes);
        }
        //处理时间
        String startTime = myEquipment.getContractStart();
        // Keeps the text before the first space, dropping a time after the date; null or empty
        // passes through unchanged.
        startTime = !TextUtils.isEmpty(startTime) ? startTime.split(" ")[0] : startTime;
        String endTime = myEquipment.getContractEnd();
        endTime = !TextUtils.isEmpty(endTime) ? endTime.split(" ")[0] : endTime;
        //展示设备数据
        nameView.setText(myEquipment.getDeviceName());
        brandView.setText(myEquipment.getBrand());
        typeView.setText(myEquipment.getModel());
        countView.setText(myEquipment.getCompany());
        paramView.setText(myEquipment.getTechnicalParameter());
        startTimeView.setText(startTime);
        endTimeView.setText(endTime);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tb_left:
                finish();
                break;
            case R.id.tb_right:         //编辑设备
                intent = new Intent(this, DeviceAddActivity.class);
                intent.putExtra("EDIT", deviceInfo);
                // Request code 0 ties the edit screen's return to the reload in onActivityResult.
                startActivityForResult(intent, 0);
                break;
            case R.id.iv_device_map:    //设备平面图
                intent = new Intent(this, DeviceLocationActivity.class);
                intent.putStringArrayListExtra("PAPER", bluePrintPaths);
                startActivity(intent);
                break;
            case R.id.tv_read_more:     //阅读更多信息
                Bundle bundle = new Bundle();
                intent = new Intent(this, DeviceDetailActivity.class);
                bundle.putSerializable("DETAIL", deviceInfo);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.tv_device_repair_more:
                // Shows the notice and still opens the history screen.
                showToast("此功能暂未开通!");
                startActivity(new Intent(this, DeviceHistoryActivity.class));
                break;
            case R.id.btn_repair:
                showToast("此功能暂未开通!");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the returning screen set result data, whatever the result code.
        if (data != null) {
            switch (requestCode) {
                case 0:
                    reloadDevice();
                    break;
            }
        }
    }

    /**
     * 编辑返回后刷新设备信息
     */
    private void reloadDevice() {
        String loadId;
        // Prefers the recorded ID and falls back to the bean's ID; with neither there is nothing
        // to fetch, so no request is sent.
        if (!TextUtils.isEmpty(deviceId)) {
            loadId = deviceId;
        } else if (deviceInfo != null) {
            loadId = deviceInfo.getMyEquipment().getId();
        } else {
            return;
        }
        String requestUrl = "a/u/equipment/getMyEquipment/" + loadId;
        requestManager.get(this, requestUrl, new HttpCallback() {
            @Override
            public void onSuccess(String t, Call call, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    String data = jsonObject.getString("data");
                    // On a parse failure the previous bean stays and is drawn again.
                    deviceInfo = JsonUtil.fromJson(data, DeviceQrRespBean.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (deviceInfo != null)
                    showDevice(deviceInfo);
            }
        });
    }
}
