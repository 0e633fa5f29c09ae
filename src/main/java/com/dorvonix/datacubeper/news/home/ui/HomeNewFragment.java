package com.dorvonix.datacubeper.news.home.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.CardBean;
import com.dorvonix.datacubeper.bean.EventBusBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.common.event.CardEvent;
import com.dorvonix.datacubeper.common.event.PosAdjustEvent;
import com.dorvonix.datacubeper.news.applyreceipt.ui.ReceiptGuideActivity;
import com.dorvonix.datacubeper.news.common.bean.HomeItem;
import com.dorvonix.datacubeper.news.common.utils.PagingScrollHelper;
import com.dorvonix.datacubeper.news.common.utils.ToastUtils;
import com.dorvonix.datacubeper.news.common.view.SimpleToolbar;
import com.dorvonix.datacubeper.news.home.adapter.HomeNewAdapter;
import com.dorvonix.datacubeper.news.home.adapter.HomeNewItemAdapter;
import com.dorvonix.datacubeper.news.home.logic.HomeLogic;
import com.dorvonix.datacubeper.news.plan.ui.PlanCardListActivity;
import com.dorvonix.datacubeper.others.ClintDB;
import com.dorvonix.datacubeper.others.ClintDBRes;
import com.dorvonix.datacubeper.others.EnvType;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.ui.activity.AddCardActivity;
import com.dorvonix.datacubeper.ui.activity.ApplyActivity;
import com.dorvonix.datacubeper.ui.activity.BalanceActivity;
import com.dorvonix.datacubeper.ui.activity.BankingActivity;
import com.dorvonix.datacubeper.ui.activity.DesignActivity;
import com.dorvonix.datacubeper.ui.activity.DesignPickerActivity;
import com.dorvonix.datacubeper.ui.activity.ExportEachActivity;
import com.dorvonix.datacubeper.ui.activity.FenRunRecordActivity;
import com.dorvonix.datacubeper.ui.activity.KBVipActivity;
import com.dorvonix.datacubeper.ui.activity.MemUpgradeActivity;
import com.dorvonix.datacubeper.ui.activity.NewsActivity;
import com.dorvonix.datacubeper.ui.activity.PosApplyActivity;
import com.dorvonix.datacubeper.ui.activity.PosApplyFailActivity;
import com.dorvonix.datacubeper.ui.activity.SimpleShowActivity;
import com.dorvonix.datacubeper.ui.activity.TestMessActivity;
import com.dorvonix.datacubeper.ui.activity.TradeCloseActivity;
import com.dorvonix.datacubeper.ui.activity.UpgradeVip2Activity;
import com.dorvonix.datacubeper.ui.activity.UpgradeVipActivity;
import com.dorvonix.datacubeper.ui.activity.VertifiedActivity;
import com.dorvonix.datacubeper.ui.activity.WebUrlActivity;
import com.dorvonix.datacubeper.ui.activity.YDVipActivity;
import com.dorvonix.datacubeper.ui.fragment.HomeFragment;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.SizeUtil;
import com.dorvonix.datacubeper.utils.StateUtil;
import com.dorvonix.datacubeper.widget.CommonDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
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

