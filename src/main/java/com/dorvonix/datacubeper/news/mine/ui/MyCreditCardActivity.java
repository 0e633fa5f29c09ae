/*
 * Shows the user's credit cards in a RecyclerView and lets each card be unbound. loadData fetches
 * the list with a progress HUD and replaces the contents of mCardList, the same list the adapter
 * holds. An unbind tap opens a confirmation dialog showing the last four digits. On confirm,
 * requestUnbind sends the card's id and reloads the whole list when the result code is 1. Both
 * requests go through requestCard, which is built with a different converter factory each time.
 */
package com.dorvonix.datacubeper.news.mine.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.bean.CardBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.news.common.utils.ToastUtils;
import com.dorvonix.datacubeper.news.mine.logic.MyCreditCardAdapter;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.RemindUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 我的信用卡：已添加的信用卡，可解绑
 */
public class MyCreditCardActivity extends AppCompatActivity {

    /**
     * The same list object is given to the adapter. It is cleared and refilled, never replaced, so
     * notifyDataSetChanged is enough to show new data.
     */
    private List<CardBean> mCardList;
    private MyCreditCardAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_credit_card);
        setTitle("我的信用卡");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mCardList = new ArrayList<>();
        mAdapter = new MyCreditCardAdapter(R.layout.layout_list_item_my_credit_card, mCardList);
        mAdapter.bindToRecyclerView(recyclerView);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.tv_unbind) {
                    // The position comes from the adapter, whose data is mCardList, so it indexes
                    // the tapped card directly.
                    unbindCard(mCardList.get(position));
                }
            }
        });
        loadData();
    }

    //信用卡列表
    private void loadData() {
        // The HUD opened here is closed in both onError and onNext. onCompleted does nothing with
        // it.
        RemindUtil.remindHUD(this);
        // The converter is built with CardBean.class, and onNext takes the cards from getData().
        // The empty first argument goes where requestUnbind passes a card id.
        RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Trans, CardBean.class));
        helper.getRequestApi().requestCard("", getString(R.string.slink_data_card))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        RemindUtil.dismiss();
                        ToastUtils.show(getApplicationContext(), "连接失败");
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        RemindUtil.dismiss();
                        // A code of 1 means success. Any other code shows the server message and
                        // leaves the current list as it is.
                        if (topBean.getCode() == 1) {
                            mCardList.clear();
                            mCardList.addAll(topBean.getData());
                            mAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.show(getApplicationContext(), topBean.getMessage());
                        }
                    }
                });
    }

    //解绑前确认
    private void unbindCard(final CardBean card) {
        String num = card.getBankcard_num();
        new AlertDialog.Builder(this)
                .setTitle("解绑信用卡？")
                .setMessage(card.getBankcard_name() + " 尾号[" + (num.length() > 4 ? num.substring(num.length() - 4) : num) + "]")
                .setPositiveButton("解绑", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestUnbind(card);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void requestUnbind(CardBean card) {
        RemindUtil.remindHUD(this);
        RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        helper.getRequestApi().requestCard(card.getId(), getString(R.string.slink_delete_card))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        RemindUtil.dismiss();
                        ToastUtils.show(getApplicationContext(), "连接失败");
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        RemindUtil.dismiss();
                        // The server message is shown whatever the code, so both success and
                        // failure get feedback.
                        ToastUtils.show(getApplicationContext(), topBean.getMessage());
                        if (topBean.getCode() == 1) {
                            // After a successful unbind the list is fetched again, rather than the
                            // row being removed locally.
                            loadData();
                        }
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The Up arrow closes this screen. The event is still passed to super afterwards.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
