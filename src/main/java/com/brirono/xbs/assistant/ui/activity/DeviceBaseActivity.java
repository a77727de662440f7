/*
 * Shared base for the device screens: onCreate stores the activity as context and builds the
 * AuthenticatedApi that subclasses send requests through, so a subclass must call super.onCreate
 * before using either. It also offers view lookup, toast and trimmed-text helpers, and one loading
 * dialog that onDestroy closes before cancelling HTTP work tagged with this activity.
 */
package com.brirono.xbs.assistant.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brirono.http.client.HttpManager;
import com.brirono.xbs.assistant.util.AuthenticatedApi;
import com.yalantis.ucrop.dialog.SweetAlertDialog;

public class DeviceBaseActivity extends AppCompatActivity {
    public Context context;
    private String tag = "BaseActivity";
    private SweetAlertDialog progressDialog;
    public AuthenticatedApi requestManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        requestManager = new AuthenticatedApi();
    }

    /**
     * Unchecked cast whose type comes from the assignment target, so asking for the wrong view
     * type fails with a ClassCastException where the result is assigned.
     */
    protected <V extends View> V findView(@IdRes int id) {
        return (V) findViewById(id);
    }

    public void showToast(@Nullable String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public String getEditTextString(EditText editText) {
        return editText.getText().toString().trim();
    }

    public String getTextViewString(TextView textView) {
        return textView.getText().toString().trim();
    }

    public String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    /**
     * 显示一般的请求等待进度条
     */
    public void showLoading(String txt) {
        // Skipped once the activity is finishing. Each call builds a new dialog and overwrites the
        // field, so hideLoading reaches only the latest one.
        if (!isFinishing()) {
            progressDialog = new SweetAlertDialog(this);
            progressDialog.setTitleText(txt);
            progressDialog.show();
        }
    }

    /**
     * 隐藏等待请求进度条
     */
    public void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideLoading();
        HttpManager.getInstance().cancelTag(this);
    }
}
