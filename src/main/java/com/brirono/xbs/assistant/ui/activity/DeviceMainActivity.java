/*
 * Home screen that leads to the device list, the exit screen and a QR scanner. onStart fills the
 * in-memory token and account from ConfigStore when memory holds no token, and onResume shows the
 * exit option only when a token is present. With a token, the device button opens
 * DeviceListActivity directly. Without one, it tries the stored account and password and falls
 * back to DeviceLoginActivity. A scan result returned under request code 0 is looked up on the
 * server, and the reply opens either the add screen or the info screen.
 */
package com.brirono.xbs.assistant.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brirono.http.callback.HttpCallback;
import com.brirono.widget.statusbar.StatusBarUtil;
import com.brirono.xbs.assistant.R;
import com.brirono.xbs.assistant.base.AppConstants;
import com.brirono.xbs.assistant.bean.DeviceQrRespBean;
import com.brirono.xbs.assistant.bean.LoginRespBean;
import com.brirono.xbs.assistant.util.ConfigStore;
import com.brirono.xbs.assistant.util.JsonUtil;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备主界面
 */
public class DeviceMainActivity extends DeviceBaseActivity implements View.OnClickListener {

    private TextView exitLoginView;
    /**
     * Created only in onStart, and only when no token was in memory; autoLogin reads and writes
     * through it.
     */
    private ConfigStore prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
        StatusBarUtil.setStatusBar(this, null);
        exitLoginView = findView(R.id.tv_exit_login);
        exitLoginView.setOnClickListener(this);
        findView(R.id.btn_device).setOnClickListener(this);
        findView(R.id.btn_scan).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 内存中没有令牌时，从本地存储读取令牌和账号
        if (TextUtils.isEmpty(AppConstants.userToken)) {
            prefs = new ConfigStore();
            // These keys match the ones written by the password login in DeviceLoginActivity and
            // by autoLogin.
            AppConstants.userToken = prefs.getValue(context, "userToken");
            AppConstants.account = prefs.getValue(context, "account");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on each resume so the exit option reflects a login or logout made on another
        // screen.
        if (TextUtils.isEmpty(AppConstants.userToken)) {
            exitLoginView.setVisibility(View.GONE);
        } else {
            exitLoginView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_exit_login:
                startActivity(new Intent(this, DeviceExitActivity.class));
                break;
            case R.id.btn_device:
                autoLogin();
                break;
            case R.id.btn_scan:
                Intent intent = new Intent(this, DeviceQRActivity.class);
                // Starts the scanner with extra QR set to 0 and request code 0, which
                // onActivityResult matches.
                intent.putExtra("QR", 0);
                startActivityForResult(intent, 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 is handled; a result without data or extras does nothing.
        switch (requestCode) {
            case 0:
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // result_type 1 carries the decoded text in result_string and 2 reports a
                        // decode failure; any other value is ignored.
                        if (extras.getInt("result_type") == 1) {
                            String result = extras.getString("result_string");
                            queryEquipmentByCode(result);
                        } else if (extras.getInt("result_type") == 2) {
                            showToast("二维码解析失败");
                        }
                    }
                }
                break;
        }
    }

    private void queryEquipmentByCode(String eno) {
        // Without a token the lookup uses the a/qr path, with one the a/u path; the scanned text
        // is appended either way, so AB12 scanned while signed in requests
        // a/u/equipment/getMyEquipmentByCode/AB12.
        String codeUrl;
        if (TextUtils.isEmpty(AppConstants.userToken)) {
            codeUrl = "a/qr/getMyEquipmentByCode/";
        } else {
            codeUrl = "a/u/equipment/getMyEquipmentByCode/";
        }
        codeUrl += eno;
        requestManager.get(this, codeUrl, new HttpCallback() {
            @Override
            public void onSuccess(String res, Call call, Response response) {
                // Only the data member of the reply is parsed; if the reply is not JSON or has no
                // data, dataString stays null.
                String dataString = null;
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    dataString = jsonObject.getString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DeviceQrRespBean eq = JsonUtil.fromJson(dataString, DeviceQrRespBean.class);
                // A null bean is treated as a code that is not a device.
                if (eq != null) {
                    Bundle data = new Bundle();
                    Intent intent;
                    // isAddAble picks the target: the add screen gets the bean under ADD and the
                    // info screen under INFO, both as a Serializable extra.
                    if (eq.isAddAble()) {
                        intent = new Intent(DeviceMainActivity.this, DeviceAddActivity.class);
                        data.putSerializable("ADD", eq);
                    } else {
                        intent = new Intent(DeviceMainActivity.this, DeviceInfoActivity.class);
                        data.putSerializable("INFO", eq);
                    }
                    intent.putExtras(data);
                    startActivity(intent);
                } else {
                    showToast("非设备二维码!");
                }
            }

            @Override
            public void onFailure(Call call, Response response, Exception exception) {
                super.onFailure(call, response, exception);
                // Every failed request is reported as a non-device code, whatever the cause.
                showToast("非设备二维码!");
            }
        });
    }

    /**
     * 自动登陆后跳转设备列表
     */
    private void autoLogin() {
        if (TextUtils.isEmpty(AppConstants.userToken)) {
            // 用户未登陆
            final String account = prefs.getValue(context, "account");
            final String password = prefs.getValue(context, "password");
            if (TextUtils.isEmpty(account) | TextUtils.isEmpty(password)) {
                // 未存储账号密码，跳转登陆界面
                startActivity(new Intent(this, DeviceLoginActivity.class));
            } else {
                // 检查账号密码可用性
                String loginUrl = "a/login/loginOnPass";
                // Repeats the password login with the stored credentials to obtain a new token.
                requestManager.post(this, loginUrl, account, password, new HttpCallback() {
                    @Override
                    public void onSuccess(String res, Call call, Response response) {
                        LoginRespBean loginRespBean = JsonUtil.fromJson(res, LoginRespBean.class);
                        String key = loginRespBean.getData().getUserToken();
                        // Only the token is written back to storage, because the account and
                        // password are already stored.
                        AppConstants.account = account;
                        AppConstants.userToken = key;
                        // 账号密码可用，自动登陆
                        prefs.putValue(context, "userToken", key);
                        // 跳转到二维设备列表页面
                        startActivity(new Intent(DeviceMainActivity.this, DeviceListActivity.class));
                    }

                    @Override
                    public void onFailure(Call call, Response response, Exception exception) {
                        super.onFailure(call, response, exception);
                        // 账号密码不可用，跳转登陆界面
                        startActivity(new Intent(DeviceMainActivity.this, DeviceLoginActivity.class));
                    }
                });
            }
        } else {
            // 用户已经登陆，跳转到二维设备列表页面
            startActivity(new Intent(this, DeviceListActivity.class));
        }
    }
}
