/*
 * Shows a form for adding or editing one device, filled from a DeviceQrRespBean passed in the
 * starting intent, and saves it with a POST to "a/u/equipment/saveMyEquipment". Two one-row image
 * grids hold photos and blueprints. An entry whose path starts with "http" already exists on the
 * server, and any other entry is a local pick. On save, the local files of both grids go up in one
 * batch after temporary cloud credentials are fetched, and the returned URLs are split back at
 * newImageCount. A location callback supplies coordinates, nearby address candidates for the
 * address picker and a city id, while text up to the first "市" in the address field is handled as
 * a city prefix.
 */
package com.brirono.xbs.assistant.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.luck.picture.lib.adapter.GridImageAdapter;
import com.luck.picture.lib.adapter.ImageGridLayoutManager;
import com.luck.picture.lib.model.FunctionOptions;
import com.luck.picture.lib.model.PictureConfig;
import com.brirono.cloud.CloudUploader;
import com.brirono.cloud.UploadCallback;
import com.brirono.fileprovider.picker.AddressPicker;
import com.brirono.fileprovider.picker.DatePicker;
import com.brirono.http.callback.HttpCallback;
import com.brirono.map.LocationHelper;
import com.brirono.xbs.assistant.R;
import com.brirono.xbs.assistant.util.JsonUtil;
import com.brirono.xbs.assistant.bean.AreaRespBean;
import com.brirono.xbs.assistant.bean.CloudReqBean;
import com.brirono.xbs.assistant.bean.CloudRespBean;
import com.brirono.xbs.assistant.bean.DeviceQrRespBean;
import com.brirono.xbs.assistant.bean.MyEquipment;
import com.brirono.xbs.assistant.bean.MyEquipmentClassify;
import com.brirono.xbs.assistant.bean.MyEquipmentImage;
import com.brirono.xbs.assistant.bean.RemoveUrlBean;
import com.brirono.xbs.assistant.bean.SaveEditDeviceReqBean;
import com.brirono.xbs.assistant.bean.SysOrg;
import com.yalantis.ucrop.entity.LocalMedia;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * findView, showToast, showLoading, hideLoading, getEditTextString, getTextViewString,
 * nullToEmpty, requestManager and context are all inherited from DeviceBaseActivity or its
 * ancestors.
 */
