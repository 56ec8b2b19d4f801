/*
 * Shows the worker number and name linked to this watch. On creation it reads the wlan0 MAC,
 * checks the network and issues one GET to the personal-info endpoint. When the reply has status
 * OK, it fills the two text views from the result's workerNo and workerName. Every failure path
 * shows a toast and leaves the views as the layout set them.
 */
package com.pelvelor.wear;

import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvelor.wear.http.CallBackUtil;
import com.pelvelor.wear.http.OkHttpUtils;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoActivity extends WearableActivity {
    private TextView tvName;
    private TextView tvNum;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);

        // Enables Always-on
        setAmbientEnabled();
        initView();
        initValue();
    }

    /**
     * Must run before initValue, because the response callback writes into these two views.
     */
    private void initView() {
        tvName = findViewById(R.id.tv_name);
        tvNum = findViewById(R.id.tv_num);
    }

    /**
     * Checks connection first, then availability, and toasts only for the first failing check.
     */
    private boolean netWorkCanDo(boolean isToast) {
        if (!NetworkUtils.isConnected(this)) {
            if (isToast) {
                showToast(getString(R.string.network_is_not_connected));
            }
            return false;
        }
        if (!NetworkUtils.isAvailable(this)) {
            if (isToast) {
                showToast(getString(R.string.network_is_not_available));
            }
            return false;
        }
        return true;
    }

    /**
     * Runs once from onCreate; the screen is not refreshed unless it is recreated.
     */
    private void initValue() {
        String mac = MacUtils.getMac();
        if (TextUtils.isEmpty(mac)) {
            showToast("获取Mac地址失败!");
            return;
        }
        if (netWorkCanDo(true)) {
            OkHttpUtils.onGet(HttpVailable.getRequestHttpUrl(HttpVailable.URL_PERSONAL_INFO) + mac, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    showToast("连接服务器失败!");
                }

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if ("OK".equals(jsonObject.getString("status"))) {
                            // A missing or non-object result throws JSONException, so it ends in
                            // the catch below with a toast and the views stay unchanged.
                            JSONObject result = jsonObject.getJSONObject("result");
                            if (result == null|| "".equals(result)) {
                                showToast("暂无数据!");
                                return;
                            }
                            // Both keys are read before either view is set, so a reply missing one
                            // of them leaves both views unchanged and ends in the catch.
                            String workerNo = result.getString("workerNo");
                            String workerName = result.getString("workerName");
                            tvNum.setText(workerNo);
                            tvName.setText(workerName);
                        } else {
                            showToast("获取个人信息失败!");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast("获取个人信息失败!");
                    }
                }
            });
        }
    }

    private void showToast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_LONG).show();
    }
}
