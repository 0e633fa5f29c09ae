/*
 * Lists bank news of the category given in the "type" extra and opens a tapped article in
 * WebUrlActivity. onCreate builds a BaseQuickAdapter that uses mNews directly as its data, then
 * calls loadNews once. On success the callback refills mNews in place and notifies the adapter, so
 * the list and the adapter always share one backing list. A click reads the title and url from the
 * mNews entry at the tapped position.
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

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.news.common.utils.ToastUtils;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.TimeUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 银行资讯：type 选哪一类资讯（首页宫格传 1，新首页菜单传 2），点一条打开文章网页
 */
public class BankingActivity extends AppCompatActivity {

    /**
     * Final and handed to the adapter as its data, so it must be changed in place with clear and
     * add, never reassigned, or the adapter would keep showing the old list.
     */
    private final List<JSONObject> mNews = new ArrayList<>();
    private BaseQuickAdapter<JSONObject, BaseViewHolder> mAdapter;

    /**
     * type is sent to the server as "news_type".
     */
    public static void actionStart(Context context, int type) {
        Intent intent = new Intent(context, BankingActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_card_list);
        setTitle("银行资讯");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mAdapter = new BaseQuickAdapter<JSONObject, BaseViewHolder>(R.layout.layout_list_item_news, mNews) {
            @Override
            protected void convert(BaseViewHolder helper, JSONObject item) {
                // "updated_at" is in seconds and is multiplied by 1000 because TimeUtil.format
                // takes milliseconds: 1700000000 becomes 1700000000000. A missing field reads as
                // 0.
                helper.setText(R.id.text_view_title, item.optString("title"))
                        .setText(R.id.text_view_time, TimeUtil.format("yyyy-MM-dd HH:mm", item.optLong("updated_at") * 1000L))
                        .setText(R.id.text_view_content, item.optString("content"));
            }
        };
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The entry's "title" becomes the web screen's title and its "url" the page to
                // open; the index is the adapter position, which lines up with mNews because the
                // adapter shows that same list.
                WebUrlActivity.actionStart(BankingActivity.this, mNews.get(position).optString("title"), mNews.get(position).optString("url"));
            }
        });
        loadNews();
    }

    private void loadNews() {
        Map<String, String> map = new HashMap<>();
        // If the extra is missing, 1 is sent.
        map.put("news_type", String.valueOf(getIntent().getIntExtra("type", 1)));
        RequestHelper requestHelper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        requestHelper.getRequestApi().requestInformation(map)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<TopBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.show(BankingActivity.this, "连接失败");
            }

            @Override
            public void onNext(TopBean topBean) {
                // On code 1 the list is cleared before the new items are added, so a repeat call
                // replaces the content instead of appending to it.
                if (topBean.getCode() == 1) {
                    JSONArray array = topBean.getResponse().optJSONArray("respData");
                    mNews.clear();
                    for (int i = 0; i < array.length(); i++) {
                        mNews.add(array.optJSONObject(i));
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    // On a non-1 code the current list stays as it is and the server's message is
                    // shown.
                    ToastUtils.show(BankingActivity.this, topBean.getMessage());
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unlike the other screens, this one consumes the up press and returns true, so the
        // superclass never sees it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