public class DeviceAddActivity extends DeviceBaseActivity implements View.OnClickListener {
    private EditText deviceNameEdit, brandEdit, modelEdit, standardEdit, countEdit, paramEdit,
            descriptionEdit, useTimeEdit, lifeEdit, addressEdit, workerNameEdit, workerNumEdit,
            statusEdit, adviceEdit, wordEdit;
    private TextView orgText, classText, startUseTimeText, contractStartText, contractEndText;
    private RecyclerView imageRecycler, bluePrintRecycler;
    private TextView titleText;
    //数据类
    private ArrayList<String> addressCandidates;
    /**
     * orgId and classId start from the loaded device and are replaced by picker results. cityId is
     * filled asynchronously by the area lookup, so it can still be null when the form is saved.
     */
    private String orgName, className, orgId, classId, cityId;
    /**
     * Both stay 0.0 until a location arrives, and they are sent as strings in the save request.
     */
    private double longitude, latitude;
    /**
     * Captured in submit and read again in postEquipment, which may run later inside an upload
     * callback.
     */
    private String remarks, deviceName;
    private LocationHelper locationHelper;
    private DatePicker datePicker;
    private SaveEditDeviceReqBean saveRequest;
    /**
     * Holds the URLs from the last successful upload, in the order of the paths handed to the
     * uploader: photos first, then blueprints.
     */
    private List<String> uploadedUrls = new ArrayList<>();
    /**
     * Backing list of the photo grid. The picker callback replaces it with a new list, so the
     * adapter has to be given the list again each time.
     */
    private List<LocalMedia> imageList = new ArrayList<>();
    private GridImageAdapter imageAdapter;
    private List<LocalMedia> bluePrintList = new ArrayList<>();
    private GridImageAdapter bluePrintAdapter;
    //是否编辑后的时传来的数据
    private DeviceQrRespBean editDevice;
    /**
     * The server images as loaded. The same LocalMedia objects also start out in imageList and
     * bluePrintList.
     */
    private List<LocalMedia> originalImages = new ArrayList<>();
    private List<LocalMedia> originalBluePrints = new ArrayList<>();
    int savedImageCount = 0, savedBluePrintCount = 0;
    /**
     * Server images removed in either grid, each turned into a "delete" entry when saving.
     */
    List<RemoveUrlBean> removedImages = new ArrayList<>(), removedBluePrints = new ArrayList<>();
    /**
     * Number of local photo paths in the last submit. It marks where photo URLs end and blueprint
     * URLs begin in uploadedUrls.
     */
    int newImageCount = 0;
    /**
     * Length of the address text up to and including the first "市": for "AB市CD" the part before it
     * is "AB", giving 2 + 1 = 3. A delete key press is swallowed when the trimmed field is exactly
     * this long.
     */
    int cityPrefixLength = 0;
    /**
     * The device being shown, taken from "ADD" if present and otherwise from "EDIT". postEquipment
     * reads its id and code.
     */
    DeviceQrRespBean currentDevice;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        // All of these clicks are routed to onClick, which switches on the view id.
        findView(R.id.tb_left).setOnClickListener(this);
        findView(R.id.tb_right).setOnClickListener(this);
        findView(R.id.rl_org).setOnClickListener(this);
        findView(R.id.iv_address).setOnClickListener(this);
        findView(R.id.rl_sort).setOnClickListener(this);
        findView(R.id.rl_use).setOnClickListener(this);
        findView(R.id.rl_contract_start_time).setOnClickListener(this);
        findView(R.id.rl_contract_end_time).setOnClickListener(this);
        titleText = findView(R.id.tb_center);
        deviceNameEdit = findView(R.id.et_device_name);
        wordEdit = findView(R.id.et_device_word);
        brandEdit = findView(R.id.et_device_brand);
        modelEdit = findView(R.id.et_device_type);
        standardEdit = findView(R.id.et_device_standard);
        countEdit = findView(R.id.et_device_count);
        paramEdit = findView(R.id.et_device_param);
        descriptionEdit = findView(R.id.et_device_description);
        orgText = findView(R.id.tv_device_org);
        classText = findView(R.id.tv_device_class);
        startUseTimeText = findView(R.id.tv_device_start_use_time);
        useTimeEdit = findView(R.id.et_device_use_time);
        lifeEdit = findView(R.id.et_device_life);
        addressEdit = findView(R.id.et_device_address);
        workerNameEdit = findView(R.id.et_worker_name);
        workerNumEdit = findView(R.id.et_worker_num);
        statusEdit = findView(R.id.et_device_status);
        adviceEdit = findView(R.id.et_device_advice);
        contractStartText = findView(R.id.et_contract_start_time);
        contractEndText = findView(R.id.et_contract_end_time);
        imageRecycler = findView(R.id.rv_device_img);
        bluePrintRecycler = findView(R.id.rv_device_address);
        // A single picker is reused by showDatePicker for all three date fields.
        datePicker = new DatePicker(this);
        // fillForm writes into the views, so it must run after they have been looked up.
        fillForm();
    }

    private void fillForm() {
        // "ADD" takes precedence over "EDIT", and only the edit case changes the title. The intent
        // is expected to carry one of the two extras.
        DeviceQrRespBean addDevice = (DeviceQrRespBean) getIntent().getSerializableExtra("ADD");
        editDevice = (DeviceQrRespBean) getIntent().getSerializableExtra("EDIT");
        if (addDevice != null) {
            currentDevice = addDevice;
        } else {
            if (editDevice != null) {
                titleText.setText("编辑设备信息");
                currentDevice = editDevice;
            }
        }
        MyEquipment myEquipment = currentDevice.getMyEquipment();

        // These locals shadow the fields of the same name. The fields are filled later in submit
        // from the text views.
        String orgName = "";
        String className = "";
        SysOrg sysOrg = myEquipment.getSysOrg();
        MyEquipmentClassify myEquipmentClassify = myEquipment.getMyEquipmentClassify();
        if (sysOrg != null) {
            orgName = sysOrg.getShortName();
            orgId = sysOrg.getId();
        }
        if (myEquipmentClassify != null) {
            className = myEquipmentClassify.getClassify();
            classId = myEquipmentClassify.getId();
        }
        // A contact number of 0 means none was stored, so the phone field is left blank.
        long tel = myEquipment.getContact();
        String telString = "";
        if (tel != 0) {
            telString = String.valueOf(tel);
        }

        // Keeps only the part before the first space, so "yyyy-MM-dd HH:mm:ss" becomes
        // "yyyy-MM-dd". postEquipment appends " 00:00:00" again before sending.
        String putInTime = myEquipment.getPutInTime();
        if (!TextUtils.isEmpty(putInTime)) {
            putInTime = putInTime.split(" ")[0];
        }
        String contractStart = myEquipment.getContractStart();
        String contractEnd = myEquipment.getContractEnd();
        if (!TextUtils.isEmpty(contractStart)) {
            contractStart = contractStart.split(" ")[0];
        }
        if (!TextUtils.isEmpty(contractEnd)) {
            contractEnd = contractEnd.split(" ")[0];
        }
        deviceNameEdit.setText(orEmpty(myEquipment.getDeviceName()));//名字
        wordEdit.setText(orEmpty(myEquipment.getRemarks()));//关键字
        brandEdit.setText(orEmpty(myEquipment.getBrand()));//设备品牌
        modelEdit.setText(orEmpty(myEquipment.getModel()));//设备型号
        standardEdit.setText(orEmpty(myEquipment.getSpecifications()));//设备规格
        countEdit.setText(orEmpty(myEquipment.getCompany()));//设备数量
        paramEdit.setText(orEmpty(myEquipment.getTechnicalParameter()));//设备技术参数
        descriptionEdit.setText(orEmpty(myEquipment.getDeviceDescription()));//设备描述
        orgText.setText(orEmpty(orgName));//组织名
        classText.setText(orEmpty(className));//分类名
        startUseTimeText.setText(orEmpty(putInTime));//投放时间
        // String.valueOf never returns an empty string, so orEmpty leaves these values as they
        // are. The "年" unit added here is stripped from the life field in postEquipment before
        // parsing.
        useTimeEdit.setText(String.format("%s年", orEmpty(String.valueOf(myEquipment.getServiceLife()))));
        lifeEdit.setText(String.format("%s年", orEmpty(String.valueOf(myEquipment.getAverageLifeSpan()))));//平均寿命
        workerNameEdit.setText(orEmpty(myEquipment.getFunctionary()));//负责人名
        workerNumEdit.setText(telString);//负责人电话
        statusEdit.setText(orEmpty(myEquipment.getOperationCondition()));//运行状态
        adviceEdit.setText(orEmpty(myEquipment.getPropose()));
        contractStartText.setText(orEmpty(contractStart));//合同开始时间
        contractEndText.setText(orEmpty(contractEnd));
        // The field shows the stored city string followed by the detail address, so the city
        // prefix appears first.
        String cityStr = myEquipment.getCityStr(),
                deviceAddress = myEquipment.getDeviceAddress();
        if (TextUtils.isEmpty(cityStr)) {
            cityStr = "";
        }
        if (!TextUtils.isEmpty(deviceAddress)) {
            cityStr += deviceAddress;
        }
        addressEdit.setText(cityStr);
        // The delete guard is installed only when the text contains "市". It swallows a delete
        // key-down when the trimmed text length equals cityPrefixLength, so deleting from the end
        // stops at the prefix. Any other key press passes through.
        if (cityStr.contains("市")) {
            cityPrefixLength = cityStr.split("市")[0].length() + 1;
            addressEdit.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    String addressStr = addressEdit.getText().toString().trim();
                    int addressEditLength = addressStr.length();
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (cityPrefixLength == addressEditLength) {
                            return true;
                        }
                    }
                    return false;
                }
            });
        }

        // Each server image becomes a LocalMedia whose path and compressed path are both its URL.
        // submit and markImageRemoved therefore see an "http" path and treat the entry as already
        // stored.
        List<MyEquipmentImage> imageUrls = myEquipment.getMyEquipmentImages();
        for (int i = 0; i < imageUrls.size(); i++) {
            LocalMedia localMedia = new LocalMedia();
            MyEquipmentImage myEquipmentImage = imageUrls.get(i);
            localMedia.setType(1);
            localMedia.setId(myEquipmentImage.getId());
            localMedia.setCompressPath(myEquipmentImage.getFileContent());
            localMedia.setPath(myEquipmentImage.getFileContent());
            imageList.add(localMedia);
            originalImages.add(localMedia);
        }
        savedImageCount = originalImages.size();
        List<MyEquipmentImage> bluePrintUrls = myEquipment.getMyEquipmentBluePrint();
        for (int i = 0; i < bluePrintUrls.size(); i++) {
            LocalMedia localMedia = new LocalMedia();
            MyEquipmentImage bluePrint = bluePrintUrls.get(i);
            localMedia.setType(1);
            localMedia.setId(bluePrint.getId());
            localMedia.setCompressPath(bluePrint.getFileContent());
            localMedia.setPath(bluePrint.getFileContent());
            originalBluePrints.add(localMedia);
            bluePrintList.add(localMedia);
        }
        savedBluePrintCount = originalBluePrints.size();
        // Both grids are single-row, scroll horizontally and allow at most 9 items. A tap on an
        // item previews the list held in the field at tap time, which is the replaced list after a
        // new pick.
        ImageGridLayoutManager imageRecyclerManager = new ImageGridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
        imageRecycler.setLayoutManager(imageRecyclerManager);
        imageAdapter = new GridImageAdapter(this, imageClickListener);
        imageAdapter.setList(imageList);
        imageAdapter.setSelectMax(9);
        imageRecycler.setAdapter(imageAdapter);
        imageAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                PictureConfig.getInstance().externalPicturePreview(DeviceAddActivity.this, position, imageList);
            }
        });
        ImageGridLayoutManager bluePrintManager = new ImageGridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
        bluePrintRecycler.setLayoutManager(bluePrintManager);
        bluePrintAdapter = new GridImageAdapter(this, bluePrintClickListener);
        bluePrintAdapter.setSelectMax(9);
        bluePrintAdapter.setList(bluePrintList);
        bluePrintRecycler.setAdapter(bluePrintAdapter);
        bluePrintAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                PictureConfig.getInstance().externalPicturePreview(DeviceAddActivity.this, position, bluePrintList);
            }
        });
        // Location runs last. Its callback may fill an empty address field and replaces the key
        // listener installed above.
        startLocation();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tb_left:
                finish();
                break;
            case R.id.tb_right:
                submit();
                break;
            case R.id.rl_org:
                // Both organization and classification use DeviceOrgActivity. The extra is empty
                // for the organization pick and carries orgId for the classification pick.
                // onActivityResult tells the two apart by the result code they return.
                Intent orgIntent = new Intent(this, DeviceOrgActivity.class);
                orgIntent.putExtra("ORG_CLASS", "");
                startActivityForResult(orgIntent, 0);
                break;
            case R.id.rl_sort:
                // A classification can only be picked once an organization is known, either from
                // the loaded device or from an earlier pick.
                if (TextUtils.isEmpty(orgId)) {
                    showToast("请先选择组织!");
                    return;
                }
                Intent classIntent = new Intent(this, DeviceOrgActivity.class);
                classIntent.putExtra("ORG_CLASS", orgId);
                startActivityForResult(classIntent, 1);
                break;
            case R.id.rl_use:
                showDatePicker(1);
                break;
            case R.id.iv_address:
                showAddressPicker();
                break;
            case R.id.rl_contract_start_time:
                showDatePicker(2);
                break;
            case R.id.rl_contract_end_time:
                showDatePicker(3);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode rather than requestCode. When no data comes back, the shown names
        // and ids stay unchanged.
        if (data != null) {
            switch (resultCode) {
                case 0:
                    orgText.setText(nullToEmpty(data.getStringExtra("ORG_NAME")));
                    orgId = data.getStringExtra("ORG_ID");
                    break;
                case 1:
                    classText.setText(nullToEmpty(data.getStringExtra("CLASS_NAME")));
                    classId = data.getStringExtra("CLASS_ID");
                    break;
                default:
                    break;
            }
        }
    }

    private void showAddressPicker() {
        // Candidates come only from a successful reverse geocode, so the picker cannot open before
        // a location has been resolved.
        if (addressCandidates == null) {
            showToast("没有获取到跟多的地址数据!");
            return;
        }
        AddressPicker addressPicker = new AddressPicker(this, addressCandidates);
        addressPicker.setTopBackgroundColor(Color.WHITE);
        addressPicker.setCanceledOnTouchOutside(false);
        addressPicker.setTopLineColor(0xFF333333);
        addressPicker.setTopHeight(44);
        addressPicker.setTitleText("选择详细地址");
        addressPicker.setTitleTextColor(0xFF333333);
        addressPicker.setTitleTextSize(16);
        addressPicker.setCancelTextColor(0xFF666666);
        addressPicker.setCancelTextSize(17);
        addressPicker.setSubmitTextColor(0xFF34B6FF);
        addressPicker.setSubmitTextSize(17);
        addressPicker.setTextColor(0xFF34B6FF, 0xFF999999);
        addressPicker.setTextSize(16);
        addressPicker.setOnOptionPickListener(new AddressPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(int position, String selectedItem) {
                String cityName = addressEdit.getText().toString().trim();
                // Only the text up to the city stays, so a new pick replaces the earlier detail.
                if (cityName.contains("市")) {
                    // For a field "AB市old" and a candidate "XAB市CD", the result is "AB市" + "CD" =
                    // "AB市CD". A candidate without "市" is appended whole, and a field without "市"
                    // is kept whole.
                    cityName = cityName.split("市", 2)[0] + "市";
                }
                String finalAddress = addressCandidates.get(position);
                String address;
                if (finalAddress.contains("市")) {
                    String[] strings = finalAddress.split("市", 2);
                    address = strings[1];
                } else {
                    address = finalAddress;
                }
                addressEdit.setText(String.format("%s%s", cityName, address));
            }
        });
        addressPicker.show();
    }

    private void showDatePicker(final int pickerType) {
        Calendar calendar = Calendar.getInstance();
        // Selectable dates run from 2012-01-01 to 2050-12-30, and the picker opens on today's
        // date.
        datePicker.setRangeStart(2012, 1, 1);
        datePicker.setRangeEnd(2050, 12, 30);
        // Calendar.MONTH 从0开始，选择器的月份从1开始
        datePicker.setSelectedItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        // The listener is replaced on every call, so the shared picker writes to the field of the
        // latest pickerType: 1 for start of use, 2 for contract start and 3 for contract end.
        datePicker.setOnDatePickListener(new DatePicker.OnDatePickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                String time = year + "-" + month + "-" + day;
                switch (pickerType) {
                    case 1:
                        startUseTimeText.setText(time);
                        break;
                    case 2:
                        contractStartText.setText(time);
                        break;
                    case 3:
                        contractEndText.setText(time);
                        break;
                }
            }
        });
        datePicker.show();
    }

    private void submit() {
        deviceName = getEditTextString(deviceNameEdit);
        remarks = getEditTextString(wordEdit);
        orgName = getTextViewString(orgText);
        className = getTextViewString(classText);
        // The non-short-circuit | evaluates all four checks but gives the same result as ||. Name,
        // keyword, organization and classification are all required.
        if (TextUtils.isEmpty(deviceName) | TextUtils.isEmpty(remarks) | TextUtils.isEmpty(orgName) | TextUtils.isEmpty(className)) {
            showToast("请请确认名称、关键字、组织和分类是否填写！");
        } else {
            showLoading("保存设备中...");
            // Collects local files to upload, photos first and then blueprints, preferring the
            // compressed path over the original. For photos [http a, local b] and blueprints
            // [local c], uploadPaths becomes [b, c] and newImageCount becomes 1.
            final List<String> uploadPaths = new ArrayList<>();
            for (int i = 0; i < imageList.size(); i++) {
                String path = imageList.get(i).getPath();
                String compressPath = imageList.get(i).getCompressPath();
                if (TextUtils.isEmpty(compressPath)) {
                    if (!TextUtils.isEmpty(path)) {
                        compressPath = path;
                    } else {
                        compressPath = null;
                    }
                }
                //所有图片，如果不是网络图片就是新添加的图片
                if (!TextUtils.isEmpty(compressPath) && !compressPath.startsWith("http")) {
                    uploadPaths.add(compressPath);
                }
            }
            // Recorded before the blueprints are appended, so it counts photos only.
            newImageCount = uploadPaths.size();
            for (int i = 0; i < bluePrintList.size(); i++) {
                String path = bluePrintList.get(i).getPath();
                String compressPath = bluePrintList.get(i).getCompressPath();
                if (TextUtils.isEmpty(compressPath)) {
                    if (!TextUtils.isEmpty(path)) {
                        compressPath = path;
                    } else {
                        compressPath = null;
                    }
                }
                if (!TextUtils.isEmpty(compressPath) && !compressPath.startsWith("http")) {
                    uploadPaths.add(compressPath);
                }
            }
            // With nothing local to send, the credential request and upload are skipped and the
            // form is posted at once.
            if (uploadPaths.size() != 0) {
                CloudReqBean cloudReqBean = new CloudReqBean();
                cloudReqBean.setVisableType(2);
                cloudReqBean.setBussinessType(2);
                cloudReqBean.setDicType(4);
                // The upload credentials are requested for the chosen organization.
                cloudReqBean.setTargetId(orgId);
                String json = JsonUtil.toJson(cloudReqBean);
                requestManager.post(DeviceAddActivity.this, "a/u/upload/getStsAkSk", json, new HttpCallback() {
                    @Override
                    public void onSuccess(String response, Call call, okhttp3.Response res) {
                        // The raw response body goes to uploadToCloud, which keeps the loading
                        // indicator up until the save finishes or fails.
                        uploadToCloud(response, uploadPaths);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        showToast("保存失败!");
                        hideLoading();
                    }
                });
            } else {
                postEquipment();
            }
        }
    }

    private void uploadToCloud(String cloudInfo, List<String> uploadPaths) {
        // Reads the "data" member of the response. A JSON error leaves the bean null and ends the
        // save with a toast.
        CloudRespBean cloudRespBean = null;
        try {
            JSONObject jsonObject = new JSONObject(cloudInfo);
            String data = jsonObject.getString("data");
            cloudRespBean = JsonUtil.fromJson(data, CloudRespBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (cloudRespBean == null) {
            showToast("保存失败!");
            hideLoading();
            return;
        }
        CloudRespBean.GetSessionTokenResponseBean tokenResponse = cloudRespBean.getGetSessionTokenResponse();
        // Uploads every path in one batch using the temporary keys, bucket, object key and suffix.
        // postEquipment expects the returned URLs to keep the order of uploadPaths, because it
        // splits them at newImageCount.
        new CloudUploader().init().setCredentials(tokenResponse.getAccessKeyId(),
                tokenResponse.getSecretAccessKey(),
                tokenResponse.getSessionToken(),
                cloudRespBean.getBucketName(),
                cloudRespBean.getObjectKey(),
                cloudRespBean.getUriSuffix()).setFiles(uploadPaths).upload(new UploadCallback() {
            @Override
            public void onSuccess(int requestCode, List<String> uploadedPath) {
                uploadedUrls = uploadedPath;
                postEquipment();
            }

            @Override
            public void onFailure(int requestCode, Exception e) {
                showToast("图片或图纸上传失败!");
                hideLoading();
            }
        });
    }

    private void postEquipment() {
        String brand = getEditTextString(brandEdit);
        String model = getEditTextString(modelEdit);
        String specification = getEditTextString(standardEdit);
        String count = getEditTextString(countEdit);
        String deviceAddress = getEditTextString(addressEdit);
        // An address that ends in "市" holds only the city and is sent empty. Otherwise everything
        // up to and including the first "市" is dropped, so "AB市CD" becomes "CD". The city itself
        // is sent separately as cityId.
        if (!TextUtils.isEmpty(deviceAddress) && deviceAddress.endsWith("市")) {
            deviceAddress = "";
        } else if (!TextUtils.isEmpty(deviceAddress) && deviceAddress.contains("市")) {
            String[] strings = deviceAddress.split("市", 2);
            deviceAddress = strings[1];
        }
        String functionary = getEditTextString(workerNameEdit);
        String technicalParameter = getEditTextString(paramEdit);
        String deviceDescription = getEditTextString(descriptionEdit);
        String startUseTime = getTextViewString(startUseTimeText);
        String life = getEditTextString(lifeEdit);
        String telNum = getEditTextString(workerNumEdit);
        String operationCondition = getEditTextString(statusEdit);
        String propose = getEditTextString(adviceEdit);
        String contractStart = getTextViewString(contractStartText);
        String contractEnd = getTextViewString(contractEndText);
        // Restores the time part that fillForm cut off, for every date the user has set.
        if (!TextUtils.isEmpty(startUseTime)) {
            startUseTime += " 00:00:00";
        }
        if (!TextUtils.isEmpty(contractStart)) {
            contractStart += " 00:00:00";
        }
        if (!TextUtils.isEmpty(contractEnd)) {
            contractEnd += " 00:00:00";
        }
        saveRequest = new SaveEditDeviceReqBean();
        saveRequest.setRemarks(remarks);
        saveRequest.setId(currentDevice.getMyEquipment().getId());//设备id
        saveRequest.setCode(currentDevice.getMyEquipment().getCode());//设备二维码
        saveRequest.setDeviceName(deviceName);//设备名称
        saveRequest.setBrand(brand);
        saveRequest.setModel(model);
        saveRequest.setSpecifications(specification);
        saveRequest.setCompany(count);
        saveRequest.setDeviceAddress(deviceAddress);
        saveRequest.setCityId(cityId);
        saveRequest.setDeviceDescription(deviceDescription);
        saveRequest.setFunctionary(functionary);
        // Only the text before the first "年" is parsed, so "12年" gives 12.0. Values of 100 or more
        // stop the save with a toast.
        if (!TextUtils.isEmpty(life)) {
            if (life.contains("年")) {
                String[] strings = life.split("年");
                life = strings[0];
            }
            if (!TextUtils.isEmpty(life)) {
                final Double lifeDouble = Double.valueOf(life);
                if (lifeDouble < 100) {
                    saveRequest.setAverageLifeSpan(lifeDouble);
                } else {
                    showToast("设备平均寿命格式不符合!");
                    hideLoading();
                    return;
                }
            }
        }
        saveRequest.setContractStart(contractStart);
        saveRequest.setContractEnd(contractEnd);
        saveRequest.setOperationCondition(operationCondition);
        saveRequest.setPropose(propose);
        saveRequest.setTechnicalParameter(technicalParameter);
        saveRequest.setTraceLatitudes(String.valueOf(latitude));
        saveRequest.setTraceLongitudes(String.valueOf(longitude));
        saveRequest.setPutInTime(startUseTime);
        // The phone number is sent as a long and is left out when the field is empty.
        if (!TextUtils.isEmpty(telNum)) {
            saveRequest.setContact(Long.valueOf(telNum));
        }
        SaveEditDeviceReqBean.MyEquipmentClassifyBean myEquipmentClassifyBean = new SaveEditDeviceReqBean.MyEquipmentClassifyBean();
        myEquipmentClassifyBean.setId(classId);
        saveRequest.setMyEquipmentClassify(myEquipmentClassifyBean);
        SaveEditDeviceReqBean.SysOrgBean sysOrgBean = new SaveEditDeviceReqBean.SysOrgBean();
        sysOrgBean.setId(orgId);
        saveRequest.setSysOrg(sysOrgBean);
        List<SaveEditDeviceReqBean.MyEquipmentImagesBean> myEquipmentImages = new ArrayList<>();
        // The first newImageCount uploaded URLs become photo "add" entries. Each removed server
        // photo then becomes a "delete" entry with its id and old URL.
        for (int i = 0; i < newImageCount; i++) {
            SaveEditDeviceReqBean.MyEquipmentImagesBean imgBean = new SaveEditDeviceReqBean.MyEquipmentImagesBean();
            imgBean.setFileContent(uploadedUrls.get(i));
            imgBean.setFileStatus("add");
            imgBean.setOldFileContent("");
            myEquipmentImages.add(imgBean);
        }
        for (int i = 0; i < removedImages.size(); i++) {
            SaveEditDeviceReqBean.MyEquipmentImagesBean imgBean = new SaveEditDeviceReqBean.MyEquipmentImagesBean();
            imgBean.setId(removedImages.get(i).getUrlId());
            imgBean.setFileContent("");
            imgBean.setFileStatus("delete");
            imgBean.setOldFileContent(removedImages.get(i).getUrl());
            myEquipmentImages.add(imgBean);
        }

        saveRequest.setMyEquipmentImages(myEquipmentImages);

        List<SaveEditDeviceReqBean.MyEquipmentBluePrintBean> myEquipmentBluePrint = new ArrayList<>();
        // The remaining URLs are blueprints. With uploadedUrls [u1, u2] and newImageCount 1, u1 is
        // a photo and u2 a blueprint.
        for (int i = newImageCount; i < uploadedUrls.size(); i++) {
            SaveEditDeviceReqBean.MyEquipmentBluePrintBean bluePrintBean = new SaveEditDeviceReqBean.MyEquipmentBluePrintBean();
            bluePrintBean.setFileContent(uploadedUrls.get(i));
            bluePrintBean.setFileStatus("add");
            bluePrintBean.setOldFileContent("");
            myEquipmentBluePrint.add(bluePrintBean);
        }
        for (int i = 0; i < removedBluePrints.size(); i++) {
            SaveEditDeviceReqBean.MyEquipmentBluePrintBean bluePrintBean = new SaveEditDeviceReqBean.MyEquipmentBluePrintBean();
            bluePrintBean.setId(removedBluePrints.get(i).getUrlId());
            bluePrintBean.setFileContent("");
            bluePrintBean.setFileStatus("delete");
            bluePrintBean.setOldFileContent(removedBluePrints.get(i).getUrl());

            myEquipmentBluePrint.add(bluePrintBean);
        }
        saveRequest.setMyEquipmentBluePrint(myEquipmentBluePrint);
        String param = JsonUtil.toJson(saveRequest);
        requestManager.post(DeviceAddActivity.this, "a/u/equipment/saveMyEquipment", param, new HttpCallback() {
            @Override
            public void onSuccess(String response, Call call, okhttp3.Response res) {
                hideLoading();
                // Only the edit flow returns result code 0 with a "DEVICE_ID" extra, while the add
                // flow just closes.
                if (editDevice != null) {
                    Intent intent = new Intent();
                    intent.putExtra("DEVICE_ID", "DEVICE_ID");
                    setResult(0, intent);
                }
                finish();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                try {
                    // Without any answer (offline, timed out) there is no message to show.
                    showToast(response == null ? "保存失败!" : response.body().string());
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                hideLoading();
            }
        });
    }

    private void markImageRemoved(int position) {//position 从0开始计快
        // Must run before the item is removed, because it reads the entry at position. Local
        // entries are not recorded, since the server never had them.
        String imagePath = imageList.get(position).getCompressPath();
        RemoveUrlBean removeUrlBean = new RemoveUrlBean();
        if (!TextUtils.isEmpty(imagePath)) {
            if (imagePath.startsWith("http")) {
                //网络图片才标记，否则是新添加的本地图片
                removeUrlBean.setUrlId(imageList.get(position).getId());
                removeUrlBean.setUrl(imagePath);
                removedImages.add(removeUrlBean);
            }
        }
    }

    private void markBluePrintRemoved(int position) {//position 从0开始计快
        String imagePath = bluePrintList.get(position).getCompressPath();
        RemoveUrlBean removeUrlBean = new RemoveUrlBean();
        if (!TextUtils.isEmpty(imagePath)) {
            if (imagePath.startsWith("http")) {
                //网络图片才标记，否则是新添加的本地图片
                removeUrlBean.setUrlId(bluePrintList.get(position).getId());
                removeUrlBean.setUrl(imagePath);
                removedBluePrints.add(removeUrlBean);
            }
        }
    }

    private GridImageAdapter.onAddPicClickListener imageClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick(int type, int position) {//点击添加图片跳转
            // Type 0 opens the picker preseeded with the current photos. Type 1 deletes the photo
            // at position: it is recorded first, then removed from the list and from the grid.
            switch (type) {
                case 0:
                    FunctionOptions imageOptions = new FunctionOptions.Builder()
                            .setSelectMedia(imageList)//初始化已经选择的图片
                            .create();
                    PictureConfig.getInstance().init(imageOptions).openPhoto(DeviceAddActivity.this, imageSelectCallback);
                    break;
                case 1:
                    markImageRemoved(position);
                    imageList.remove(position);
                    imageAdapter.notifyItemRemoved(position);
                    break;
            }
        }
    };

    private PictureConfig.OnSelectResultCallback imageSelectCallback = new PictureConfig.OnSelectResultCallback() {
        @Override
        public void onSelectSuccess(LocalMedia localMedia) {
        }

        @Override
        public void onSelectSuccess(List<LocalMedia> source) {
            //返回的是固定的一整个数组，每次点进去都是所有增加的图片
            imageList = source;
            imageAdapter.setList(imageList);
            imageAdapter.notifyDataSetChanged();
            for (int i = 0; i < source.size(); i++) {
                Log.e("TAG", "onSelectSuccess: " + source.get(i).getCompressPath());
            }
        }
    };

    private GridImageAdapter.onAddPicClickListener bluePrintClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick(int type, int position) {//点击添加图片跳转
            // Same flow as the photo listener, applied to the blueprint list and adapter.
            switch (type) {
                case 0:
                    FunctionOptions bluePrintOption = new FunctionOptions.Builder()
                            .setSelectMedia(bluePrintList)//初始化已经选择的图片
                            .create();
                    PictureConfig.getInstance().init(bluePrintOption).openPhoto(DeviceAddActivity.this, bluePrintSelectCallback);
                    break;
                case 1:
                    markBluePrintRemoved(position);
                    bluePrintList.remove(position);
                    bluePrintAdapter.notifyItemRemoved(position);
                    break;
            }
        }
    };
    private PictureConfig.OnSelectResultCallback bluePrintSelectCallback = new PictureConfig.OnSelectResultCallback() {
        @Override
        public void onSelectSuccess(LocalMedia localMedia) {

        }

        @Override
        public void onSelectSuccess(List<LocalMedia> source) {
            //返回的是固定的一整个数组，每次点进去都是所有增加的图片
            bluePrintList = source;
            bluePrintAdapter.setList(bluePrintList);
            bluePrintAdapter.notifyDataSetChanged();
        }
    };

    private BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Runs for each location the helper delivers, and each run repeats the geocode and
            // city lookup.
            if (bdLocation == null) {
                showToast("定位失败！");
            } else {
                longitude = bdLocation.getLongitude();
                latitude = bdLocation.getLatitude();
                String province = bdLocation.getProvince();
                String cityName = bdLocation.getCity();
                // Starts an asynchronous reverse geocode that fills addressCandidates for the
                // address picker.
                reverseGeocode(new LatLng(latitude, longitude));
                // The field gets province plus city only when it is empty, so an address loaded
                // from the device is kept.
                if (TextUtils.isEmpty(getEditTextString(addressEdit))) {
                    addressEdit.setText(String.format("%s%s", province, cityName));
                }
                String address = getEditTextString(addressEdit);
                // Recomputes the prefix from the current text and installs a key listener with the
                // same delete guard as fillForm, replacing the earlier one.
                if (address.contains("市")) {
                    String[] strings = address.split("市");
                    String mainAddress = strings[0];
                    cityPrefixLength = mainAddress.length() + 1;
                }
                addressEdit.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        String addressStr = addressEdit.getText().toString().trim();
                        int addressEditLength = addressStr.length();
                        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (cityPrefixLength == addressEditLength) {
                                return true;
                            }
                        }
                        return false;
                    }
                });
                Map<String, String> areaQuery = new HashMap<>();
                // Looks up the area by city name and stores its id. A save made before this reply
                // arrives sends whatever cityId held at that moment.
                areaQuery.put("name", cityName);
                JSONObject jsonObject = new JSONObject(areaQuery);
                requestManager.post(DeviceAddActivity.this, "a/area/getAreaByName", jsonObject.toString(), new HttpCallback() {
                    @Override
                    public void onSuccess(String response, Call call, okhttp3.Response res) {
                        AreaRespBean cityBean = JsonUtil.fromJson(response, AreaRespBean.class);
                        cityId = cityBean.getData().getId();
                    }
                });
            }
        }
    };

    private void startLocation() {
        locationHelper = new LocationHelper();
        // Only registers the listener. Location updates begin in onResume, which runs after
        // onCreate, so locationHelper is already set there.
        locationHelper.init(this).setContext(context).registerListener(locationListener);
    }

    private void reverseGeocode(LatLng latLng) {
        // A new geocoder is created for each request. Its reverse result replaces
        // addressCandidates wholesale, and a failed lookup leaves the old list in place.
        final GeoCoder geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    showToast("抱歉，未能找到结果！");
                }
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    showToast("抱歉，未能找到结果！");
                } else {
                    //获取反向地址信息
                    List<PoiInfo> poiAdds = result.getPoiList();
                    addressCandidates = new ArrayList<>();
                    for (int i = 0; i < poiAdds.size(); i++) {
                        addressCandidates.add(poiAdds.get(i).address + poiAdds.get(i).name);
                    }
                }
                // One lookup per geocoder; it is released once it has answered.
                geoCoder.destroy();

            }
        });
        // The request is asynchronous, and results arrive in the listener set above.
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
    }

    /**
     * Maps both null and "" to "", so the text views never receive null.
     */
    private String orEmpty(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        } else {
            return str;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Location updates run only while the activity is in the foreground. They resume here and
        // stop in onPause.
        if (locationHelper != null) {
            locationHelper.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (locationHelper != null) {
            locationHelper.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the location helper when the activity is destroyed. The null check covers the
        // case where startLocation never ran.
        if (locationHelper != null) {
            locationHelper.destroy();//释放所有资源
        }
    }
}
