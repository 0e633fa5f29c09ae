/*
 * Shows one credit card's header (amount due, days left, bill day, repayment day) above a paged,
 * filterable list of that card's plan entries, with swipe-to-delete, marking a repayment as done
 * and editing an entry. onCreate reads the card from the intent, binds the views, draws the
 * header, builds the adapter once and then loads page 1. The filter state (mType1, mType2,
 * mTypeSort) and mCurrentPage are shared fields that loadPlanData sends; every filter or sort
 * change resets the page to 1 so the response replaces the list, while load-more appends later
 * pages. Results from AdjustActivity and the card editor return through onActivityResult, which
 * either patches rows in mPlanBeans by id or refetches the card and redraws the header.
 */
package com.dorvonix.datacubeper.news.home.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.CardBean;
import com.dorvonix.datacubeper.bean.DesignBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.news.common.bean.PlanBean;
import com.dorvonix.datacubeper.news.common.utils.ToastUtils;
import com.dorvonix.datacubeper.news.common.utils.WrapContentLinearLayoutManager;
import com.dorvonix.datacubeper.news.common.view.PlanSpinner;
import com.dorvonix.datacubeper.news.common.view.SimpleToolbar;
import com.dorvonix.datacubeper.news.plan.logic.PlanListAdapter;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.ui.activity.AddCardActivity;
import com.dorvonix.datacubeper.ui.activity.AdjustActivity;
import com.dorvonix.datacubeper.ui.activity.BillActivity;
import com.dorvonix.datacubeper.ui.activity.DesignPosActivity;
import com.dorvonix.datacubeper.ui.activity.DesignSureActivity;
import com.dorvonix.datacubeper.ui.activity.ExportEachActivity;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.StateUtil;
import com.dorvonix.datacubeper.utils.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 单用户卡片页面
 */
