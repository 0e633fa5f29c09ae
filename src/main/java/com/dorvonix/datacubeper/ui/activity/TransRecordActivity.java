/*
 * Shows a paged list of money records of one of three kinds (wallet, commission or fenruns),
 * grouped under year-month headings with pay and back totals. actionStart stores the kind in
 * DataUtil, and onCreate, requestData and onCreateOptionsMenu read it back from there. requestData
 * fetches 20 records per page off the main thread and appends them to the cached loadedList. It
 * regroups the whole list with divideBillData into transBeanData, which the adapter callbacks read
 * when drawing. Load-more asks for the next page while pages remain, and an EventBus event sets a
 * date range and reloads from page 1.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import com.ct.incrementadapter.IncrementAdapter;
import com.ct.incrementadapter.IncrementHolder;
import com.ct.incrementadapter.IndexPath;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.EventBusBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.bean.TransBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.ResUtil;
import com.dorvonix.datacubeper.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class TransRecordActivity extends AppCompatActivity {

    /**
     * Each type value is also the index into the ifWhich array in requestData, so the order 0, 1,
     * 2 must match {"wallet","commission","fenruns"}.
     */
    public static final int Type_Wallet = 0;
    public static final int Type_Commission = 1;
    public static final int Type_Fenruns = 2;

    /**
     * The adapter reads transBeanData lazily through its callbacks, so after the list is replaced
     * notifyAllDataSetChanged must be called.
     */
    private IncrementAdapter incrementAdapter;

    //时间戳从大到小的排列
    private List<TopBean<TransBean>> transBeanData = new ArrayList<>();
    //时间加载的缓存
    private List<TransBean> loadedList = new ArrayList<>();

    /**
     * -1 means no successful reply yet, and load-more does nothing until a reply sets this from
     * "count_page".
     */
    private Integer sumPage = -1;
    /**
     * The last page asked for; onLoadmore raises it before requesting, and a page-1 reply resets
     * it to 1.
     */
    private Integer currentPage = 1;
    /**
     * The date range of the list, "" for none; later pages are asked for the same range.
     */
    private String startTime = "", endTime = "";
    /**
     * Holds every list request so onDestroy can unsubscribe them and no reply reaches the views
     * after the screen closes.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    private ImageView imageView;

    /**
     * The type goes into DataUtil rather than into the Intent, so it must be set before the
     * activity starts.
     */
    public static void actionStart(Context context, int type) {
        Intent intent = new Intent(context,TransRecordActivity.class);
        DataUtil.setType(type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trans_record);
        initBasicData();
        // First load: no date range, page 1.
        requestData("","",currentPage);
    }

    //初始化数据
    private void initBasicData() {

        // Registration lets onAcceptEvent receive date-range events; onDestroy undoes it.
        EventBus.getDefault().register(this);

        // Any other type value leaves the default title.
        switch (DataUtil.getType()){
            case Type_Wallet:
                setTitle("交易详情");
                break;
            case Type_Commission:
                setTitle("奖励明细");
                break;
            case Type_Fenruns:
                setTitle("分润明细");
                break;
            default:
                break;
        }

        imageView = (ImageView) findViewById(R.id.show_img);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        SwipeMenuRecyclerView swipeMenuRecyclerView = (SwipeMenuRecyclerView) findViewById(R.id.show_recycler);
        swipeMenuRecyclerView.setNestedScrollingEnabled(false);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        swipeMenuRecyclerView.setLayoutManager(layoutManager);
        swipeMenuRecyclerView.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));

        // Sections are the groups in transBeanData and rows are each group's TransBeans, both
        // indexed straight into the current list.
        incrementAdapter = new IncrementAdapter(new IncrementAdapter.IncrementItem() {
            @Override
            public Integer numberOfItemInSection(Integer section) {
                return transBeanData.get(section).getData().size();
            }

            @Override
            public Integer itemLayoutForIndexPath(IndexPath indexPath) {
                return R.layout.trans_recycler_item;
            }

            @Override
            public void willDisplayItem(IndexPath indexPath, IncrementHolder incrementHolder) {

                incrementHolder.itemView.setBackgroundColor(Color.WHITE);

                TransBean transBean = transBeanData.get(indexPath.getSection()).getData().get(indexPath.getRow());
                int color;
                //其他
                int other = getResources().getColor(R.color.color_other);
                // A positive amount gets the stage colour; zero or negative gets the pay colour.
                if(transBean.getAmountNum() > 0 ){
                    color = getResources().getColor(R.color.color_stage);
                }else {
                    color = getResources().getColor(R.color.color_pay);
                }

                incrementHolder.getView(R.id.show_img)
                        .setBackground(ResUtil.createColorShape(color,20,20,20,20));
                incrementHolder.setText(R.id.show_mess,transBean.getLg_desc());
                incrementHolder.setText(R.id.show_money,transBean.getLg_amount());
                incrementHolder.setText(R.id.show_time, TimeUtil.format("MM-dd HH:mm",transBean.getLg_add_time()));
            }
        });

        incrementAdapter.setIncrementSection(new IncrementAdapter.IncrementSection() {
            @Override
            public Integer numberOfSection() {
                return transBeanData.size();
            }
        });

        incrementAdapter.setIncrementHead(new IncrementAdapter.IncrementHead() {
            @Override
            public Integer sectionHeadLayoutForSection(Integer section) {
                return R.layout.trans_recycler_top;
            }

            @Override
            public void willDisplayHead(Integer section, IncrementHolder incrementHolder) {

                // The map carries the "pay" and "back" totals already formatted to two decimals by
                // divideBillData.
                Map<String,String> map = transBeanData.get(section).getMess();

                incrementHolder.setText(R.id.show_time,
                        TimeUtil.format("yyyy年MM月",transBeanData.get(section).getTime()));
                incrementHolder.setText(R.id.show_mess, String.format(getString(R.string.money_detail_format),
                        map.get("pay"),map.get("back")));
            }
        });

        swipeMenuRecyclerView.setAdapter(incrementAdapter);

        RefreshLayout refreshLayout = (RefreshLayout) findViewById(R.id.show_refresh);
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Stops when no page count is known or the last page is reached. For example, with
                // sumPage 3: currentPage 3 just closes the indicator, while currentPage 2 becomes
                // 3 and page 3 is asked for with the stored range.
                if(sumPage == -1 || sumPage <= currentPage){
                    refreshlayout.finishLoadmore();
                }else {
                    currentPage++;
                    // The indicator closes after 2000 ms whether or not the reply has come back.
                    refreshlayout.finishLoadmore(2000);
                    requestData(startTime,endTime,currentPage);
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Unsubscribes any request still running so its callbacks never touch this destroyed
        // activity.
        subscriptions.clear();
        super.onDestroy();
    }

    /**
     * Delivered on the main thread. Only type-0 events aimed at this class are acted on; the range
     * is kept in the fields so later load-more pages use it too.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAcceptEvent(EventBusBean<Map<String,String>> eventBusBean){
        //跳转
        boolean cla = eventBusBean.getCla() == TransRecordActivity.class.getName();
        //跳转原因
        boolean type = eventBusBean.getType() == 0;

        if(cla && type){
            Map<String,String> map = eventBusBean.getObject();
            startTime = map.get("start");
            endTime = map.get("end");
            //数据刷新
            requestData(startTime,endTime,1);
        }
    }

    private void requestData(String startTime,String endTime, final int page){

        // The type chooses the server key; the page number and the page size "20" are sent as
        // strings.
        String ifWhich[] = {"wallet","commission","fenruns"};
        String ifKey = ifWhich[DataUtil.getType()];

        RequestHelper requestHelper = new RequestHelper(
                new SpecialConverterFactory(
                        SpecialConverterFactory.ConverterType.Converter_Trans,TransBean.class)
        );

        Observable<TopBean> observable = requestHelper.getRequestApi()
                .requestPDList(startTime,endTime,ifKey,page+"","20");
        // Network work runs on the io scheduler and the callbacks run on the main thread, which is
        // what lets them touch the adapter and the image view.
        subscriptions.add(observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(BaseApplication.getContext(),"连接超时", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        // The server message is shown for every reply, successful or not.
                        Toast.makeText(BaseApplication.getContext(),topBean.getMessage(),Toast.LENGTH_SHORT).show();
                        // Only code 1 changes the data; any other code keeps the current list but
                        // still updates the empty-state image below.
                        if(topBean.getCode() == 1){
                            JSONObject jsonObject = topBean.getResponse();
                            // optInt gives 0 when "count_page" is missing, and 0 makes onLoadmore
                            // stop.
                            sumPage = jsonObject.optInt("count_page");

                            List<TransBean> data = topBean.getData();
                            // A page-1 load starts over; later pages go after the earlier
                            // pages, which are newer, and the whole list is regrouped.
                            if(page == 1){
                                loadedList.clear();
                                currentPage = 1;
                            }
                            // Earlier pages go in front. For example, 20 cached records plus a
                            // 20-record page 2 gives 40 records, page 1's first, and all 40 are
                            // regrouped and become the new cache.
                            data.addAll(0, loadedList);

                            transBeanData = divideBillData(data);

                            loadedList = data;

                            incrementAdapter.notifyAllDataSetChanged();
                        }

                        // With no groups the no-data picture is shown; resource 0 clears it.
                        if(transBeanData.size() == 0){
                            imageView.setImageResource(R.drawable.icon_no_data);
                        }else {
                            imageView.setImageResource(0);
                        }
                    }
                }));

    }

    //时间分类
    private List<TopBean<TransBean>> divideBillData(List<TransBean> totalData){

        // Collects the distinct getTimeMess keys in a TreeSet (sorted ascending, duplicates
        // dropped) and reverses them so the newest group comes first. For each key it scans every
        // record, keeping input order within the group. Positive amounts are added to back and the
        // rest to pay, so pay is never above zero. For example, +10.5, -3 and -2 under one key
        // give back "10.50" and pay "-5.00". The cost grows as groups times records.
        List<TopBean<TransBean>> dataList = new ArrayList<>();

        TreeSet<Long> treeSet = new TreeSet<>();

        for (int i = 0;i<totalData.size();i++){
            TransBean transBean = totalData.get(i);
            treeSet.add(transBean.getTimeMess());
        }

        List<Long> list = new ArrayList<>();
        list.addAll(treeSet);
        Collections.reverse(list);

        Log.d(TransRecordActivity.class.getSimpleName(), "divideBillData: " + list);

        for (int i = 0;i<list.size();i++){
            float pay = 0;
            float back = 0;

            TopBean<TransBean> topBean = new TopBean<>();
            long time = list.get(i);

            topBean.setTime(time);

            List<TransBean> groupList = new ArrayList<>();
            for (int j = 0;j<totalData.size();j++) {
                if (totalData.get(j).getTimeMess() == time) {

                    groupList.add(totalData.get(j));

                    if (totalData.get(j).getAmountNum() > 0) {
                        back += totalData.get(j).getAmountNum();
                    } else {
                        pay += totalData.get(j).getAmountNum();
                    }
                }
            }

            Map<String,String> map = new HashMap<>();
            // String.format uses the default locale, so the decimal separator follows the device
            // setting.
            map.put("pay",String.format("%.2f",pay));
            map.put("back",String.format("%.2f",back));

            topBean.setMess(map);
            topBean.setData(groupList);

            dataList.add(topBean);
        }

        return dataList;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The withdraw item is added only for the commission and fenruns types; its id 2 is
        // handled in onOptionsItemSelected.
        if(DataUtil.getType() != Type_Wallet){
            MenuItem itemFenruns = menu.add(1, 2, 2, "提现");
            itemFenruns.setIcon(R.drawable.icon_withdraw_white);
            itemFenruns.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            case 2:
                RageWithDrawActivity.actionStart(TransRecordActivity.this);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
