/*
 * Shows production counts per operation code in a horizontal pager with three items per screen and
 * a row of page dots beneath it. On creation it reads the wlan0 MAC, checks the network and
 * fetches the production list. The parsed ProduceBean list reaches updateUi through the handler,
 * and updateUi builds the adapter and one dot per group of three items. The page-change listener
 * then reads dataList and count to light the dot for the visible group.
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
import com.pelvelor.wear.bean.ProduceBean;
import com.pelvelor.wear.http.CallBackUtil;
import com.pelvelor.wear.http.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProduceActivity extends WearableActivity {

    private ViewPager viewPager;
    private LinearLayout llPointGroup;
    /**
     * Set only in updateUi; the page-change listener reads it, so it stays null until a non-empty
     * list arrives.
     */
    private List<ProduceBean> dataList;
    /**
     * Number of dots, one per three items, rounded up; the page listener uses it to pick and
     * update dots.
     */
    private int count ;

    private final int QUERY_JDL_SUCCESS = 0;
    /**
     * Created on the main thread, so updateUi runs on the main looper where it may change views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            if (msg.what == QUERY_JDL_SUCCESS) {
                ArrayList<ProduceBean> list = bundle.getParcelableArrayList("list");
                updateUi(list);
            }
        }
    };

    /**
     * An empty or null list returns early, leaving the pager without an adapter and no dots.
     */
    private void updateUi(ArrayList<ProduceBean> list) {
        if (list == null ||list.isEmpty()) {
            return;
        }
        dataList = list;
        IntroPager pager = new IntroPager(dataList);
        viewPager.setAdapter(pager);
        // Keeps every page built once created; for a single item this asks for 0, which ViewPager
        // raises to its minimum of 1.
        viewPager.setOffscreenPageLimit(dataList.size() - 1);
        // Groups items in threes, rounding up: 7 items give ceil(2.33) = 3 dots and 3 items give 1
        // dot.
        count = (int) Math.ceil(1.0 * dataList.size() / 3);
        for (int i = 0; i < count; i++) {
            View point = new View(this);
            point.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_dot));
            // RadioGroup.LayoutParams extends LinearLayout.LayoutParams, so it fits the dot row:
            // each dot is 20 by 20 pixels with a 20-pixel gap on its left.
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(20, 20);
            params.leftMargin = 20;
            point.setLayoutParams(params);
            llPointGroup.addView(point);
        }
        // The pager starts at position 0, so the first dot lights; at least one dot exists because
        // the list is non-empty.
        llPointGroup.getChildAt(0).setSelected(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_produce);

        // Enables Always-on
        setAmbientEnabled();
        initView();
        initValue();
    }

    private void initView() {
        viewPager = findViewById(R.id.viewpager);
        llPointGroup = findViewById(R.id.point_group);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int curPos) {
                // With three pages visible, curPos + 3 >= size means the last page is on screen,
                // so the last dot lights. With 7 items, positions 0–2 select dot 0 and 3 selects
                // dot 1. Positions 4–6 select dot 2, because items 4–6 fill the screen.
                int selected ;
                if (curPos + 3 >= dataList.size()) {
                    selected = count - 1 ;
                } else {
                    selected = curPos / 3;
                }
                for (int i = 0; i < count; i++) {
                    if (selected == i) {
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
        // The back icon closes this screen and returns to the caller.
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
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

    private void initValue() {
        String mac = MacUtils.getMac();
        if (TextUtils.isEmpty(mac)) {
            showToast("获取Mac地址失败!");
            return;
        }
        if (netWorkCanDo(true)) {
            OkHttpUtils.onGet(HttpVailable.getRequestHttpUrl(HttpVailable.URL_PRODUCE) + mac, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    showToast("连接服务器失败!");
                }

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if ("OK".equals(jsonObject.getString("status"))) {
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            // An empty array stops here with a toast, and updateUi is never
                            // called.
                            if (jsonArray.length() == 0) {
                                showToast("暂无数据!");
                                return;
                            }
                            TypeToken<List<ProduceBean>> typeToken = new TypeToken<List<ProduceBean>>() {
                            };
                            // Gson builds an ArrayList for a List type, as putParcelableArrayList
                            // needs, and ProduceBean has to be Parcelable for the bundle to accept
                            // it.
                            ArrayList<ProduceBean> list = new Gson().fromJson(jsonArray.toString(), typeToken.getType());
                            Bundle bundle = new Bundle();
                            bundle.putParcelableArrayList("list",list);
                            Message message = new Message();
                            message.setData(bundle);
                            message.what = QUERY_JDL_SUCCESS;
                            handler.sendMessage(message);
                        } else {
                            showToast("获取产量信息失败!");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast("获取产量信息失败!");
                    }
                }
            });
        }
    }

    /**
     * Adapter that inflates one item_produce view per list entry; each item takes a third of the
     * pager width, which matches the division by 3 in the dot logic.
     */
    private class IntroPager extends PagerAdapter {
        private List<ProduceBean> mList;

        public IntroPager(List<ProduceBean> list) {
            this.mList = list;
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching, then added by hand so destroyItem can remove exactly
            // this view.
            View view = getLayoutInflater().inflate(R.layout.item_produce, container, false);
            TextView count = view.findViewById(R.id.tv_count);
            TextView workNo = view.findViewById(R.id.tv_work_no);
            ProduceBean content = mList.get(position);
            workNo.setText(content.getOpCode());
            // The count is turned into text first, because passing an int to setText would look it
            // up as a string resource id.
            count.setText("" + content.getCount());
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view returned by instantiateItem, and isViewFromObject matches it
            // by identity.
            container.removeView((View) object);
        }

        /**
         * Each page takes 33% of the width, so three items share one screen.
         */
        @Override
        public float getPageWidth(int position) {
            return 0.33f;
        }

    }

    private void showToast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_LONG).show();
    }

}
