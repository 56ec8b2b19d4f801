/*
 * Shows a list of alarm entries fetched for the MAC returned by MacUtils. onCreate sets up the
 * views. initValue then checks the MAC and the network, sends a GET, turns the JSON result into
 * WarnBean objects and passes them through a Handler message to updateUi. updateUi stores the list
 * in dataList, fills the ViewPager and adds one indicator dot per three items into llPointGroup.
 * The page listener reads dataList and count to pick a dot, so it depends on updateUi having run.
 */
package com.pelvelor.wear;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.wearable.activity.WearableActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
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

public class WarnActivity extends WearableActivity {
    private TextView tvWarn;
    private ViewPager viewPager;
    private LinearLayout llPointGroup;
    /**
     * Number of indicator dots, set in updateUi; onPageSelected loops over exactly this many
     * children of llPointGroup.
     */
    private int count;
    /**
     * Alarm list shown in the pager; it stays null until updateUi receives a non-empty list.
     */
    private List<WarnBean> dataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warn);
        setAmbientEnabled();
        initView();
        initValue();
    }

    private void initView() {
        tvWarn=findViewById(R.id.tv_warn);
        viewPager = findViewById(R.id.viewpager);
        llPointGroup = findViewById(R.id.point_group);
        //添加一个页面转换监听
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                int index;
                //每三页对应一个指示点，最后一屏对应最后一个点
                if(position+3 >=dataList.size()) {
                    index=count-1;
                }else {
                    index=position / 3;
                }
                //切换对应下标的选中状态
                for (int i = 0; i < count; i++) {
                    if (index == i) {
                        llPointGroup.getChildAt(i).setSelected(true);
                    } else {
                        llPointGroup.getChildAt(i).setSelected(false);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Returns true only when both checks pass. The connected check runs first, so a disconnected
     * device gets the not-connected message and not the not-available one. The toast flag decides
     * whether a failure is shown to the user.
     */
    private boolean netWorkCanDo(boolean toast) {
        if (!NetworkUtils.isConnected(this)) {
            if (toast) {
                showToast(getString(R.string.network_is_not_connected));
            }
            return false;
        }
        if (!NetworkUtils.isAvailable(this)) {
            if (toast) {
                showToast(getString(R.string.network_is_not_available));
            }
            return false;
        }
        return true;
    }

    private void initValue() {
        // The MAC is appended straight onto the warn URL, so an empty one stops the load before
        // any request is made.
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
                        String status = jsonObject.getString("status");
                        // Only status OK with a non-empty result array reaches the UI; any other
                        // status, or a body missing these keys, ends in a toast.
                        if ("OK".equals(status)) {
                            JSONArray result = jsonObject.getJSONArray("result");
                            if (result.length() == 0) {
                                showToast("暂无数据!");
                                return;
                            }
                            //定义一个list对象
                            TypeToken<List<WarnBean>> typeToken = new TypeToken<List<WarnBean>>() {};
                            // Gson maps each array element onto WarnBean by field name; the
                            // anonymous TypeToken keeps the generic element type so Gson builds
                            // WarnBean objects.
                            ArrayList<WarnBean> infoList = new Gson().fromJson(result.toString(), typeToken.getType());
                            Bundle bundle=new Bundle();
                            // The list travels in a Bundle as a parcelable list, which is why
                            // WarnBean implements Parcelable.
                            bundle.putParcelableArrayList("list",infoList);
                            Message message=new Message();
                            message.setData(bundle);
                            message.what = QUERY_JDL_SUCCESS;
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

    private final int QUERY_JDL_SUCCESS=0;

    /**
     * Created as a field, so it is bound to the looper of the thread that builds the activity and
     * runs updateUi there, whichever thread sent the message.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data=msg.getData();
            if(msg.what== QUERY_JDL_SUCCESS) {
                ArrayList<WarnBean> warnBeans=data.getParcelableArrayList("list");
                updateUi(warnBeans);
            }
        }
    };

    private void updateUi(ArrayList<WarnBean> warnBeans) {
        if (warnBeans == null || warnBeans.isEmpty()) {
            return;
        }
        dataList=warnBeans;
        tvWarn.setText("报警信息(" + dataList.size() + ")");
        final IntroPager pager=new IntroPager(dataList);
        viewPager.setAdapter(pager);
        // A limit of size minus one on each side keeps every page alive once built, so pages are
        // not inflated again while scrolling.
        viewPager.setOffscreenPageLimit(dataList.size()-1);
        //添加页签
        count = (int) Math.ceil(dataList.size() / 3.0);
        for (int i = 0; i< count; i++) {
            View view = new View(this);
            view.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_dot));
            //设置宽高
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(20, 20);
            params.leftMargin = 20;
            view.setLayoutParams(params);
            //添加到布局
            llPointGroup.addView(view);
        }
        llPointGroup.getChildAt(0).setSelected(true);
    }

    /**
     * Builds one page per WarnBean; each page is a third of the pager width, so three alarms are
     * visible at a time.
     */
    private class IntroPager extends PagerAdapter {
        private List<WarnBean> mList;

        public IntroPager(List<WarnBean> list) {
            this.mList=list;
        }

        @Override
        public int getCount() {
            return mList==null?0:mList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public float getPageWidth(int position) {
            return 0.33f;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = getLayoutInflater().inflate(R.layout.item_warn, container, false);
            TextView tvCount=view.findViewById(R.id.tv_count);
            TextView tvWorkNo=view.findViewById(R.id.tv_work_no);
            TextView tvTime=view.findViewById(R.id.tv_time);
            WarnBean warnBean=mList.get(position);
            // Keeps only the text from index 11 on, so warnTime must be non-null and at least 11
            // characters long.
            String warnTime=warnBean.getWarnTime().substring(11);
            tvWorkNo.setText(warnBean.getWarnEq());
            tvCount.setText(warnBean.getWarnInfo());
            tvTime.setText(warnTime);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
}
