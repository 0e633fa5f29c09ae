/*
 * Shows the state and card details of one card evaluation identified by an order number passed in
 * the Intent. onCreate shows the passed time at once, then either shows a no-result text when the
 * order number is null or calls requestData. requestData sends the order number to
 * checkTestResultOrder and, on code 1, maps status to a finished or processing label. It also
 * fills the card fields from a QueryBean built from the reply data.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.QueryBean;
import com.dorvonix.datacubeper.bean.QueryCardBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.OtherUtil;
import com.dorvonix.datacubeper.utils.TimeUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 测评结果：按测评单号查询状态（checkTestResultOrder）并显示卡片信息；单号为 null 时显示暂无结果
 */
public class TestResultActivity extends AppCompatActivity {

    /**
     * time is shown as given, and callers pass add_time multiplied by 1000.
     */
    public static void actionStart(Activity from, String orderNo, long time) {
        Intent intent = new Intent(from, TestResultActivity.class);
        intent.putExtra("order_no", orderNo);
        intent.putExtra("time", time);
        from.startActivity(intent);
    }

    /**
     * The only view kept in a field, because both onCreate and the request callback write to it.
     */
    private TextView stateText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_result);
        setTitle("测评结果");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        stateText = (TextView) findViewById(R.id.show_state);
        ((TextView) findViewById(R.id.show_time)).setText(TimeUtil.format("yyyy-MM-dd HH:mm", getIntent().getLongExtra("time", 0)));

        String orderNo = getIntent().getStringExtra("order_no");
        // A null order number skips the request entirely and leaves the card fields unfilled.
        if (orderNo == null) {
            stateText.setText("暂无测评结果");
        } else {
            requestData(orderNo);
        }
    }

    private void requestData(String orderNo) {
        Map<String, String> param = new HashMap<>();
        param.put("order_no", orderNo);
        RequestHelper requestHelper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        requestHelper.getRequestApi()
                .checkTestResultOrder(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a network failure only a toast is shown; stateText keeps whatever
                        // text the layout gave it.
                        Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        if (topBean.getCode() != 1) {
                            // A non-1 code is shown in the state line itself rather than as a
                            // toast, and the card fields stay unfilled.
                            stateText.setText(topBean.getMessage());
                            return;
                        }
                        JSONObject data = topBean.getResponse().optJSONObject("respData");
                        // Only status "1" counts as finished; any other value, including a missing
                        // status, which optString returns as an empty string, shows the processing
                        // text.
                        stateText.setText("1".equals(data.optString("status")) ? "测评完成" : "测评处理中");
                        // The same respData object is converted into a QueryBean through trans,
                        // and its card object supplies every field below.
                        QueryCardBean card = ((QueryBean) new QueryBean().trans(data)).getApr_send_datas();
                        ((TextView) findViewById(R.id.show_bank)).setText(card.getBank_name());
                        ((TextView) findViewById(R.id.show_num)).setText(OtherUtil.transBankCardNum(card.getBankcard_num()));
                        ((TextView) findViewById(R.id.show_name)).setText("持卡人：" + card.getCardholder());
                        ((TextView) findViewById(R.id.show_type)).setText("卡组织：" + card.getCard_brand());
                        ((TextView) findViewById(R.id.show_mess)).setText("卡片名称：" + card.getCard_name());
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the screen; the superclass result is still returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
