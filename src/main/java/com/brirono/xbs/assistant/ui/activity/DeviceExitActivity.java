/*
 * Shows the logged-in account and logs out on the exit button. logout sends the logout request
 * with an empty success callback and, without waiting for it, clears the account, token and stored
 * config. It then opens the login screen and finishes so this screen is not left behind it.
 */
package com.brirono.xbs.assistant.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.brirono.http.callback.HttpCallback;
import com.brirono.xbs.assistant.R;
import com.brirono.xbs.assistant.base.AppConstants;
import com.brirono.xbs.assistant.util.ConfigStore;

import okhttp3.Call;
import okhttp3.Response;

public class DeviceExitActivity extends DeviceBaseActivity implements View.OnClickListener {

    private TextView accountView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        findView(R.id.tb_left).setOnClickListener(this);
        findView(R.id.btn_exit).setOnClickListener(this);
        accountView = findView(R.id.tv_account);
        // Reads the account held in AppConstants when the screen is created; it is null after a
        // logout has cleared it.
        accountView.setText(AppConstants.account);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tb_left:
                finish();
                break;
            case R.id.btn_exit:
                logout();
                break;
        }
    }

    private void logout() {
        String requestUrl = "a/u/user/loginOut";
        // The reply is ignored; the local logout below runs whatever the server returns.
        requestManager.get(this, requestUrl, new HttpCallback() {
            @Override
            public void onSuccess(String t, Call call, Response response) {}
        });
        // Clears the in-memory account and token, then the persisted config, so no part of the
        // old login is kept.
        AppConstants.account = null;
        AppConstants.userToken = null;
        ConfigStore store = new ConfigStore();
        store.clear(context);
        Intent intent = new Intent(this, DeviceLoginActivity.class);
        startActivity(intent);
        finish();
    }
}
