/*
 * Builds a POS repayment plan for one card and submits it. The user enters a total amount and
 * count, opens PickTimeActivity for dates, which come back as an EventBus event that onAcceptEvent
 * turns into sendTime, and can pick a merchant type. generate sends these to getAdjust, and
 * showPlanning flattens the returned plan into designBeans for the preview list. submit sends the
 * kept planningData back with a request_no fixed for the life of the screen, then posts a
 * PosAdjustEvent and closes on success. Calls must come in order: generate needs sendTime, and
 * submit needs a prior successful generate.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.CardBean;
import com.dorvonix.datacubeper.bean.DesignBean;
import com.dorvonix.datacubeper.bean.EventBusBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.common.event.PosAdjustEvent;
import com.dorvonix.datacubeper.request.HttpParameterBuilder;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.StateUtil;
import com.dorvonix.datacubeper.utils.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * POS规划：金额、笔数、还款日和商户类型 → 生成规划预览 → 确认提交
 */
public class DesignPosActivity extends AppCompatActivity {

    /**
     * Read from the "bean" extra in onCreate. Its id goes into both generate and submit, and it is
     * passed into every DesignBean row.
     */
    private CardBean cardBean;
    private EditText moneyEdit;
    private EditText countEdit;
    private TextView dateText;
    private Spinner merchantSpinner;

    /**
     * Dates last reported through onAcceptEvent, as millisecond timestamps; this same list is
     * handed to PickTimeActivity each time it is opened.
     */
    private List<Long> selectTime = new ArrayList<>();
    /**
     * The chosen dates as yyyy-MM-dd joined by commas, sent as "repay_dates". It stays null until
     * a non-empty selection arrives, and while null, generate refuses to run.
     */
    private String sendTime;
    //生成的规划（respData），提交时原样带回
    private JSONObject planningData;
    /**
     * Flattened rows of the current plan, used directly as the adapter's data; showPlanning clears
     * and refills it.
     */
    private List<DesignBean> designBeans = new ArrayList<>();
    private BaseQuickAdapter<DesignBean, BaseViewHolder> adapter;
    /**
     * Built once in onCreate and reused by every submit from this screen instance.
     */
    private String request_no;

    public static void actionStart(Context from, CardBean cardBean) {
        Intent intent = new Intent(from, DesignPosActivity.class);
        intent.putExtra("bean", cardBean);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_design_pos);
        // Registered here and unregistered in onDestroy, so only a live instance receives the date
        // event.
        EventBus.getDefault().register(this);
        setTitle("POS规划");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        cardBean = (CardBean) getIntent().getSerializableExtra("bean");
        String num = cardBean.getBankcard_num();
        ((TextView) findViewById(R.id.text_view_card)).setText(cardBean.getBankcard_name() + " ["
                + num.substring(Math.max(0, num.length() - 4)) + "]");
        moneyEdit = (EditText) findViewById(R.id.edit_text_money);
        countEdit = (EditText) findViewById(R.id.edit_text_count);
        dateText = (TextView) findViewById(R.id.text_view_dates);
        merchantSpinner = (Spinner) findViewById(R.id.spinner_merchant);
        // The first spinner entry is the placeholder for "no merchant type"; generate sends an
        // empty mcc_type while position 0 is selected.
        loadMerchantTypes(merchantSpinner, "不限");