public class HomeNewFragment extends Fragment implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    private RecyclerView mRecyclerViewMenu;

    private HomeNewAdapter mAdapter;

    private HomeLogic mLogic;

    private List<CardBean> mCardBeanList;
    private List<HomeItem> mMenuHomeItems;

    private TextView mTextViewMyCard;
    private TextView mTextViewBalance;
    private TextView mTextViewFenRun;

    private RadioGroup mRadioGroupIndicator;

    private EditText mEditTextCardNum;

    private SimpleToolbar mSimpleToolBar;

    private int mScrollY = 0;
    private int range = 0;
    private static final int HOME_MENU_PAGE_SIZE = 4;

    private ClintDB clintDB;

    private int mFailCardNum;

    private View mViewFailCard;
    private TextView mTextViewFailCard;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View managerView = inflater.inflate(R.layout.fragment_home_new, container, false);
        EventBus.getDefault().register(this);
        mRecyclerView = managerView.findViewById(R.id.recycler_view);
        mSimpleToolBar = managerView.findViewById(R.id.tool_bar);
        mViewFailCard = managerView.findViewById(R.id.show_bottom);
        mTextViewFailCard = managerView.findViewById(R.id.show_warn);


        mLogic = new HomeLogic();

        clintDB = new ClintDB(getActivity());

        mCardBeanList = new ArrayList<>();
        mMenuHomeItems = new ArrayList<>();

        mAdapter = new HomeNewAdapter(R.layout.account_recycler_item_new, mCardBeanList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);

        mSimpleToolBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EnvType.agencyType() == EnvType.YinDian) {
                    WebUrlActivity.actionStart(getActivity(), "VIP教程", "http://mp.weixin.qq.com/s/SuvG3G3lW7JC8RjFUT9MVw", true);
                } else if (EnvType.agencyType() == EnvType.YunDai) {
                    startActivity(new Intent(getActivity(), YDVipActivity.class));
                } else if (EnvType.agencyType() == EnvType.DouHao) {
                    startActivity(new Intent(getActivity(), KBVipActivity.class));
                } else if (EnvType.agencyType() == EnvType.ZhaoQian) {
                    WebUrlActivity.actionStart(getActivity(), "VIP教程", "https://x.eqxiu.com/s/D827XlW7", true);
                } else if (EnvType.agencyType() == EnvType.ZhiDa) {
                    WebUrlActivity.actionStart(getActivity(), "VIP教程", "https://mp.weixin.qq.com/s?__biz=MzIzMDQzNDEyOA==&mid=2247488600&idx=1&sn=5e794a925185bae2dbf2b6a12a5783cf&chksm=e8b22067dfc5a97175c7dc9d40f6f291b4da0556f869b8047d6cae2e68525ce055ce78e7ba0e#rd", true);
                } else {
                    Toast.makeText(BaseApplication.getContext(), "未开放", Toast.LENGTH_SHORT).show();
                }
            }
        }).setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), NewsActivity.class));
            }
        });


        mViewFailCard.setOnClickListener(this);
        initHeaderView();
        initFooterView();
        onScrollChangeEvent();

        adapterClickEvent();
        requestBalance();
        loadMenuHomeItem();
        return managerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (DataUtil.getViewPager().getCurrentItem() == 0) {
            getCreditCardList();
            requestBalance();
            requestNewNum();
        }
    }

    private void requestBalance() {
        if (StateUtil.isNetworkAvailable()) {
            RequestHelper requestHelper = new RequestHelper(false, true, false, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            requestHelper.getRequestApi().requestMess(BaseApplication.getUser_id(), BaseApplication.getKey(), getString(R.string.slink_data_balance))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<TopBean>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(TopBean topBean) {
                    Log.e("2018", "首页数据->" + topBean.getResponse().toString());
                    if (topBean.getCode() == 1) {
                        mTextViewBalance.setText(Html.fromHtml(String.format
                                (getResources().getString(R.string.account_balance), topBean.getResponse().optJSONObject("respData").optString("user_balance"))));
                        mTextViewFenRun.setText(Html.fromHtml(String.format
                                (getResources().getString(R.string.add_up_FenRun), topBean.getResponse().optJSONObject("respData").optString("user_fenruns"))));
                    } else {
                        ToastUtils.show(getActivity(), topBean.getMessage());
                    }

                }
            });
        }

    }

    private void adapterClickEvent() {
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (mCardBeanList.get(position) != null) {
                    switch (view.getId()) {
                        case R.id.show_layout:
                            startActivity(new Intent(getActivity(), CardPlanActivity.class).putExtra("bean", (Serializable) mCardBeanList.get(position)));
                            break;
                        case R.id.show_manager:
                            CardBean bean = mCardBeanList.get(position);
                            if (bean.isCan_planning() == 1) {
                                DesignPickerActivity.actionStart(getActivity(), bean);
                            } else if (bean.isCan_planning() == 2) {
                                showTipsDialog(bean.getId(), bean.getBankcard_num());
                            }
                            break;
                        case R.id.show_syn:
                            DataUtil.setCardBean(mCardBeanList.get(position));
                            ExportEachActivity.ExportBankType exportBankType = ExportEachActivity.ExportBankType.transFrom(mCardBeanList.get(position).getBankcard_name());

                            if (exportBankType == ExportEachActivity.ExportBankType.ExportNotSupport) {
                                ToastUtils.show(getActivity(), "当前不支持此银行");
                            } else {
                                ExportEachActivity.actionStart(getActivity(), exportBankType);
                            }
                            break;

                    }
                }
            }
        });

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });


        mAdapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                return true;
            }
        });
    }

    private void showTipsDialog(final String id, String cardNum) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("取消规划？")
                .setMessage("该张信用卡卡号为" + cardNum)
                .setPositiveButton("确定取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelPlan(id);
                    }
                })
                .setNeutralButton("我再想想", null)
                .create();
        dialog.show();
    }

    private void cancelPlan(String id) {
        RemindUtil.remindHUD(getActivity());
        Map<String, String> map = new HashMap<>();
        map.put("bankcard_id", id);
        RequestHelper requestHelper = new RequestHelper(true, true, true, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        requestHelper.getRequestApi().cancelPlan(map)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<TopBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                RemindUtil.dismiss();
            }

            @Override
            public void onNext(TopBean topBean) {
                RemindUtil.dismiss();
                ToastUtils.show(getActivity(), topBean.getMessage());
                if (topBean.getCode() == 1) {
                    EventBus.getDefault().post(new PosAdjustEvent("update"));
                    getCreditCardList();
                }
            }
        });
    }

    private void initHeaderView() {
        View headerView = getActivity().getLayoutInflater().inflate(R.layout.layout_list_header_view_home, null);
        mTextViewMyCard = headerView.findViewById(R.id.text_view_card_number);
        mTextViewBalance = headerView.findViewById(R.id.text_view_balance);
        mTextViewFenRun = headerView.findViewById(R.id.text_view_FenRun);
        mRecyclerViewMenu = headerView.findViewById(R.id.recycler_view_menu);
        mRadioGroupIndicator = headerView.findViewById(R.id.radio_group_indicator);
        mEditTextCardNum = headerView.findViewById(R.id.edit_text_card_number);
        headerView.findViewById(R.id.text_view_card_test).setOnClickListener(this);
        headerView.findViewById(R.id.text_view_add_card).setOnClickListener(this);

        mAdapter.addHeaderView(headerView);

        mTextViewBalance.setText(Html.fromHtml(String.format(getResources().getString(R.string.account_balance), "-")));
        mTextViewFenRun.setText(Html.fromHtml(String.format(getResources().getString(R.string.add_up_FenRun), "-")));

        mTextViewBalance.setOnClickListener(this);
        mTextViewFenRun.setOnClickListener(this);
    }

    private void initFooterView() {
        View footerView = getActivity().getLayoutInflater().inflate(R.layout.layout_list_footer_view_home, null);

        mAdapter.addFooterView(footerView);
    }

    private void initMenuRecyclerView() {
        int addSize = HOME_MENU_PAGE_SIZE - mMenuHomeItems.size() % HOME_MENU_PAGE_SIZE >= HOME_MENU_PAGE_SIZE ?
                0 : HOME_MENU_PAGE_SIZE - mMenuHomeItems.size() % HOME_MENU_PAGE_SIZE;
        for (int i = 0; i < addSize; i++) {
            mMenuHomeItems.add(new HomeItem());
        }
        HomeNewItemAdapter adapter = new HomeNewItemAdapter(R.layout.layout_list_item_home_menu, mMenuHomeItems);
        mRecyclerViewMenu.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mRecyclerViewMenu.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                onMenuClick(position);
            }
        });

        PagingScrollHelper scrollHelper = new PagingScrollHelper();
        scrollHelper.setUpRecycleView(mRecyclerViewMenu);
        scrollHelper.setIndicator(getActivity(), mRadioGroupIndicator,
                mMenuHomeItems.size() / HOME_MENU_PAGE_SIZE, R.drawable.ic_radio_indicator_selector);
        scrollHelper.setOnPageChangeListener(new PagingScrollHelper.onPageChangeListener() {
            @Override
            public void onPageChange(int index) {

            }
        });
    }

    private void loadMenuHomeItem() {
        Map<String, String> map = new HashMap<>();
        map.put("org_number", getResources().getString(R.string.org_number));

        RequestHelper requestHelper = new RequestHelper(true, true, true, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        requestHelper.getRequestApi().loadHomeIconData(map)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<TopBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.e("2018", "图标-->失败");
                ToastUtils.show(getActivity(), "连接失败 " + e.toString());
            }

            @Override
            public void onNext(TopBean topBean) {
                Log.e("2018", "图标--> " + topBean.getResponse().toString());
                if (topBean.getCode() == 1) {
                    JSONArray array = topBean.getResponse().optJSONArray("respData");
                    mMenuHomeItems.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        HomeItem item = new HomeItem();
                        item.setImage(object.optString("oh_pic"));
                        item.setTag(object.optString("oh_tag"));
                        item.setTitle(object.optString("oh_name"));
                        item.setUrl(object.optString("oh_website"));
                        mMenuHomeItems.add(item);
                    }
                    initMenuRecyclerView();
                }
            }
        });
    }

    private void requestNewNum() {
        if (StateUtil.isNetworkAvailable()) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.add(Calendar.MONTH, -2);
            Map<String, String> map = new HashMap<>();
            map.put("updated_at", "" + calendar.getTimeInMillis() / 1000);
            RequestHelper requestHelper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            requestHelper.getRequestApi().requestCommon(getString(R.string.slink_data_news_sys), map)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<TopBean>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onNext(TopBean topBean) {
                    if (topBean.getCode() != 1) return;
                    JSONArray notice = topBean.getResponse().optJSONObject("respData").optJSONArray("notice");
                    JSONArray sys_news = topBean.getResponse().optJSONObject("respData").optJSONArray("sys_news");
                    for (int i = 0; i < notice.length(); i++) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("mess_id", notice.optString(i));
                        contentValues.put("read", "0");
                        clintDB.insertData(ClintDBRes.ClintDBTbName.Tbl_Message, contentValues);
                    }
                    for (int i = 0; i < sys_news.length(); i++) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("mess_id", sys_news.optString(i));
                        contentValues.put("read", "0");
                        clintDB.insertData(ClintDBRes.ClintDBTbName.Tbl_News, contentValues);
                    }

                    int sumNum = 0;
                    Cursor cursor = clintDB.selectData(ClintDBRes.ClintDBTbName.Tbl_Message, new String[]{ClintDB.state("read", ClintDB.ClintDBStateType.StateType_Equal, "0")}, null);
                    sumNum += cursor.getCount();
                    cursor.close();
                    Cursor cursorNews = clintDB.selectData(ClintDBRes.ClintDBTbName.Tbl_News, new String[]{ClintDB.state("read", ClintDB.ClintDBStateType.StateType_Equal, "0")}, null);
                    sumNum += cursorNews.getCount();
                    cursorNews.close();
                    mSimpleToolBar.setAngle(sumNum > 99 ? 99 : sumNum);
                }
            });
        }
    }

    private void onMenuClick(final int position) {
        if (mMenuHomeItems.get(position) != null && mMenuHomeItems.get(position).getTag() != null) {
            switch (mMenuHomeItems.get(position).getTag()) {
                case "today_operation":
                    DesignActivity.actionStart(getActivity());
                    break;
                case "real_authentication":
                    VertifiedActivity.actionStart(getActivity());
                    break;
                case "upgrade_join":
                    if (EnvType.agencyType() == EnvType.KaKa) {
                        MemUpgradeActivity.actionStart(getActivity());
                    } else if (EnvType.agencyType() == EnvType.KaMaMa) {
                        Intent intent = new Intent(getActivity(), UpgradeVip2Activity.class);
                        startActivity(intent);
                    } else {
                        ApplyActivity.actionStart(getActivity());
                    }
                    break;
                case "apply_pos":
                    actionStart(getActivity());
                    break;
                case "bank_consultation":
                    BankingActivity.actionStart(getActivity(), 2);
                    break;
                case "receivables":
                    ReceiptGuideActivity.actionStart(getActivity());
                    break;
                case "pos":
                    startActivity(new Intent(getActivity(), PlanCardListActivity.class).putExtra("type", PlanCardListActivity.TYPE_POS_PLAN));
                    break;
                case "auto_plan":
                    startActivity(new Intent(getActivity(), PlanCardListActivity.class).putExtra("type", PlanCardListActivity.TYPE_AUTO_PLAN));
                    break;
                case "personal_taxation":
                case "blacklist_lending":
                case "blacklist_discredit":
                case "violation_inquiry":
                case "one_key_card":
                case "insurance_service":
                case "loan_area":
                    WebUrlActivity.actionStart(getActivity(), mMenuHomeItems.get(position).getTitle(), mMenuHomeItems.get(position).getUrl());
                    break;
            }
        }
    }

    private void onScrollChangeEvent() {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getActivity().getResources().getDisplayMetrics());

        int heights = SizeUtil.screenSize().widthPixels * 30 / 75;
        range = heights - actionBarHeight;

        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mScrollY = mScrollY + dy;

                if (mScrollY >= 0 && mScrollY < range) {
                    int alpha = (int) ((float) (mScrollY * 255) / range);
                    mSimpleToolBar.setBackgroundColor(Color.argb(alpha, 0, 122, 255));
                } else {
                    mSimpleToolBar.setBackgroundColor(Color.argb(255, 0, 122, 255));
                }
                //兼容在Y轴上的滑动回弹现象
                if (!mRecyclerView.canScrollVertically(-1)) {
                    mScrollY = 0;
                    mSimpleToolBar.setBackgroundColor(Color.argb(0, 0, 122, 255));
                }
            }
        });
    }

    private void deleteCreditCard(final CardBean cardBean) {
        View layoutDialogCode = LayoutInflater.from(getActivity()).inflate(R.layout.delete_card_dialog_layout, null);
        final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
        dialog.setContentView(layoutDialogCode);
        dialog.show();
        SizeUtil.setDialogAttribute(getActivity(), dialog, 0.9, 0.0);
        layoutDialogCode.findViewById(R.id.show_sure).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                dialog.dismiss();
                if (StateUtil.isNetworkAvailable()) {
                    RemindUtil.remindHUD(getActivity());
                    RequestHelper requestHelper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
                    requestHelper.getRequestApi().requestCard(cardBean.getId(), getString(R.string.slink_delete_card))
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<TopBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            RemindUtil.dismiss();
                            ToastUtils.show(getActivity(), "连接超时");
                        }

                        @Override
                        public void onNext(TopBean topBean) {
                            RemindUtil.dismiss();
                            ToastUtils.show(getActivity(), topBean.getMessage());
                            if (topBean.getCode() == 1) {
                                getCreditCardList();
                            }
                        }
                    });
                } else {
                    ToastUtils.show(getActivity(), "当前没有网络");
                }
            }
        });
        layoutDialogCode.findViewById(R.id.show_cancel).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void getCreditCardList() {
        Map<String, String> map = new HashMap<>();
        RequestHelper requestHelper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        requestHelper.getRequestApi().loadCreditCardData(map)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<TopBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(TopBean topBean) {

                Log.e("2018", "卡片数据->" + topBean.getCode());
                if (topBean.getCode() == 1) {
                    mCardBeanList.clear();
                    mCardBeanList.addAll(mLogic.parsingJson(topBean.getResponse()));
                    mTextViewMyCard.setText("我的卡片（" + mCardBeanList.size() + "）");
                    if (mCardBeanList.size() == 0) {
                        mCardBeanList.add(null);
                    }
                    mAdapter.notifyDataSetChanged();
                    EventBus.getDefault().post(new CardEvent(mCardBeanList));

                    mFailCardNum = topBean.getResponse().optJSONObject("respData").optInt("card_fail_count");
                    if (mFailCardNum > 0) {
                        mViewFailCard.setVisibility(View.VISIBLE);
                        mTextViewFailCard.setText(String.format("紧急：有%d张卡片交易关闭，请前往处理！", mFailCardNum));
                    } else {
                        mViewFailCard.setVisibility(View.GONE);
                    }
                } else {
                    mCardBeanList.clear();
                    mTextViewMyCard.setText("我的卡片（" + mCardBeanList.size() + "）");
                    mCardBeanList.add(null);
                    mAdapter.notifyDataSetChanged();
                }

            }
        });
    }

    private void actionStart(final Activity context) {
        if (StateUtil.isNetworkAvailable()) {
            RemindUtil.remindHUD(context);
            RequestHelper requestHelper = new RequestHelper(false, true, false, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            requestHelper.getRequestApi().requestMess(BaseApplication.getUser_id(), BaseApplication.getKey(), context.getString(R.string.slink_check_apply_status))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<TopBean>() {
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
                    Log.e("2018", "申请POS->" + topBean.getResponse().toString());
                    if (topBean.getResponse().optString("respCode").equals("0000")) {
                        int tua_status = topBean.getResponse().optJSONObject("respData").optInt("tua_status");
                        DataUtil.setMess(topBean.getResponse().optJSONObject("respData").optString("truename"));
                        switch (tua_status) {
                            case -1:
                                showDialog(getActivity(), "请先升级落地POS", true);
                                break;
                            //状态-1:升级落地POS 0:没申请 3：被拒绝 4：审核关闭，不允许申请
                            case 0:
                                PosApplyActivity.actionStart(context);
                                break;
                            case 1:
                                SimpleShowActivity.actionStart(context, 1, "申请开通POS");
                                break;
                            case 2:
                                SimpleShowActivity.actionStart(context, 8, "申请开通POS");
                                break;
                            case 3:
                                context.startActivity(new Intent(context, PosApplyFailActivity.class));
                                break;
                            case 4:
                                Toast.makeText(BaseApplication.getContext(), "审核关闭，不允许申请", Toast.LENGTH_SHORT).show();
                                break;
                            case 5:
                                SimpleShowActivity.actionStart(context, 2, "申请开通POS");
                                break;
                            case 6:
                                SimpleShowActivity.actionStart(context, 4, "申请开通POS");
                                break;
                            case 7:
                                SimpleShowActivity.actionStart(context, 6, "申请开通POS");
                                break;
                            case 61:
                                SimpleShowActivity.actionStart(context, 6, "申请开通POS");
                                break;
                            case 62:
                                Intent intentFail = new Intent(context, SimpleShowActivity.class);
                                intentFail.putExtra("type", 5);
                                intentFail.putExtra("message", topBean.getResponse().optJSONObject("respData").optString("tua_content"));
                                context.startActivity(intentFail);
                                break;
                            default:
                                SimpleShowActivity.actionStart(context, 3, "申请开通POS");
                                break;
                        }
                    } else {
                        Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                }
            });
        } else {
            Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
        }
    }

    public void showDialog(Activity activity, String text, boolean isPos) {
        CommonDialog dialog = new CommonDialog();
        dialog.setMessage(text);
        if (isPos) {
            dialog.setOKText("前往");
            dialog.setOnOKListener(new CommonDialog.OnOKListener() {
                @Override
                public void onOK() {
                    if (EnvType.agencyType() == EnvType.KaMaMa) {
                        startActivity(new Intent(getActivity(), UpgradeVip2Activity.class));
                    } else {
                        startActivity(new Intent(getActivity(), UpgradeVipActivity.class));
                    }
                }
            });
        } else {
            dialog.setCanCancel(false);
            dialog.setOKText("关闭");
        }
        dialog.show(getFragmentManager(), "HomeFragment");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /**
             * 账户余额
             */
            case R.id.text_view_balance:
                BalanceActivity.actionStart(getActivity());
                break;
            /**
             * 分润记录
             */
            case R.id.text_view_FenRun:
                startActivity(new Intent(getActivity(), FenRunRecordActivity.class));
                break;
            case R.id.text_view_card_test:
                TestMessActivity.actionStart(getActivity(), null);
                break;
            /**
             * 新增卡片
             */
            case R.id.text_view_add_card:
                AddCardActivity.actionStart(getActivity(), mEditTextCardNum.getText().toString());
                break;
            case R.id.show_bottom:
                TradeCloseActivity.actionStart(getActivity(), mFailCardNum);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * 接收刷新事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAcceptEvent(EventBusBean bean) {
        if (bean.getCla().equals(HomeFragment.class.getName())) {
            requestBalance();
            requestNewNum();
            getCreditCardList();
        }
    }

}
