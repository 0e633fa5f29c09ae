/*
 * Shows the current card's bill records in a sectioned list. requestData fetches the records for
 * DataUtil's current card. fillData splits them into the parallel billDates and billData lists,
 * and the adapter reads sections, rows and headers from those lists. Refreshes are driven by
 * EventBus: the fragment registers when its view is created and reloads only when an event names
 * its own simple class and the type stored in its arguments. Subclasses change the grouping, row
 * text and headers by overriding fillData, showBill and headLayout.
 */
package com.dorvonix.datacubeper.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ct.incrementadapter.IncrementAdapter;
import com.ct.incrementadapter.IncrementHolder;
import com.ct.incrementadapter.IndexPath;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.BillBean;
import com.dorvonix.datacubeper.bean.EventBusBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.TimeUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 账单明细：当前卡片的账单，按账单日分组（新的在上），每组列出该期的消费和还款。
 * BillActivity 以简单类名 "BillFragment"、type 0 通知刷新。
 */
public class BillFragment extends Fragment {

    /**
     * Kept as a field so requestData can reach the empty-state view after the request returns.
     */
    protected View contentView;
    protected IncrementAdapter incrementAdapter;
    //每期账单的账单日，与 billData 一一对应
    protected final List<Long> billDates = new ArrayList<>();
    /**
     * One inner list per section, in the same order as billDates; fillData rebuilds both together.
     */
    protected final List<List<BillBean>> billData = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_bill, container, false);
        // This registration pairs with the unregister in onDestroyView, so events arrive only
        // while the view and the adapter exist.
        EventBus.getDefault().register(this);

        incrementAdapter = new IncrementAdapter(new IncrementAdapter.IncrementItem() {
            @Override
            public Integer numberOfItemInSection(Integer section) {
                // Each section's row count is the size of its list; the section count is
                // billData.size(), set below.
                return billData.get(section).size();
            }

            @Override
            public Integer itemLayoutForIndexPath(IndexPath indexPath) {
                return R.layout.bill_recycler_item;
            }

            @Override
            public void willDisplayItem(IndexPath indexPath, IncrementHolder holder) {
                showBill(billData.get(indexPath.getSection()).get(indexPath.getRow()), holder);
            }
        });
        incrementAdapter.setIncrementSection(new IncrementAdapter.IncrementSection() {
            @Override
            public Integer numberOfSection() {
                return billData.size();
            }
        });
        incrementAdapter.setIncrementHead(new IncrementAdapter.IncrementHead() {
            @Override
            public Integer sectionHeadLayoutForSection(Integer section) {
                // Every section asks headLayout for its header, so one override changes all of
                // them.
                return headLayout();
            }

            @Override
            public void willDisplayHead(Integer section, IncrementHolder holder) {
                // Sums are kept in BigDecimal so money adds exactly. For example, spending of
                // 100.10 and 200.20 shows as 300.30, not a binary-rounded value.
                BigDecimal pay = BigDecimal.ZERO;
                BigDecimal back = BigDecimal.ZERO;
                for (BillBean bean : billData.get(section)) {
                    // Trade type 2 counts as a repayment; every other type counts as spending.
                    if (bean.getTrade_type() == 2) {
                        back = back.add(new BigDecimal(bean.getTrade_money()));
                    } else {
                        pay = pay.add(new BigDecimal(bean.getTrade_money()));
                    }
                }
                // The header shows the section's bill date and the two totals, e.g. "消费 300.30  还款
                // 500".
                holder.setText(R.id.show_time, TimeUtil.format("yyyy年MM月dd日账单", billDates.get(section)))
                        .setText(R.id.show_mess, "消费 " + pay.toPlainString() + "  还款 " + back.toPlainString());
            }
        });
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.show_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(incrementAdapter);
        return contentView;
    }

    /**
     * 分组标题的布局，为空时不分组显示标题
     */
    protected Integer headLayout() {
        return R.layout.bill_recycler_head;
    }

    protected void showBill(BillBean bean, IncrementHolder holder) {
        // Rows show only the month and day because the section header already carries the bill
        // date; the sign is + for repayments and - otherwise.
        holder.setText(R.id.show_time, TimeUtil.format("MM-dd", bean.getTrade_date()))
                .setText(R.id.show_mess, bean.getCode() + "  " + bean.getPos_name())
                .setText(R.id.show_money, (bean.getTrade_type() == 2 ? "+" : "-") + bean.getTrade_money());
    }

    /**
     * 按账单日分组，新的一期在前
     */
    protected void fillData(List<BillBean> list) {
        // A reverse-ordered TreeMap sorts bill dates newest first. For example, records dated
        // 1000, 2000 and 1000 give section 2000 with one record, then section 1000 with two, each
        // keeping the records' original order.
        Map<Long, List<BillBean>> map = new TreeMap<>(Collections.<Long>reverseOrder());
        for (BillBean bean : list) {
            if (!map.containsKey(bean.getCurrentListDate())) {
                map.put(bean.getCurrentListDate(), new ArrayList<BillBean>());
            }
            map.get(bean.getCurrentListDate()).add(bean);
        }
        // The lists are cleared only after grouping finishes, then refilled together, so index i
        // in both always refers to the same bill.
        billDates.clear();
        billData.clear();
        for (Map.Entry<Long, List<BillBean>> entry : map.entrySet()) {
            billDates.add(entry.getKey());
            billData.add(entry.getValue());
        }
    }

    /**
     * Within this class it runs only from onAcceptEvent, so the list stays empty until a matching
     * event is posted.
     */
    protected void requestData() {
        RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        // This depends on DataUtil.getCardBean() already holding a card; the records requested are
        // for that card's id.
        helper.getRequestApi().requestBill(DataUtil.getCardBean().getId(), getString(R.string.slink_data_bill))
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
                        // Any code other than 1 toasts the message and keeps the current sections.
                        if (topBean.getCode() != 1) {
                            Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        List<BillBean> list = new ArrayList<>();
                        JSONArray array = topBean.getResponse().optJSONArray("respData");
                        // A missing respData array gives an empty list, which clears the sections
                        // and shows the empty view.
                        for (int i = 0; array != null && i < array.length(); i++) {
                            list.add(new BillBean(array.optJSONObject(i)));
                        }
                        fillData(list);
                        // The empty view depends on the fetched list itself, not on the number of
                        // sections built from it.
                        contentView.findViewById(R.id.show_empty).setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                        incrementAdapter.notifyAllDataSetChanged();
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAcceptEvent(EventBusBean bean) {
        // An event must match both this object's runtime simple class and its "type" argument, so
        // a BillDetailFragment ignores events naming BillFragment and the reverse. The fragment
        // needs arguments with "type" set before any event arrives.
        if (getClass().getSimpleName().equals(bean.getCla()) && bean.getType() == getArguments().getInt("type")) {
            requestData();
        }
    }

    @Override
    public void onDestroyView() {
        // This matches the register in onCreateView, so a recreated view registers again without a
        // duplicate subscription.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
