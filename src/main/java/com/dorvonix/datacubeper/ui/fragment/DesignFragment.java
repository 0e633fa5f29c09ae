/*
 * Shows a paged list of plans in a RecyclerView, loading one page per request from loadPlaningData
 * and appending rows until the server's count_page is reached. The page counter is shared by the
 * initial load, the adapter's load-more callback and the two EventBus handlers, which reset it to
 * 1 to reload from scratch. Each successful response rebuilds PlanBean objects from the JSON
 * respData array and then tells the adapter whether more pages remain. Which plans are requested
 * depends on designType(), which subclasses may override to read a different argument.
 */
package com.dorvonix.datacubeper.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.bean.EventBusBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.common.event.PosAdjustEvent;
import com.dorvonix.datacubeper.news.common.bean.PlanBean;
import com.dorvonix.datacubeper.news.common.utils.WrapContentLinearLayoutManager;
import com.dorvonix.datacubeper.news.plan.logic.PlanListAdapter;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.ui.activity.DesignActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 数据规划的一页：参数 "type" 为 0 时是今日操作，为 1 时是全部规划。收到本类简名、同一 type 的事件时刷新
 */
public class DesignFragment extends Fragment {

    private PlanListAdapter adapter;
    /**
     * Backing list handed to the adapter; it is changed in place and followed by
     * notifyDataSetChanged, so the adapter always sees the same instance.
     */
    private List<PlanBean> planBeans = new ArrayList<>();
    /**
     * Next page to request, starting at 1; it advances only after a successful response, so a
     * failed page is requested again on the next load.
     */
    private int page = 1;

    /**
     * 本页的类型：DesignActivity.DesignTypeToday / DesignTypeDesign
     */
    protected int designType() {
        // If the key is absent the page falls back to type 0.
        return getArguments().getInt("type", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_plan_card_list, container, false);
        // Registration here is paired with the unregister in onDestroyView, so events only reach a
        // fragment that still has a view.
        EventBus.getDefault().register(this);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        adapter = new PlanListAdapter(planBeans);
        // The adapter is bound before setEmptyView, because the layout-id form of setEmptyView
        // inflates against the bound RecyclerView.
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEmptyView(R.layout.layout_design_empty);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadData();
            }
        }, recyclerView);
        recyclerView.setAdapter(adapter);
        // First page load; later pages come through the load-more listener.
        loadData();
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAcceptEvent(EventBusBean event) {
        // The match uses DesignFragment's simple name rather than getClass, so DesignSubFragment
        // instances answer the same events, and the type check picks which tab refreshes.
        if (DesignFragment.class.getSimpleName().equals(event.getCla()) && event.getType() == designType()) {
            page = 1;
            loadData();
        }
    }

    /**
     * 规划提交、调整或取消后从第一页重新加载
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPosAdjustEvent(PosAdjustEvent event) {
        // Unlike onAcceptEvent there is no filter: every live page reloads from page 1.
        page = 1;
        loadData();
    }

    private void loadData() {
        Map<String, String> param = new HashMap<>();
        param.put("is_pos", "");
        // operation "1" 只要今天要执行的规划
        param.put("operation", designType() == DesignActivity.DesignTypeToday ? "1" : "");
        param.put("userbankcard_ids", "");
        param.put("num", "10");
        param.put("page", "" + page);
        param.put("sort", "1");
        new RequestHelper(true, true, true, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single))
                .getRequestApi().loadPlaningData(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The list and page counter are untouched; only the load-more footer is
                        // marked failed.
                        adapter.loadMoreFail();
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        if (topBean.getCode() != 1) {
                            adapter.loadMoreFail();
                            return;
                        }
                        if (page == 1) {
                            // The list is cleared only once the first page has arrived, so a
                            // failed refresh keeps the old rows visible.
                            planBeans.clear();
                        }
                        JSONArray data = topBean.getResponse().optJSONArray("respData");
                        // A missing respData array yields no rows but still counts as a loaded
                        // page.
                        for (int i = 0; data != null && i < data.length(); i++) {
                            JSONObject planJson = data.optJSONObject(i);
                            PlanBean planBean = new PlanBean();
                            planBean.setId(planJson.optString("id"));
                            planBean.setOperation(planJson.optString("operation"));
                            planBean.setAmount(planJson.optString("amount"));
                            planBean.setB_name(planJson.optString("b_name"));
                            planBean.setBankcard_name(planJson.optString("bankcard_name"));
                            planBean.setBcard_num(planJson.optString("bcard_num"));
                            planBean.setUpdate_time(planJson.optString("update_time"));
                            planBean.setDone_msg(planJson.optString("done_msg"));
                            planBean.setDone_type(planJson.optString("done_type"));
                            planBean.setAdd_time(planJson.optString("add_time"));
                            planBean.setIs_pos(planJson.optString("is_pos"));
                            planBean.setUserbankcard_id(planJson.optString("userbankcard_id"));
                            planBean.setPlan_type(planJson.optString("plan_type"));
                            planBeans.add(planBean);
                        }
                        adapter.notifyDataSetChanged();
                        // With count_page 3, pages 1 and 2 call loadMoreComplete and page 3 calls
                        // loadMoreEnd; a missing count_page reads as 0, so the first page already
                        // ends paging.
                        if (page >= topBean.getResponse().optInt("count_page")) {
                            adapter.loadMoreEnd();
                        } else {
                            adapter.loadMoreComplete();
                        }
                        // Incremented after the end check, so the comparison uses the page just
                        // loaded.
                        page++;
                    }
                });
    }
}
