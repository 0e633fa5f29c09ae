/*
 * Lists the members the user referred, filtered by the member-type extra, and loads them from the
 * server in pages of 20 that are appended to one list. onCreate builds the RecyclerView on the
 * shared members list, hooks up load-more and asks for page 1. requestMemberData runs the request
 * off the main thread. On success it records the total page count, adds the rows and toggles the
 * empty view. sumPage stays -1 until the first successful reply, which blocks load-more before
 * then.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.StateUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 我推荐的会员（用我的邀请码注册的用户），普通会员或VIP会员，每页 20 个
 */
public class MemberActivity extends AppCompatActivity {

    /**
     * These values are passed as member_type and sent to the server unchanged. Anything other than
     * member_vip gets the ordinary-member title.
     */
    public static final String member_common = "0";
    public static final String member_vip = "1";

    /**
     * Starts the screen with the given type, which should be member_common or member_vip.
     */
    public static void actionStart(Context context, String memberType) {
        Intent intent = new Intent(context, MemberActivity.class);
        intent.putExtra("member_type", memberType);
        context.startActivity(intent);
    }

    private String memberType;
    private List<JSONObject> members = new ArrayList<>();
    private BaseQuickAdapter<JSONObject, BaseViewHolder> adapter;
    /**
     * Holds the total number of pages from the last reply's count_page. A value of -1 means no
     * successful reply has arrived yet.
     */
    private int sumPage = -1;
    /**
     * Holds the highest page requested so far, starting at 1. It is raised before the request is
     * sent, so later load-more calls move past a page whose request failed.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);
        memberType = getIntent().getStringExtra("member_type");
        setTitle(member_vip.equals(memberType) ? "VIP会员" : "普通会员");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.show_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The adapter is bound to the members list itself, so rows added in onNext appear after
        // notifyDataSetChanged without a new adapter.
        adapter = new BaseQuickAdapter<JSONObject, BaseViewHolder>(R.layout.member_item, members) {
            @Override
            protected void convert(BaseViewHolder helper, JSONObject item) {
                helper.setText(R.id.show_name, item.optString("nickname"));
                helper.setText(R.id.show_phone, item.optString("user_mobile"));
                helper.setText(R.id.show_role, item.optString("user_role_text"));
            }
        };
        recyclerView.setAdapter(adapter);

        RefreshLayout refreshLayout = (RefreshLayout) findViewById(R.id.show_refresh);
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The spinner stops at once, and the new rows arrive later through onNext.
                refreshlayout.finishLoadmore();
                // For example, with count_page 3 and page 3 already loaded, 3 > 3 is false and
                // nothing more is requested.
                if (sumPage != -1 && sumPage > currentPage) {
                    currentPage++;
                    requestMemberData(currentPage);
                }
            }
        });
        requestMemberData(currentPage);
    }

    private void requestMemberData(final int page) {
        // Without a network it shows a toast and returns without sending a request.
        if (!StateUtil.isNetworkAvailable()) {
            Toast.makeText(BaseApplication.getContext(), "没有网络", Toast.LENGTH_SHORT).show();
            return;
        }
        // The page size is fixed at 20 and the page number is sent as a string. memberType goes
        // through exactly as it came from the Intent.
        new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single))
                .getRequestApi()
                .requestMemberData(memberType, "20", page + "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        // Any code other than 1 shows the server's message and leaves both the
                        // list and the page count unchanged.
                        if (topBean.getCode() != 1) {
                            Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        sumPage = topBean.getResponse().optInt("count_page");
                        JSONArray array = topBean.getResponse().optJSONArray("respData");
                        // A missing respData array adds nothing, so the empty view can still show
                        // after the first page.
                        for (int i = 0; array != null && i < array.length(); i++) {
                            members.add(array.optJSONObject(i));
                        }
                        adapter.notifyDataSetChanged();
                        findViewById(R.id.show_empty).setVisibility(members.size() == 0 ? View.VISIBLE : View.GONE);
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
