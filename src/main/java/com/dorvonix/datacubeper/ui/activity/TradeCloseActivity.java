/*
 * Lists the cards whose planned trades were closed and lets the user replan each one. actionStart
 * passes a closed-card count, which is shown at once from the intent. onResume then fetches the
 * real list, so the header and the rows are rebuilt every time the screen comes back to the
 * foreground, including after returning from the replan screen. Each server record fills two
 * parallel lists, one for the card and one for its remaining amount, and the adapter reads both by
 * the same row index. Tapping replan hands that row's amount to DataUtil and opens
 * DesignSureActivity for that card.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.incrementadapter.IncrementAdapter;
import com.ct.incrementadapter.IncrementHolder;
import com.ct.incrementadapter.IndexPath;
import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.CardBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.RemindUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 交易关闭的卡片：列出计划中交易被关闭的卡片，可按剩余待还金额重新规划
 */
public class TradeCloseActivity extends AppCompatActivity {

    /**
     * failNum is only the first header count; it is replaced by the size of the fetched list once
     * a request succeeds.
     */
    public static void actionStart(Context context, int failNum) {
        Intent intent = new Intent(context, TradeCloseActivity.class);
        intent.putExtra("fail_num", failNum);
        context.startActivity(intent);
    }

    /**
     * Rows of the adapter, kept in step with moneyList so that index i in both lists belongs to
     * the same card.
     */
    private final List<CardBean> cardList = new ArrayList<>();
    //每张卡剩余待还金额
    private final List<String> moneyList = new ArrayList<>();
    private IncrementAdapter incrementAdapter;
    private TextView messText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_close);
        setTitle("交易关闭");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        messText = (TextView) findViewById(R.id.show_mess);
        // A missing extra falls back to 0, which shows the "no closed cards" text until data
        // arrives.
        showCount(getIntent().getIntExtra("fail_num", 0));

        incrementAdapter = new IncrementAdapter(new IncrementAdapter.IncrementItem() {
            @Override
            public Integer numberOfItemInSection(Integer section) {
                return cardList.size();
            }

            @Override
            public Integer itemLayoutForIndexPath(IndexPath indexPath) {
                return R.layout.trade_close_item;
            }

            @Override
            public void willDisplayItem(IndexPath indexPath, IncrementHolder holder) {
                // Both lists are read with the same row index, which relies on onNext always
                // adding to them together.
                final CardBean cardBean = cardList.get(indexPath.getRow());
                final String money = moneyList.get(indexPath.getRow());
                String num = cardBean.getBankcard_num();
                // Banks that are absent from DataUtil's icon map get the generic bank_other
                // drawable.
                int icon = R.drawable.bank_other;
                if (DataUtil.getBankIconMap().containsKey(cardBean.getBankcard_name())) {
                    icon = DataUtil.getBankIconMap().get(cardBean.getBankcard_name());
                }
                holder.setImageResource(R.id.show_img, icon)
                        .setText(R.id.show_bank, cardBean.getBankcard_name())
                        .setText(R.id.show_num, " [" + (num.length() > 4 ? num.substring(num.length() - 4) : num) + "]")
                        .setText(R.id.show_money, "待还金额：" + money);
                // The listener is replaced each time the row is bound, so a recycled holder always
                // acts on the card it now shows.
                holder.getView(R.id.show_replan).setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        //重新规划，金额带到规划页
                        DataUtil.setMess(money);
                        DesignSureActivity.actionStart(TradeCloseActivity.this, cardBean, true);
                    }
                });
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.show_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(incrementAdapter);
    }

    private void showCount(int count) {
        // With 0 this shows the no-cards text; with 3 it shows "有3张卡片交易关闭，请重新规划".
        messText.setText(count == 0 ? "没有交易关闭的卡片" : String.format("有%d张卡片交易关闭，请重新规划", count));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The request is made here rather than in onCreate, so the list reloads whenever the user
        // returns to this screen.
        requestData();
    }

    private void requestData() {
        // The HUD shown here is dismissed in both onError and onNext; onCompleted does nothing.
        RemindUtil.remindHUD(this);
        RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        // Work runs on the io scheduler and results arrive on the main thread, so the callbacks
        // below can touch views and the adapter.
        helper.getRequestApi().requestCard("", getString(R.string.slink_data_fail_card))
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
                        // Any code other than 1 counts as a failure: the server message is toasted
                        // and the current rows are left as they are.
                        if (topBean.getCode() != 1) {
                            Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Both lists are cleared before refilling, so a reload replaces the
                        // previous result instead of adding to it.
                        cardList.clear();
                        moneyList.clear();
                        JSONArray array = topBean.getResponse().optJSONArray("respData");
                        // A missing respData array leaves both lists empty, and the header then
                        // shows the zero-card text.
                        for (int i = 0; array != null && i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            cardList.add((CardBean) new CardBean().trans(object));
                            // optString gives an empty string when fail_money is absent, so the
                            // money list always stays the same length as the card list.
                            moneyList.add(object.optString("fail_money"));
                        }
                        // The header count now comes from the fetched list and overrides the value
                        // passed through the intent.
                        showCount(cardList.size());
                        incrementAdapter.notifyAllDataSetChanged();
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button closes the screen; the event is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
