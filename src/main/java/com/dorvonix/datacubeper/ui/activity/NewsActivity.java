/*
 * Runs a message center with two lists switched by a radio group. It fetches the chosen type from
 * the server and keeps read marks in a local database. mType sets both the news_type sent to the
 * server and, through table(), which local table holds the read marks. Each bound row asks the
 * database whether a row with read "0" exists for its id. Tapping a row writes read "1", redraws
 * that row and opens the full text in a dialog. The database helper opened in onCreate is closed
 * in onDestroy.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.news.common.utils.ToastUtils;
import com.dorvonix.datacubeper.others.ClintDB;
import com.dorvonix.datacubeper.others.ClintDBRes;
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
 * 消息中心：业务消息（notice，已读记在 Tbl_Message）和系统消息（sys_news，记在 Tbl_News）。
 * 打开一条即记为已读（read "1"），首页的未读数随之减少
 */
public class NewsActivity extends AppCompatActivity {

    private ClintDB clintDB;
    /**
     * The list is final and handed to the adapter, so loadNews clears and refills it in place
     * instead of replacing it.
     */
    private final List<JSONObject> mNews = new ArrayList<>();
    private BaseQuickAdapter<JSONObject, BaseViewHolder> mAdapter;
    //当前列表：notice 业务消息，sys_news 系统消息
    private String mType = "notice";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        setTitle("消息中心");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        clintDB = new ClintDB(this);

        mAdapter = new BaseQuickAdapter<JSONObject, BaseViewHolder>(R.layout.layout_list_item_news, mNews) {
            @Override
            protected void convert(BaseViewHolder helper, JSONObject item) {
                // updated_at is treated as seconds and multiplied into milliseconds before
                // formatting; for example, 1500000000 becomes 1500000000000.
                helper.setText(R.id.text_view_title, item.optString("title"))
                        .setText(R.id.text_view_time, TimeUtil.format("yyyy-MM-dd HH:mm", item.optLong("updated_at") * 1000L))
                        .setText(R.id.text_view_content, item.optString("content"));
                // This runs one database query per bound row. An id with no local row hides the
                // dot, and so does an id already marked read.
                helper.getView(R.id.view_unread).setVisibility(isUnread(item.optString("id")) ? View.VISIBLE : View.GONE);
            }
        };
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                open(mNews.get(position), position);
            }
        });

        ((RadioGroup) findViewById(R.id.radio_group_news)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any button other than the notice button selects system messages. The list
                // reloads at once, and table() now points at the other table.
                mType = checkedId == R.id.radio_button_notice ? "notice" : "sys_news";
                loadNews();
            }
        });
        loadNews();
    }

    /**
     * The table is chosen from mType on every call, so switching lists also switches the table
     * that isUnread and open use.
     */
    private ClintDBRes.ClintDBTbName table() {
        return "notice".equals(mType) ? ClintDBRes.ClintDBTbName.Tbl_Message : ClintDBRes.ClintDBTbName.Tbl_News;
    }

    //本地记为未读（read "0"）的才显示未读点
    private boolean isUnread(String id) {
        Cursor cursor = clintDB.selectData(table(), new String[]{
                ClintDB.state("mess_id", ClintDB.ClintDBStateType.StateType_Equal, id),
                ClintDB.state("read", ClintDB.ClintDBStateType.StateType_Equal, "0")}, null);
        // The cursor is closed before returning, so binding rows does not leave cursors open.
        boolean unread = cursor.getCount() > 0;
        cursor.close();
        return unread;
    }

    private void open(JSONObject item, int position) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("mess_id", item.optString("id"));
        contentValues.put("read", "1");
        // The row is written with CONFLICT_REPLACE, so a row that clashes on a table constraint is
        // replaced rather than rejected. The table name is the enum constant's name.
        clintDB.getWritableDatabase().insertWithOnConflict(table().name(), null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        // Only this row is rebound, so the new read mark hides its dot before the dialog appears.
        mAdapter.notifyItemChanged(position);

        new AlertDialog.Builder(this)
                .setTitle(item.optString("title"))
                .setMessage(item.optString("content"))
                .setPositiveButton("知道了", null)
                .show();
    }

    private void loadNews() {
        Map<String, String> map = new HashMap<>();
        map.put("news_type", mType);
        RequestHelper requestHelper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        requestHelper.getRequestApi().requestInformation(map)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<TopBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.show(NewsActivity.this, "连接失败");
            }

            @Override
            public void onNext(TopBean topBean) {
                // The list is cleared before the code check, so a failed reply shows its toast
                // over an empty list rather than the previous type's items.
                mNews.clear();
                if (topBean.getCode() == 1) {
                    JSONArray array = topBean.getResponse().optJSONArray("respData");
                    for (int i = 0; i < array.length(); i++) {
                        mNews.add(array.optJSONObject(i));
                    }
                } else {
                    ToastUtils.show(NewsActivity.this, topBean.getMessage());
                }
                // This runs for every reply, successful or not, so the view always matches mNews.
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // It returns true here, so super never receives the Up item.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        clintDB.close();
        super.onDestroy();
    }
}
