/*
 * Signs the user in with either an account and password or a phone number and SMS code. Each
 * method has its own page in a two-page ViewPager, and the pager is kept in step with a
 * radio-button tab bar. The pager adapter inflates each page and stores that page's input fields
 * in the activity. currentTab, updated whenever a tab is checked, tells login which fields to
 * read. A password login saves account, password and token through ConfigStore and in
 * AppConstants, an SMS login keeps the token only in AppConstants, and both close the activity on
 * success.
 */
package com.brirono.xbs.assistant.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brirono.http.callback.HttpCallback;
import com.brirono.xbs.assistant.R;
import com.brirono.xbs.assistant.base.AppConstants;
import com.brirono.xbs.assistant.bean.LoginRespBean;
import com.brirono.xbs.assistant.util.ConfigStore;
import com.brirono.xbs.assistant.util.JsonUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class DeviceLoginActivity extends DeviceBaseActivity implements View.OnClickListener {

    private String tag = "LoginActivity";

    private ViewPager pager;
    private RadioGroup tabGroup;
    /**
     * Tab buttons in child order; index i matches pager page i, which lets the two listeners map
     * between a page and a tab.
     */
    private RadioButton[] tabButtons;

    /* 账号密码登录 */
    private EditText accountInput, passwordInput;
    /* 手机验证码登录 */
    private EditText phoneInput, codeInput;
    /**
     * Number the last code was requested for, set by sendCodeListener; the SMS login sends this
     * value, not the current text of the phone field.
     */
    private String phone;
    /**
     * Selected tab index, 0 for password and 1 for SMS; only the tab listener changes it.
     */
    private int currentTab = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        initPager();
    }

    private void initViews() {
        findView(R.id.iv_exit_login).setOnClickListener(this);
        findView(R.id.iv_login_icon).setOnClickListener(this);
        findView(R.id.btn_login).setOnClickListener(this);

        tabGroup = findViewById(R.id.rg_login);
        pager = findView(R.id.vp_login);
    }

    private void initPager() {
        // Sized from the tab count here and filled by the loop further down.
        tabButtons = new RadioButton[tabGroup.getChildCount()];
        pager.setAdapter(new LoginPagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping checks the matching tab, which fires the checked-change listener and so
                // also updates currentTab.
                tabButtons[position].setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        for (int i = 0; i < tabGroup.getChildCount(); i++) {
            tabButtons[i] = (RadioButton) tabGroup.getChildAt(i);
        }
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Finds the checked id's index by scanning the buttons; for example, checking the
                // second button shows page 1 and sets currentTab to 1.
                for (int i = 0; i < tabButtons.length; i++) {
                    if (tabButtons[i].getId() == checkedId) {
                        pager.setCurrentItem(i);
                        currentTab = i;
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_exit_login:
                finish();
                break;
            case R.id.iv_login_icon:
                showToast("用户头像");
                break;
            case R.id.btn_login:
                login();
                break;
        }
    }

    /**
     * 登录处理
     */
    private void login() {
        /* 账号密码登录 */
        if (currentTab == 0) {
            final String account = accountInput.getText().toString().trim();
            final String password = passwordInput.getText().toString().trim();
            // Both values were trimmed, so input made only of spaces counts as empty.
            if (TextUtils.isEmpty(account) | TextUtils.isEmpty(password)) {
                showToast("账号或密码不能为空!");
            } else {
                String loginUrl = "a/login/loginOnPass";
                // account and password are final so this callback can store them once the server
                // replies.
                requestManager.post(this, loginUrl, account, password, new HttpCallback() {
                    @Override
                    public void onSuccess(String res, Call call, Response response) {
                        LoginRespBean loginRespBean = JsonUtil.fromJson(res, LoginRespBean.class);
                        String key = loginRespBean.getData().getUserToken();
                        // All three values are saved so DeviceMainActivity can restore the token
                        // in onStart and repeat this login in autoLogin.
                        ConfigStore configStore = new ConfigStore();
                        configStore.putValue(context, "account", account);
                        configStore.putValue(context, "password", password);
                        configStore.putValue(context, "userToken", key);

                        // Also set in memory so other screens see the session without reading
                        // storage.
                        AppConstants.account = account;
                        AppConstants.userToken = key;
                        finish();
                    }

                    @Override
                    public void onFailure(Call call, Response response, Exception exception) {
                        super.onFailure(call, response, exception);
                        // Reading the body can throw IOException, which is caught here so the
                        // failure handler cannot itself fail.
                        try {
                            // Without any answer (offline, timed out) there is no message to show.
                            showToast(response == null ? "登录失败!" : response.body().string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else {
            /* 手机验证码登录 */
            String code = codeInput.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                showToast("请输入验证码！");
            } else if (TextUtils.isEmpty(phone)) {
                // The code goes with the number it was sent to.
                showToast("请先获取验证码！");
            } else {
                String loginUrl = "a/login/loginOnSmsCode";
                // phone holds the number captured when the code was requested, paired here with
                // the code typed now.
                requestManager.post(this, loginUrl, phone, code, new HttpCallback() {
                    @Override
                    public void onSuccess(String res, Call call, Response response) {
                        LoginRespBean loginRespBean = JsonUtil.fromJson(res, LoginRespBean.class);
                        String key = loginRespBean.getData().getUserToken();
                        // Unlike the password login, nothing goes to ConfigStore, so the token
                        // lives only in AppConstants.
                        AppConstants.userToken = key;
                        finish();
                    }
                });
            }
        }
    }

    /**
     * 发送手机验证码处理
     */
    private View.OnClickListener sendCodeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // phone is assigned before the empty check, so an attempt with an empty field also
            // clears the number the SMS login would use.
            phone = phoneInput.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                showToast("请输入手机号！");
            } else {
                String phoneCodeUrl = "a/login/getMsgVerificationCode/" + phone;
                requestManager.get(DeviceLoginActivity.this, phoneCodeUrl, new HttpCallback() {
                    @Override
                    public void onSuccess(String res, Call call, Response response) {
                        showToast("已经发送验证码!");
                    }
                });
            }
        }
    };

    /**
     * Builds the two login pages on demand; instantiating a page also rebinds the activity's input
     * fields to that page's views.
     */
    public class LoginPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Fixed at two pages, matching the two tabs.
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            // Position 0 is the password form; any other position gets the SMS form.
            if (position == 0) {
                /* 账号密码登录 */
                view = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_pwd_login, container, false);
                accountInput = view.findViewById(R.id.et_account);
                passwordInput = view.findViewById(R.id.et_pwd);
            } else {
                /* 手机验证码登录 */
                view = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_msg_login, container, false);
                view.findViewById(R.id.btn_auth_code).setOnClickListener(sendCodeListener);
                phoneInput = view.findViewById(R.id.et_phone);
                codeInput = view.findViewById(R.id.et_code);
            }
            // The page view is added and returned as its own key, so isViewFromObject can compare
            // by identity and destroyItem removes that same view.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