        // 同一页面的多次提交用同一个请求号，服务器据此拒绝重复提交
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            stringBuilder.append(new Random().nextInt(10));
        }
        // The current millisecond time followed by seven random digits, e.g. 1700000000000 and
        // 4820193 give "17000000000004820193".
        request_no = System.currentTimeMillis() + stringBuilder.toString();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BaseQuickAdapter<DesignBean, BaseViewHolder>(R.layout.design_pos_recycler_item, designBeans) {
            @Override
            protected void convert(BaseViewHolder helper, DesignBean item) {
                // Rows whose done_type is "xiaofei" show the merchant name, if present, and the
                // icon_pay_no image; every other done_type hides the store view and uses
                // icon_back_no.
                boolean pay = "xiaofei".equals(item.getDone_type());
                helper.setText(R.id.show_type, "POS")
                        .setText(R.id.show_mess, item.getDone_msg() + " - " + item.getBankcard_name() + item.getBcard_num())
                        .setText(R.id.show_time, TimeUtil.format("yyyy-MM-dd HH:mm", item.getAdd_time()))
                        .setText(R.id.show_money, item.getAmount())
                        .setText(R.id.show_store, pay && item.getBusiness() != null ? item.getBusiness().getName() : "")
                        .setImageResource(R.id.show_img, pay ? R.drawable.icon_pay_no : R.drawable.icon_back_no);
                ((GradientDrawable) helper.getView(R.id.show_type).getBackground()).setColor(Color.parseColor("#f5a623"));
                // Visibility is set on every bind because recycled holders keep whatever state the
                // row they last showed gave them.
                helper.getView(R.id.show_store).setVisibility(pay ? View.VISIBLE : View.GONE);
                // Hidden on every bind; no row in this list shows them.
                helper.getView(R.id.text_view_tag).setVisibility(View.GONE);
                helper.getView(R.id.show_state).setVisibility(View.GONE);
            }
        };
        recyclerView.setAdapter(adapter);

        dateText.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The current selectTime list is passed along, and the new choice comes back
                // through onAcceptEvent rather than an activity result.
                PickTimeActivity.actionStart(DesignPosActivity.this, selectTime);
            }
        });
        findViewById(R.id.text_view_generate).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                StateUtil.endAllEdit(DesignPosActivity.this);
                generate();
            }
        });
        findViewById(R.id.text_view_submit).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                submit();
            }
        });
    }

    /**
     * 商户类型（get_merchant_rule）放进下拉框，第一项为 first，表示不指定
     */
    static void loadMerchantTypes(final Spinner spinner, String first) {
        // names is both the ArrayAdapter's data and the list the callback fills, so adding to it
        // and notifying updates the spinner in place. It starts with first, which therefore always
        // sits at position 0.
        final List<String> names = new ArrayList<>();
        names.add(first);
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(spinner.getContext(),
                android.R.layout.simple_spinner_dropdown_item, names);
        spinner.setAdapter(arrayAdapter);
        Map<String, String> param = new HashMap<>();
        // Sends the fixed "v1.1" as version, whereas generate and submit send
        // BaseApplication.getVersion().
        param.put("version", "v1.1");
        new RequestHelper(true, true, true, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single))
                .getRequestApi().loadMerchantTypeList(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    // Errors are ignored, so the spinner keeps only the first entry.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        JSONArray data = topBean.getResponse().optJSONArray("respData");
                        // A non-1 code or a missing array adds nothing and leaves only first;
                        // notifyDataSetChanged runs in every case.
                        for (int i = 0; topBean.getCode() == 1 && data != null && i < data.length(); i++) {
                            names.add(data.optJSONObject(i).optString("merchant_type_name"));
                        }
                        arrayAdapter.notifyDataSetChanged();
                    }
                });
    }

    private void generate() {
        // Amount, count and dates must all be present. The amount and count are sent exactly as
        // typed, with no numeric check in this class.
        if (TextUtils.isEmpty(moneyEdit.getText()) || TextUtils.isEmpty(countEdit.getText()) || TextUtils.isEmpty(sendTime)) {
            Toast.makeText(BaseApplication.getContext(), "有信息没有填写", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!StateUtil.isNetworkAvailable()) {
            Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("bankcard_id", cardBean.getId());
        map.put("repay_dates", sendTime);
        map.put("repay_total_money", moneyEdit.getText().toString());
        map.put("repay_total_count", countEdit.getText().toString());
        // Position 0 is the placeholder and sends an empty string; any other position sends the
        // merchant type's name text itself.
        map.put("mcc_type", merchantSpinner.getSelectedItemPosition() > 0 ? (String) merchantSpinner.getSelectedItem() : "");
        map.put("version", BaseApplication.getVersion());
        RemindUtil.remindHUD(this);
        // Unlike the other calls, this one gets the raw String body and parses it by hand, reading
        // "respCode", "respDesc" and "respData" instead of going through TopBean.
        new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single))
                .getRequestApi().getAdjust(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        RemindUtil.dismiss();
                        Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(String body) {
                        RemindUtil.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            // "respDesc" is shown whether or not planning succeeded.
                            Toast.makeText(BaseApplication.getContext(), jsonObject.optString("respDesc"), Toast.LENGTH_SHORT).show();
                            // Only "0000" replaces the preview. Any other code leaves the earlier
                            // rows and planningData in place, so a plan from a previous success
                            // can still be submitted.
                            if (jsonObject.optString("respCode").equals("0000")) {
                                showPlanning(jsonObject.optJSONObject("respData"));
                            }
                        } catch (JSONException e) {
                            // A body that is not valid JSON gets the same toast as a network
                            // error.
                            Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * planning_list → details：每笔先列消费，再列还款
     */
    private void showPlanning(JSONObject respData) {
        // Stored before the rows are rebuilt; submit later sends this exact object as
        // "planning_datas".
        planningData = respData;
        designBeans.clear();
        JSONArray planningList = respData.optJSONArray("planning_list");
        // Rows are added in plan order. For example, 2 planning entries, each with 3 details
        // holding 2 consumption items, give 2 × 3 × (2 + 1) = 18 rows, with each repayment row
        // after its own consumptions.
        for (int i = 0; i < planningList.length(); i++) {
            JSONArray details = planningList.optJSONObject(i).optJSONArray("details");
            for (int j = 0; j < details.length(); j++) {
                JSONObject detail = details.optJSONObject(j);
                JSONArray consumption = detail.optJSONArray("consumption");
                // A detail with no "consumption" array adds only its repayment row.
                for (int k = 0; consumption != null && k < consumption.length(); k++) {
                    designBeans.add(new DesignBean(consumption.optJSONObject(k), cardBean));
                }
                designBeans.add(new DesignBean(detail.optJSONObject("repayment"), cardBean));
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void submit() {
        // planningData is set only by a successful generate, so submit is refused until then.
        if (planningData == null) {
            Toast.makeText(BaseApplication.getContext(), "请先进行规划", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!StateUtil.isNetworkAvailable()) {
            Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
            return;
        }
        RemindUtil.remindHUD(this);
        // request_no is the same for every attempt on this screen, so a resubmit after a timeout
        // carries the same number as the first try.
        new RequestHelper(false, false, false, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single))
                .getRequestApi().submitAdjust(HttpParameterBuilder.newBuilder()
                        .addParameter("user_id", BaseApplication.getUser_id())
                        .addParameter("key", BaseApplication.getKey())
                        .addParameter("bankcard_id", cardBean.getId())
                        .addParameter("planning_datas", planningData.toString())
                        .addParameter("request_no", request_no)
                        .addParameter("version", BaseApplication.getVersion())
                        .bulider())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        RemindUtil.dismiss();
                        Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        RemindUtil.dismiss();
                        // The server message is shown either way. Only code 1 posts
                        // PosAdjustEvent("update") and closes the screen; on any other code the
                        // screen stays open so the user can submit again.
                        Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                        if (topBean.getCode() == 1) {
                            EventBus.getDefault().post(new PosAdjustEvent("update"));
                            finish();
                        }
                    }
                });
    }

    /**
     * Delivered on the main thread, so the views and fields below can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAcceptEvent(EventBusBean<List<Long>> event) {
        // Every EventBusBean posted reaches this method; only one whose cla equals this class's
        // name and whose type is 0 is applied, and the rest are ignored.
        if (DesignPosActivity.class.getName().equals(event.getCla()) && event.getType() == 0) {
            selectTime.clear();
            selectTime.addAll(event.getObject());
            StringBuilder builder = new StringBuilder();
            StringBuilder showBuilder = new StringBuilder();
            for (Long time : selectTime) {
                // Each pattern starts with a comma so every date carries its own separator, and
                // substring(1) drops the leading one. For example, days 05 and 20 build ",05,20"
                // and show "05,20".
                builder.append(TimeUtil.format(",yyyy-MM-dd", time));
                showBuilder.append(TimeUtil.format(",dd", time));
            }
            // An empty selection sets sendTime to null, which generate treats as missing, and
            // clears the shown text.
            sendTime = builder.length() > 0 ? builder.substring(1) : null;
            dateText.setText(showBuilder.length() > 0 ? showBuilder.substring(1) : "");
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the register in onCreate; without it EventBus would keep a reference to the
        // destroyed activity and keep calling onAcceptEvent.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the screen, and the superclass still gets the item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
