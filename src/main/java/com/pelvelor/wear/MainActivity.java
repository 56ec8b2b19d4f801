/*
 * Home screen of the watch app: three tappable rows open the personal-info, production and warning
 * screens, and while in the foreground it polls the warning endpoint for this device's MAC.
 * onResume posts LOAD_NOTICE to the handler, which fetches and then reschedules itself every 5000
 * ms. A successful reply is parsed into WarnBean objects and posted back as LOAD_NOTICE_SUCCESS,
 * where a non-empty list vibrates the watch and posts a notification. onPause and onDestroy clear
 * the handler queue, which ends the polling loop.
 */
package com.pelvelor.wear;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.wearable.activity.WearableActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvelor.wear.bean.WarnBean;
import com.pelvelor.wear.http.CallBackUtil;
import com.pelvelor.wear.http.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends WearableActivity implements View.OnClickListener {

    /**
     * Fetched once in initView; every use checks for null in case the system returns no vibrator.
     */
    private Vibrator vibrator;//震动
    /**
     * True between onResume and onPause; read on the main looper when a poll result arrives.
     */
    private boolean resumed;//在前台时才震动和通知

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Enables Always-on
        setAmbientEnabled();
        initView();
    }

    /**
     * Checks connection first, then availability, and toasts only for the first check that fails.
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
     * Starts the polling loop; onPause removes all queued messages, so each resume starts exactly
     * one new loop.
     */
    private void loadMessage() {
        handler.sendEmptyMessage(LOAD_NOTICE);
    }
    private final int LOAD_NOTICE = 0;
    private final int LOAD_NOTICE_SUCCESS = 1;
    /**
     * Created on the main thread, so handleMessage runs on the main looper, where the views,
     * toasts and the resumed flag are touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case LOAD_NOTICE:
                    loadMessages();
                    // Rescheduled whatever loadMessages did, so when the MAC or network is missing
                    // the same error toast repeats every 5 seconds.
                    handler.sendEmptyMessageDelayed(LOAD_NOTICE,5000);
                    break;
                case LOAD_NOTICE_SUCCESS:
                    ArrayList<WarnBean> data = bundle.getParcelableArrayList("list");
                    if (resumed) {
                        updateNotice(data);
                    }
                    break;
            }
        }
    };
    /**
     * Builds the URL as base + URL_WARN + MAC and issues one GET; the reply is handed to the
     * handler rather than acted on here.
     */
    private void loadMessages() {
        String mac = MacUtils.getMac();
        if (TextUtils.isEmpty(mac)) {
            showToast("获取Mac地址失败!");
            return;
        }
        if (netWorkCanDo(true)) {
            OkHttpUtils.onGet(HttpVailable.getRequestHttpUrl(HttpVailable.URL_WARN) + mac, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    showToast("连接服务器失败!");
                }

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Any status other than "OK" is reported as a failure, and so is a reply
                        // that throws JSONException, such as a missing status or result key.
                        if ("OK".equals(jsonObject.getString("status"))) {
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            // An empty array stops here, so updateNotice is never called and a
                            // running vibration is not cancelled.
                            if (jsonArray.length() == 0) {
                                showToast("暂无数据!");
                                return;
                            }
                            TypeToken<List<WarnBean>> typeToken = new TypeToken<List<WarnBean>>() {
                            };
                            // Gson builds an ArrayList for a List type, which fits this variable
                            // and putParcelableArrayList; WarnBean has to be Parcelable for the
                            // bundle to accept it.
                            ArrayList<WarnBean> list = new Gson().fromJson(jsonArray.toString(), typeToken.getType());
                            Bundle bundle = new Bundle();
                            bundle.putParcelableArrayList("list",list);
                            Message message = new Message();
                            message.setData(bundle);
                            message.what = LOAD_NOTICE_SUCCESS;
                            // Routing through the handler lets the resumed check and updateNotice
                            // run on the main looper.
                            handler.sendMessage(message);
                        } else {
                            showToast("获取报警信息失败!");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast("获取报警信息失败!");
                    }
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the pending poll and any undelivered result, and a result still in flight is
        // dropped by the resumed check, so nothing vibrates or notifies while paused.
        resumed = false;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (vibrator != null) {
            vibrator.cancel();//停止震动
        }
        // Cancels any vibration and clears the queue so no poll or result is handled after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        loadMessage();
    }


    private void showToast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_LONG).show();
    }

    /**
     * Each non-empty poll vibrates for 5000 ms and reposts the notification; with polls about 5 s
     * apart, vibration runs almost without pause while the server keeps returning warnings.
     */
    private void updateNotice(ArrayList<WarnBean> list) {
        if (list == null || list.isEmpty()) {
            if (vibrator != null) {
                vibrator.cancel();//停止震动
            }
            return;
        }
        if (vibrator != null) {
            vibrator.vibrate(5000);//震动
        }
        sendWearNotify();
    }

    /**
     * Uses notification id 1 every time, so a new warning replaces the previous notification
     * instead of stacking; tapping it opens WarnActivity and removes it through auto-cancel, and
     * DEFAULT_ALL adds the system sound, vibration and lights.
     */
    private void sendWearNotify() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle("有报警来了");
        builder.setContentText("亲，有新报警消息来了");
        builder.setSmallIcon(R.mipmap.ic_launcher);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this
                , WarnActivity.class), 0);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        builder.extend(extendWear(builder));
        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1, notification);
    }

    /**
     * Returns an extender with no wearable options set.
     */
    private NotificationCompat.WearableExtender extendWear(NotificationCompat.Builder builder) {
        return new NotificationCompat.WearableExtender();
    }

    private void initView() {
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        findViewById(R.id.ll_user).setOnClickListener(this);
        findViewById(R.id.ll_produce).setOnClickListener(this);
        findViewById(R.id.ll_warn).setOnClickListener(this);
    }

    /**
     * Each row opens its own screen on top of this one, so pressing back returns here and onResume
     * restarts polling.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_user:
                startActivity(new Intent(this, PersonalInfoActivity.class));
                break;
            case R.id.ll_produce:
                startActivity(new Intent(this, ProduceActivity.class));
                break;
            case R.id.ll_warn:
                startActivity(new Intent(this, WarnActivity.class));
                break;
        }
    }
}