public class CardPlanActivity extends AppCompatActivity implements PlanSpinner.OnSpinnerClickListener,
        View.OnClickListener, PlanSpinner.OnItemSelectListener {

    /**
     * Equal to the literal "num" of 10 that loadPlanData sends; the request does not read this
     * field, so changing one leaves the other as it is.
     */
    private final int PAGE_SIZE = 10;//每页条数

    /**
     * Request code for AdjustActivity.
     */
    private final int RESULT_CODE_UPDATE = 1001;//上次跳转标记

    /**
     * Request code for AddCardActivity opened in edit mode; onActivityResult answers a RESULT_OK
     * for it by refetching the card through updateCardBean.
     */
    private final int RESULT_CODE_UPDATE_CARD = 1002;//编辑信用卡

    //工具栏
    private SimpleToolbar mSimpleToolbar;
    //应还时间
    private TextView mTextViewShouldMoneyDay;
    //应还金额
    private TextView mTextViewShouldMoney;
    //账单日
    private TextView mTextViewBillDay;
    //还款日
    private TextView mTextViewRefundDay;
    //菜单列表
    private SwipeMenuRecyclerView mRecyclerView;
    //数据类型
    private PlanSpinner mPlanSpinnerDataType;
    //列表类型
    private PlanSpinner mPlanSpinnerListType;
    //标题栏
    private AppBarLayout mAppBarLayout;
    //按时间排序
    private CheckBox mCheckBoxSort;

    //列表适配器
    private PlanListAdapter mListAdapter;

    //当前信用卡实体类
    private CardBean mCurrentCardBean;

    //当前页数
    private int mCurrentPage = 1;

    /**
     * The same list instance is handed to PlanListAdapter in initData, so it is changed in place
     * (clear, addAll, remove, setters) and followed by notifyDataSetChanged; assigning a new list
     * here would leave the adapter showing the old one.
     */
    private List<PlanBean> mPlanBeans;

    /**
     * Holds the latest list request so that loadPlanData can cancel it before starting another.
     */
    private Subscription mPlanLoad;

    /**
     * Sent as "is_pos". onItemSelect sets it from the data-type spinner: position 0 gives "", 1
     * gives "11", 2 gives "10", 3 gives "Others".
     */
    private String mType1 = "";//类型1  全部  POS规划  自动规划  其他消费

    /**
     * Sent as "operation". onItemSelect sets it from the list-type spinner: position 0 gives "", 1
     * gives "1", 2 gives "2".
     */
    private String mType2 = "";//类型2  不限  今日操作  明日操作

    /**
     * Sent as "sort": "1" while the sort checkbox is unchecked, "2" while it is checked.
     */
    private String mTypeSort = "1";//时间排序

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_plan);
        // The card arrives as the serializable "bean" extra. The rest of the screen reads it
        // without a null check except initData's header block; for example, loadPlanData takes its
        // id directly.
        mCurrentCardBean = (CardBean) getIntent().getSerializableExtra("bean");
        DataUtil.setCardBean(mCurrentCardBean);
        // Order matters: initView binds the views that initData writes into and attaches listeners
        // to, and loadPlanData comes last because its callback fills mPlanBeans and mListAdapter,
        // which initData creates.
        initView();
        initData();
        loadPlanData();
    }

    /**
     * Runs from onCreate and again after updateCardBean refreshes the card. The header part is
     * redrawn on every call; the list setup below it runs only on the first call, guarded by
     * mListAdapter.
     */
    public void initData() {
        if (mCurrentCardBean != null) {
            // Takes the last four characters of the card number for the title, e.g.
            // "6222021234567890" becomes "7890" and the title reads name + "[7890]".
            String num = mCurrentCardBean.getBankcard_num().substring(mCurrentCardBean.getBankcard_num
                    ().length() - 4, mCurrentCardBean.getBankcard_num().length());
            mSimpleToolbar.setTitleName(mCurrentCardBean.getBankcard_name() + "[" + num +
                    "]");
            // distance_day is already a string, so "5" shows as "5天后应还".
            mTextViewShouldMoneyDay.setText(mCurrentCardBean.getDistance_day() + "天后应还");
            // A null or empty amount due shows as "-" instead of a blank field.
            mTextViewShouldMoney.setText(TextUtils.isEmpty(mCurrentCardBean.getThissholdrepay()) ?
                    "-" : mCurrentCardBean.getThissholdrepay());
            // bill_day_date and repay_day_date are milliseconds, as CardBean.trans stores them.
            mTextViewBillDay.setText("账单日：" + TimeUtil.format("MM/dd",
                    mCurrentCardBean.getBill_day_date()));
            mTextViewRefundDay.setText("还款日：" + TimeUtil.format("MM/dd",
                    mCurrentCardBean.getRepay_day_date()));
        }
        // After a card edit only the header above is redrawn; the list stays as it is.
        if (mListAdapter != null) return;
        //初始化数据
        mPlanBeans = new ArrayList<>();
        // The adapter wraps the very list that loadPlanData, deleteData and the update methods
        // modify.
        mListAdapter = new PlanListAdapter(mPlanBeans);
        initRecyclerView();

        // Each time the app bar's vertical offset changes, both spinners get updatePopupWindow, so
        // a collapse triggered by onSpinnerClick also reaches their popups.
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                mPlanSpinnerDataType.updatePopupWindow();
                mPlanSpinnerListType.updatePopupWindow();
            }
        });
    }

    /**
     * Refetches this card by id after an edit. The HUD is dismissed on error and on any response.
     * Only code 1 copies the respData fields into the existing mCurrentCardBean and calls
     * initData, which at that point only redraws the header because the adapter already exists.
     * The plan list is not reloaded.
     */
    private void updateCardBean() {
        RemindUtil.remindHUD(CardPlanActivity.this);
        //请求参数
        Map<String, String> param = new HashMap<>();
        param.put("bankcard_id", mCurrentCardBean.getId());
        RequestHelper requestHelper = new RequestHelper(true, true, true,
                new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        requestHelper.getRequestApi().loadCreditCardData(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        RemindUtil.dismiss();
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        RemindUtil.dismiss();
                        Log.e("2018", "单张卡片获取->" + topBean.getCode());
                        if (topBean.getCode() == 1) {
                            JSONObject data = topBean.getResponse().optJSONObject("respData");

                            // The server sends seconds; multiplying by 1000L stores the
                            // milliseconds that initData formats, e.g. 1700000000 becomes
                            // 1700000000000.
                            mCurrentCardBean.setRepay_day_date(data.optLong("repay_day_date") * 1000L);

                            // 1 maps to true; any other value, or a missing key (optInt yields 0),
                            // maps to false.
                            mCurrentCardBean.setRepay_status(data.optInt("repay_status") == 1);

                            mCurrentCardBean.setSurplusrepay(data.optString("surplusrepay"));

                            mCurrentCardBean.setThissholdrepay(data.optString("thissholdrepay"));

                            // Turned back into a string because the bean stores it as text; a
                            // missing key gives "0", shown as "0天后应还".
                            mCurrentCardBean.setDistance_day(data.optInt("distance_day") + "");

                            mCurrentCardBean.setCan_planning(data.optInt("can_planning"));

                            mCurrentCardBean.setBankcard_num(data.optString("bankcard_num"));

                            mCurrentCardBean.setTmp_line(data.optString("tmp_line"));

                            // The id is overwritten from the response, so later list loads and
                            // refetches use whatever id the server returns.
                            mCurrentCardBean.setId(data.optString("id"));

                            mCurrentCardBean.setBalance(data.optString("balance"));

                            mCurrentCardBean.setBankcard_name(data.optString("bankcard_name"));

                            mCurrentCardBean.setTmp_line_day(data.optString("tmp_line_day"));

                            mCurrentCardBean.setCardholder(data.optString("cardholder"));

                            mCurrentCardBean.setBill_day(data.optString("bill_day"));

                            mCurrentCardBean.setUser_id(data.optString("user_id"));

                            mCurrentCardBean.setBill_day_date(data.optLong("bill_day_date") * 1000L);

                            mCurrentCardBean.setExpiry_date(data.optLong("expiry_date") * 1000L);

                            mCurrentCardBean.setCvv2(data.optString("cvv2"));

                            mCurrentCardBean.setBankcard_tel(data.optString("bankcard_tel"));

                            mCurrentCardBean.setFix_line(data.optString("fix_line"));

                            // Re-renders the header from the refreshed bean.
                            initData();
                        }
                    }
                });
    }

    /**
     * Binds the views, fills the spinners and wires listeners. The edit, POS-plan, auto-repay and
     * bill-sync views all go to this activity's onClick.
     */
    public void initView() {
        mSimpleToolbar = (SimpleToolbar) findViewById(R.id.tool_bar);
        mRecyclerView = (SwipeMenuRecyclerView) findViewById(R.id.recycler_view);
        mPlanSpinnerDataType = (PlanSpinner) findViewById(R.id.plan_spinner_data_type);
        mPlanSpinnerListType = (PlanSpinner) findViewById(R.id.plan_spinner_list_type);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);

        mTextViewShouldMoney = (TextView) findViewById(R.id.text_view_should_money);
        mTextViewShouldMoneyDay = (TextView) findViewById(R.id.text_view_should_money_day);
        mTextViewBillDay = (TextView) findViewById(R.id.text_view_bill_day);
        mTextViewRefundDay = (TextView) findViewById(R.id.text_view_refund_day);

        mCheckBoxSort = (CheckBox) findViewById(R.id.check_box_sort);

        initSpinner();

        //编辑信息按钮
        findViewById(R.id.image_view_edit).setOnClickListener(this);
        //POS规划
        findViewById(R.id.text_view_pos_plan).setOnClickListener(this);
        //自动还款
        findViewById(R.id.text_view_auto_refund).setOnClickListener(this);
        //账单同步
        findViewById(R.id.text_view_bill_sysnchronous).setOnClickListener(this);
        //时间排序
        mCheckBoxSort.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A sort change resets mCurrentPage to 1, so the next successful response clears
                // mPlanBeans instead of appending to it.
                if (isChecked) {
                    mTypeSort = "2";
                } else {
                    mTypeSort = "1";
                }
                mCurrentPage = 1;
                loadPlanData();
            }
        });

        mSimpleToolbar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        })
                .setRightIconClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the bill screen for the card currently held, including any fields
                        // refreshed by updateCardBean.
                        BillActivity.actionStart(CardPlanActivity.this, mCurrentCardBean);
                    }
                });
    }

    /**
     * The order of each list must match the position switch in onItemSelect. For example, "其他消费"
     * sits at index 3, which maps mType1 to "Others"; reordering here without changing that switch
     * sends the wrong filter.
     */
    private void initSpinner() {
        mPlanSpinnerDataType.setOnSpinnerClickListener(this);
        mPlanSpinnerListType.setOnSpinnerClickListener(this);

        List<String> dataTypes = new ArrayList<>();
        dataTypes.add("全部");
        dataTypes.add("POS规划");
        dataTypes.add("自动规划");
        dataTypes.add("其他消费");
        mPlanSpinnerDataType.setList(dataTypes);

        List<String> listTypes = new ArrayList<>();
        listTypes.add("不限");
        listTypes.add("今日操作");
        listTypes.add("明日操作");
        mPlanSpinnerListType.setList(listTypes);

        mPlanSpinnerDataType.setOnItemSelectListener(this);
        mPlanSpinnerListType.setOnItemSelectListener(this);
    }

    /**
     * Sets up the swipe delete menu, the delete action, paged loading, the empty view and the taps
     * on row children, all over mListAdapter and mPlanBeans.
     */
    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu,
                                     int viewType) {
                // Only rows whose adapter view type is SHOW_DELETE or SHOW_DELETE_TAG (a POS
                // repayment with its tag) get the delete item; rows of any other type swipe with
                // no menu.
                if (viewType == PlanBean.SHOW_DELETE || viewType == PlanBean.SHOW_DELETE_TAG) {
                    // The button width comes from a dimension resource, so it scales with screen
                    // density.
                    int width = getResources().getDimensionPixelSize(R.dimen.album_dp_80);
                    SwipeMenuItem deleteItem = new SwipeMenuItem(CardPlanActivity.this);
                    deleteItem.setText("删除");
                    deleteItem.setTextSize(16);
                    deleteItem.setWidth(width);
                    deleteItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                    deleteItem.setBackgroundColor(Color.parseColor("#FF0000"));
                    deleteItem.setTextColor(Color.parseColor("#FFFFFF"));
                    swipeRightMenu.addMenuItem(deleteItem);
                }
            }
        };
        mRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
        mRecyclerView.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge) {
                // The menu is closed first so that the row does not stay swiped open. The adapter
                // position is then passed to deleteItem, which uses it directly as an index into
                // mPlanBeans.
                menuBridge.closeMenu();
                final int adapterPosition = menuBridge.getAdapterPosition();
                final int menuPosition = menuBridge.getPosition();
                deleteItem(adapterPosition);
            }
        });

        // Load-more calls loadPlanData with the current mCurrentPage, which the previous
        // successful response has already advanced to the next page.
        mListAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadPlanData();
            }
        }, mRecyclerView);
        mListAdapter.disableLoadMoreIfNotFullPage();
        mListAdapter.setEnableLoadMore(true);
        // The no-data layout is shown whenever mPlanBeans is empty, including after a failed
        // page-1 load clears it.
        mListAdapter.setEmptyView(R.layout.layout_no_data);
        mRecyclerView.setAdapter(mListAdapter);

        //监听控件点击
        mListAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.show_state:
                        // Only rows with is_pos "11" (the value the POS filter sends) and
                        // operation "0" open AdjustActivity; taps on other rows' state view do
                        // nothing. The row's done_type travels as "type", and the edited values
                        // come back under RESULT_CODE_UPDATE.
                        if (mPlanBeans.get(position).getIs_pos().equals("11") && mPlanBeans.get
                                (position).getOperation().equals("0")) {
                            DesignBean designBean = new DesignBean(mPlanBeans.get(position));
                            Intent intent = new Intent(CardPlanActivity.this, AdjustActivity.class);
                            intent.putExtra("type", mPlanBeans.get(position).getDone_type());
                            intent.putExtra("intent", true);
                            intent.putExtra("bean", designBean);
                            startActivityForResult(intent, RESULT_CODE_UPDATE);
                        }
                        break;
                    case R.id.text_view_tag:
                        // setTag checks its own conditions, so a tap here can end with no dialog
                        // at all.
                        setTag(mPlanBeans.get(position));
                        break;
                }
            }
        });
    }

    /**
     * 获取规划列表
     */
    private void loadPlanData() {
        //请求参数
        Map<String, String> param = new HashMap<>();
        // Builds the query from the shared filter state. On code 1, each respData object becomes a
        // PlanBean; page 1 replaces the list and later pages append to it. count_page decides
        // whether load-more ends, and mCurrentPage advances only after a successful page, so a
        // failed page is requested again on the next load-more.
        param.put("is_pos", mType1);
        param.put("operation", mType2);
        param.put("userbankcard_ids", mCurrentCardBean.getId());
        param.put("num", "10");
        param.put("page", "" + mCurrentPage);
        param.put("sort", mTypeSort);
        RequestHelper requestHelper = new RequestHelper(true, true, true,
                new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        // A newer load replaces one still in flight, so a stale page never reaches the new list.
        if (mPlanLoad != null) mPlanLoad.unsubscribe();
        mPlanLoad = requestHelper.getRequestApi().loadPlaningData(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        mListAdapter.loadMoreFail();
                        Log.e("2018", "规划列表失败->" + e.toString());
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        Log.e("2018", "规划列表->" + topBean.getCode());
                        if (topBean.getCode() == 1) {
                            List<PlanBean> planBeans = new ArrayList<>();
                            JSONArray data = topBean.getResponse().optJSONArray("respData");
                            // Fields are read with optString, so a missing key leaves its default
                            // text in the bean instead of throwing.
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject temp = data.optJSONObject(i);
                                PlanBean planBean = new PlanBean();
                                planBean.setId(temp.optString("id"));
                                planBean.setOperation(temp.optString("operation"));
                                planBean.setAmount(temp.optString("amount"));
                                planBean.setB_name(temp.optString("b_name"));
                                planBean.setBankcard_name(temp.optString("bankcard_name"));
                                planBean.setBcard_num(temp.optString("bcard_num"));
                                planBean.setUpdate_time(temp.optString("update_time"));
                                planBean.setDone_msg(temp.optString("done_msg"));
                                planBean.setDone_type(temp.optString("done_type"));
                                planBean.setAdd_time(temp.optString("add_time"));
                                planBean.setIs_pos(temp.optString("is_pos"));
                                planBean.setUserbankcard_id(temp.optString("userbankcard_id"));
                                planBean.setPlan_type(temp.optString("plan_type"));
                                planBeans.add(planBean);
                            }
                            // Page 1 means a first load or a filter or sort change, so the old
                            // rows must go before the new page is added.
                            if (mCurrentPage == 1) {
                                mPlanBeans.clear();
                            }
                            mPlanBeans.addAll(planBeans);
                            mListAdapter.notifyDataSetChanged();

                            //判断是否还有更多数据
                            int allPage = topBean.getResponse().optInt("count_page");
                            // With count_page 3, pages 1 and 2 call loadMoreComplete and page 3
                            // calls loadMoreEnd. A missing count_page reads as 0, which ends
                            // paging after the first page.
                            if (mCurrentPage >= allPage) {
                                mListAdapter.loadMoreEnd();
                            } else {
                                mListAdapter.loadMoreComplete();
                            }
                            // The next load-more, or a reset to 1 by a filter change, uses this
                            // value.
                            mCurrentPage++;
                        } else {
                            //刷新时失败清空列表
                            if (mCurrentPage == 1) {
                                mPlanBeans.clear();
                                mListAdapter.notifyDataSetChanged();
                            }
                            mListAdapter.loadMoreFail();
                        }
                    }
                });
    }

    /**
     * Offers to mark a POS repayment as done. The dialog appears only for done_type "huankuan",
     * operation "0" and is_pos "11", and only when StateUtil reports a network; otherwise the tap
     * has no effect. Confirming posts the plan id and the app version. Code 1 flips the row
     * locally through tagData, and the server's message is shown whatever the code.
     */
    private void setTag(final PlanBean bean) {
        boolean show = bean.getDone_type().equals("huankuan") && bean.getOperation().equals("0")
                && bean.getIs_pos().equals("11");
        if (show) {
            if (StateUtil.isNetworkAvailable()) {
                new AlertDialog.Builder(CardPlanActivity.this)
                        .setTitle("标记交易成功")
                        .setMessage("如此次笔交易已经还款成功，请进行标记交易成功")
                        .setPositiveButton("标记", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                RemindUtil.remindHUD(CardPlanActivity.this);
                                Map<String, String> param = new HashMap<>();
                                param.put("auto_planning_id", bean.getId());
                                // The app version is sent alongside the plan id, as the delete
                                // request in deleteItem also does.
                                param.put("version", BaseApplication.getVersion());
                                RequestHelper requestHelper = new RequestHelper(new SpecialConverterFactory
                                        (SpecialConverterFactory.ConverterType.Converter_Single));
                                requestHelper.getRequestApi()
                                        .requestCommon(getString(R.string.slink_do_huankuan_pos), param)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Subscriber<TopBean>() {
                                            @Override
                                            public void onCompleted() {
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                RemindUtil.dismiss();
                                                Toast.makeText(BaseApplication.getContext(),
                                                        "连接超时", Toast.LENGTH_SHORT).show();
                                            }

                                            @Override
                                            public void onNext(TopBean topBean) {
                                                RemindUtil.dismiss();
                                                if (topBean.getCode() == 1) {
                                                    // tagData sets operation to "1", so the row no
                                                    // longer meets this method's condition or the
                                                    // AdjustActivity condition in the child-click
                                                    // handler.
                                                    tagData(bean);

                                                }
                                                Toast.makeText(BaseApplication.getContext(),
                                                        topBean.getMessage(),
                                                        Toast.LENGTH_SHORT).show();

                                            }
                                        });
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        }
    }

    /**
     * Deletes the plan at the given adapter position on the server. The HUD is dismissed on error
     * and on any response, and the server's message is shown for every response, success or not.
     */
    public void deleteItem(final int adapterPosition) {
        RemindUtil.remindHUD(CardPlanActivity.this);
        //请求参数
        Map<String, String> param = new HashMap<>();
        // The bean is taken before the asynchronous call, so the row removed on success is the one
        // that was swiped, even if the list changes while the request runs.
        final PlanBean plan = mPlanBeans.get(adapterPosition);
        param.put("auto_planning_id", plan.getId());
        param.put("version", BaseApplication.getVersion());
        // This request uses the Converter_Trans converter with DesignBean.class, while setTag uses
        // Converter_Single.
        RequestHelper requestHelper = new RequestHelper(new SpecialConverterFactory
                (SpecialConverterFactory.ConverterType.Converter_Trans, DesignBean.class));
        requestHelper.getRequestApi()
                .requestCommon(getString(R.string.slink_del_planning), param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        RemindUtil.dismiss();
                        Toast.makeText(CardPlanActivity.this.getApplicationContext(), "连接失败",
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        RemindUtil.dismiss();
                        if (topBean.getCode() == 1) {
                            // The row sent is removed by its id, wherever the list holds it now.
                            deleteData(plan);
                        }
                        Toast.makeText(CardPlanActivity.this.getApplicationContext(),
                                topBean.getMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Only RESULT_OK results are handled; a cancelled AdjustActivity or card editor changes
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RESULT_CODE_UPDATE:
                    // A "type" of "xiaofei" updates both the amount and the business name; any
                    // other type, including a missing one, updates only the amount. Both patch
                    // mPlanBeans in place without reloading the page.
                    String type = data.getStringExtra("type");
                    if ("xiaofei".equals(type)) {
                        updateXFLocationData(data.getStringExtra("id"), data.getStringExtra("money"), data.getStringExtra
                                ("business_name"));
                    } else {
                        updateHKLocationData(data.getStringExtra("id"), data.getStringExtra("money"));
                    }
                    break;
                case RESULT_CODE_UPDATE_CARD:
                    //编辑信用卡后获取当前信用卡数据
                    updateCardBean();
                    break;
            }
        }
    }

    /**
     * Scans the list and removes rows whose id equals the given bean's id, calling
     * notifyDataSetChanged after each removal.
     */
    public void deleteData(PlanBean bean) {
        for (int i = 0; i < mPlanBeans.size(); i++) {
            if (mPlanBeans.get(i).getId().equals(bean.getId())) {
                mPlanBeans.remove(i);
                mListAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Sets the new amount on every row with the given id, then refreshes the list once after the
     * scan.
     */
    public void updateHKLocationData(String id, String money) {
        for (int i = 0; i < mPlanBeans.size(); i++) {
            if (mPlanBeans.get(i).getId().equals(id)) {
                mPlanBeans.get(i).setAmount(money);
            }
        }
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Like updateHKLocationData, but also replaces the business name on matching rows.
     */
    public void updateXFLocationData(String id, String money, String business) {
        for (int i = 0; i < mPlanBeans.size(); i++) {
            if (mPlanBeans.get(i).getId().equals(id)) {
                mPlanBeans.get(i).setAmount(money);
                mPlanBeans.get(i).setB_name(business);
            }
        }
        mListAdapter.notifyDataSetChanged();
    }


    /**
     * Sets operation to "1" on rows whose id matches, which the adapter and the tap handlers then
     * treat as already done.
     */
    public void tagData(PlanBean bean) {
        for (int i = 0; i < mPlanBeans.size(); i++) {
            if (mPlanBeans.get(i).getId().equals(bean.getId())) {
                mPlanBeans.get(i).setOperation("1");
                mListAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onSpinnerClick() {
        // Tapping either spinner collapses the app bar; the offset listener added in initData then
        // calls updatePopupWindow on both spinners.
        mAppBarLayout.setExpanded(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_view_edit: {
                //编辑信用卡
                Intent intent = new Intent(CardPlanActivity.this, AddCardActivity.class);
                // Opens the card editor in edit mode under RESULT_CODE_UPDATE_CARD, so a
                // successful edit leads to updateCardBean.
                intent.putExtra("type", AddCardActivity.TYPE_EDIT);
                startActivityForResult(intent, RESULT_CODE_UPDATE_CARD);
            }
            break;
            case R.id.text_view_pos_plan: {
                // Both planning buttons open their screens only when can_planning is 1; any other
                // value shows "该卡片已规划".
                if (mCurrentCardBean.isCan_planning() == 1) {
                    DesignPosActivity.actionStart(CardPlanActivity.this, mCurrentCardBean);
                } else {
                    ToastUtils.show(CardPlanActivity.this.getApplicationContext(), "该卡片已规划");
                }
            }
            break;
            case R.id.text_view_auto_refund: {
                if (mCurrentCardBean.isCan_planning() == 1) {
                    DesignSureActivity.actionStart(CardPlanActivity.this, mCurrentCardBean, false);
                } else {
                    ToastUtils.show(CardPlanActivity.this.getApplicationContext(), "该卡片已规划");
                }
            }
            break;
            case R.id.text_view_bill_sysnchronous: {

                // The current card, possibly refreshed since onCreate, is stored in DataUtil again
                // before the export screen starts.
                DataUtil.setCardBean(mCurrentCardBean);
                ExportEachActivity.ExportBankType type = ExportEachActivity.ExportBankType.transFrom(mCurrentCardBean
                        .getBankcard_name());
                // The bank type is derived from the card's bank name; ExportNotSupport means no
                // export screen, only a toast.
                if (type == ExportEachActivity.ExportBankType.ExportNotSupport) {
                    ToastUtils.show(CardPlanActivity.this, "当前不支持此银行");
                    return;
                }
                ExportEachActivity.actionStart(CardPlanActivity.this, type);
            }
            break;
        }
    }

    /**
     * Both spinners share this handler and are told apart by view id. A position outside the
     * listed cases leaves the filter value unchanged. Every selection then resets to page 1 and
     * reloads, so the list is replaced instead of appended to.
     */
    @Override
    public void onItemSelect(View view, int position, String text) {
        switch (view.getId()) {
            case R.id.plan_spinner_data_type: {
                switch (position) {
                    case 0:
                        mType1 = "";
                        break;
                    case 1:
                        mType1 = "11";
                        break;
                    case 2:
                        mType1 = "10";
                        break;
                    case 3:
                        mType1 = "Others";
                        break;
                }
            }
            break;
            case R.id.plan_spinner_list_type: {
                switch (position) {
                    case 0:
                        mType2 = "";
                        break;
                    case 1:
                        mType2 = "1";
                        break;
                    case 2:
                        mType2 = "2";
                        break;
                }
            }
            break;
        }
        // Page 1 makes the success handler in loadPlanData clear the old rows before adding the
        // newly filtered ones.
        mCurrentPage = 1;
        loadPlanData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
