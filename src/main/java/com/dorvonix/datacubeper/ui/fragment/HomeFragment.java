package com.dorvonix.datacubeper.ui.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.incrementadapter.IncrementAdapter;
import com.ct.incrementadapter.IncrementDecoration;
import com.ct.incrementadapter.IncrementHolder;
import com.ct.incrementadapter.IncrementModel;
import com.ct.incrementadapter.IndexPath;
import com.ct.incrementadapter.NoDoubleClickListener;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.EventBusBean;
import com.dorvonix.datacubeper.bean.HomeBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.news.applyreceipt.ui.ReceiptGuideActivity;
import com.dorvonix.datacubeper.news.common.utils.ToastUtils;
import com.dorvonix.datacubeper.others.ClintDB;
import com.dorvonix.datacubeper.others.ClintDBRes;
import com.dorvonix.datacubeper.others.EnvType;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.ui.activity.ApplyActivity;
import com.dorvonix.datacubeper.ui.activity.BalanceActivity;
import com.dorvonix.datacubeper.ui.activity.BankingActivity;
import com.dorvonix.datacubeper.ui.activity.DesignActivity;
import com.dorvonix.datacubeper.ui.activity.FenRunRecordActivity;
import com.dorvonix.datacubeper.ui.activity.MemUpgradeActivity;
import com.dorvonix.datacubeper.ui.activity.MyCaptureActivity;
import com.dorvonix.datacubeper.ui.activity.NewsActivity;
import com.dorvonix.datacubeper.ui.activity.PosApplyActivity;
import com.dorvonix.datacubeper.ui.activity.PosApplyFailActivity;
import com.dorvonix.datacubeper.ui.activity.QrShareActivity;
import com.dorvonix.datacubeper.ui.activity.ShareWalletActivity;
import com.dorvonix.datacubeper.ui.activity.SimpleShowActivity;
import com.dorvonix.datacubeper.ui.activity.UpgradeVip2Activity;
import com.dorvonix.datacubeper.ui.activity.UpgradeVipActivity;
import com.dorvonix.datacubeper.ui.activity.VertifiedActivity;
import com.dorvonix.datacubeper.ui.activity.WebUrlActivity;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.SizeUtil;
import com.dorvonix.datacubeper.utils.StateUtil;
import com.dorvonix.datacubeper.widget.CommonDialog;
import com.zaaach.citypicker.CityPickerActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 首页
 */
public class HomeFragment extends Fragment {
    /**
     * The request code for the city picker. It must not equal IntentIntegrator.REQUEST_CODE, since
     * that code is matched first in onActivityResult.
     */
    private static final int PICKER_CITY = 3;
    private View contentView;
    private TextView numText;
    private RecyclerView recyclerView;
    private IncrementAdapter incrementAdapter;
    /**
     * Outer index is the section: 0 holds the top actions, 1 the money figures and 2 the service
     * grid. The layout, span and divider choices all key off this index.
     */
    private List<List<HomeBean>> homeBeanData = new ArrayList<>();
    private ClintDB clintDB;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_home, container, false);

        // initBasicData must run first. It creates numText, homeBeanData and the adapter that both
        // requests write into.
        initBasicData();
        incrementEvent();
        requestBalance();
        requestNewNum();

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The refresh runs only when the shared ViewPager is on page 0. Resuming while another
        // page is showing skips the network calls.
        if (DataUtil.getViewPager().getCurrentItem() == 0) {
            requestBalance();
            requestNewNum();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //解析二维码结果
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (result != null) {
                if (result.getContents() == null) {
                    Toast.makeText(BaseApplication.getContext(), "取消了扫描", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(BaseApplication.getContext(), result.getContents(), Toast.LENGTH_SHORT).show();
                }
            } else {
                // A result the scanner library cannot parse is passed on to the default handling.
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PICKER_CITY:
                    if (data != null) {
                        String city = data.getStringExtra("picked_city");
                        Toast.makeText(BaseApplication.getContext(), city, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    //点击事件监听
    private void incrementEvent() {
        //选择城市
        contentView.findViewById(R.id.show_select).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(getActivity(), CityPickerActivity.class);
                startActivityForResult(intent, PICKER_CITY);
            }
        });

        //业务消息
        contentView.findViewById(R.id.show_share).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(getActivity(), NewsActivity.class);
                startActivity(intent);
            }
        });
    }

    //初始化基本数据
    private void initBasicData() {
        clintDB = new ClintDB(getActivity());

        contentView.findViewById(R.id.show_share).setVisibility(View.VISIBLE);
        // Paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);

        //初始化tool栏
        ((TextView) contentView.findViewById(R.id.show_title)).setText(getString(R.string.menu_home));
        contentView.findViewById(R.id.show_tool).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        numText = (TextView) contentView.findViewById(R.id.show_num);

        String[][] title = new String[][]{{"扫一扫", "二维码", "收款"}, {"账户余额", "累计分润"}, {
                "今日操作", "实名认证", "升级加盟", "申请POS", "借贷黑名单", "失信黑名单", "违章查询", "一键办卡",
                "贷款专区", "银行资讯", "保险服务"}};
        // For these agency types, the label at row 9 of section 2 is replaced. The image and the
        // click target at that row stay the same.
        if (EnvType.agencyType() == EnvType.YinDian || EnvType.agencyType() == EnvType.FuHuo
                || EnvType.agencyType() == EnvType.DaiFu || EnvType.agencyType() == EnvType.ShenYi
                || EnvType.agencyType() == EnvType.ZhaoQian || EnvType.agencyType() == EnvType.XiaMi) {
            title[2][9] = "贷款专区";
        }
        if (EnvType.agencyType() == EnvType.ZhaoQian) {
            // Agency type 7 swaps in a ten-label section 2 with a different order from the
            // default. The image row still has eleven entries, but the build loop stops at the
            // title length, so the last image goes unused.
            title[2] = new String[]{"今日操作", "实名认证", "升级加盟", "申请POS", "找钱专区", "借贷黑名单",
                    "失信黑名单", "违章查询", "一键办卡", "贷款专区"};
        }
        if (EnvType.agencyType() == EnvType.KaMaMa) {
            title[2][2] = "VIP升级";
        }
        if (EnvType.agencyType() == EnvType.YunDai) {
            title[2][9] = "小贷专区";
        }
        // Agency type 8 is also in the list above, so its row-9 label is set there first. These
        // lines then rename other positions.
        if (EnvType.agencyType() == EnvType.FuHuo){
            title[0][1] = "分享码";
            title[1][1] = "分享收益";

            title[2][0] = "我的还款";
            title[2][2] = "我要升级";
            title[2][7] = "我要办卡";
            title[2][10] = "我要投保";
        }

        // Section 1 uses 0 as its image. The binder sets an image only when the layout has an
        // image view.
        Integer[][] image = new Integer[][]{{R.drawable.icon_home0000, R.drawable.icon_home0001, R.drawable.icon_home0002}, {0, 0},
                {R.drawable.home_0200, R.drawable.home_0201, R.drawable.home_0202, R.drawable.home_0203, R.drawable
                        .home_0205, R.drawable.home_0206, R.drawable.home_0207, R.drawable.home_0208, R.drawable
                        .home_0209, R.drawable.home_0210, R.drawable.home_0211}};
        if (EnvType.agencyType() == EnvType.YunDai) {
            image[2][9] = R.drawable.hom_0213;
        }
        // Agency types 12 and 2 get a third cell in section 1. The image row is widened to match,
        // and requestBalance and the span lookup both check for this case.
        if (EnvType.agencyType() == EnvType.KaBao || EnvType.agencyType() == EnvType.ZhiDa) {
            title[1] = new String[]{"账户余额", "线上分润", "POS分润"};
            image[1] = new Integer[]{0, 0, 0};
        }

        for (int i = 0; i < title.length; i++) {
            List<HomeBean> homeBeanList = new ArrayList<>();
            for (int j = 0; j < title[i].length; j++) {
                // Images are indexed by the title lengths, so every image row must be at least as
                // long as its title row or this throws. Every cell starts with "-" as its detail
                // until the balance request fills it in.
                homeBeanList.add(new HomeBean(title[i][j], image[i][j], "-"));
            }

            homeBeanData.add(homeBeanList);
        }

        recyclerView = (RecyclerView) contentView.findViewById(R.id.show_recycler);

        //委托
        incrementAdapter = new IncrementAdapter(new IncrementAdapter.IncrementItem() {
            @Override
            public Integer numberOfItemInSection(Integer section) {
                return homeBeanData.get(section).size();
            }

            @Override
            public Integer itemLayoutForIndexPath(IndexPath indexPath) {
                // The section index picks the layout directly. This relies on homeBeanData holding
                // exactly three sections in this order.
                Integer[] layout = {R.layout.home_recycler_item_one, R.layout.home_recycler_item_two, R.layout
                        .home_recycler_item_three};

                return layout[indexPath.getSection()];
            }

            @Override
            public void willDisplayItem(IndexPath indexPath, IncrementHolder holder) {
                HomeBean bean = homeBeanData.get(indexPath.getSection()).get(indexPath.getRow());

                ((TextView) holder.itemView.findViewById(R.id.show_title)).setText(bean.getTitle());
                // Views missing from a layout are skipped, so one binder serves all three item
                // layouts.
                if (holder.itemView.findViewById(R.id.show_img) != null) {
                    ((ImageView) holder.itemView.findViewById(R.id.show_img)).setImageResource(bean.getImage());
                }
                if (holder.itemView.findViewById(R.id.show_money) != null) {
                    ((TextView) holder.itemView.findViewById(R.id.show_money)).setText(bean.getDetail());
                }
            }
        });
        //分区数目
        incrementAdapter.setIncrementSection(new IncrementAdapter.IncrementSection() {
            @Override
            public Integer numberOfSection() {
                return homeBeanData.size();
            }
        });
        //头部
        incrementAdapter.setIncrementHead(new IncrementAdapter.IncrementHead() {
            @Override
            public Integer sectionHeadLayoutForSection(Integer section) {
                // Only section 2 gets a head. A null layout means no head for that section.
                return section == 2 ? R.layout.inexist_recycler_layout : null;
            }

            @Override
            public void willDisplayHead(Integer section, IncrementHolder holder) {

            }
        });
        incrementAdapter.setIncrementHeadHeight(new IncrementAdapter.IncrementHeadHeight() {
            @Override
            public Integer heightForHeadInSection(Integer section) {
                return SizeUtil.transRatio(10.5f, 375f);
            }
        });
        incrementAdapter.setIncrementFoot(new IncrementAdapter.IncrementFoot() {
            @Override
            public Integer sectionFootLayoutForSection(Integer section) {
                // Only section 2 gets a foot, which shows the banner image.
                return section == 2 ? R.layout.home_recycler_foot : null;
            }

            @Override
            public void willDisplayFoot(Integer section, IncrementHolder holder) {
                holder.setImageResource(R.id.show_img, R.drawable.icon_home_banner);
            }
        });
        incrementAdapter.setIncrementFootSelect(new IncrementAdapter.IncrementFootSelect() {
            @Override
            public void didSelectFootInSection(Integer section) {
                // The banner opens MemUpgradeActivity for agency type 16 and ApplyActivity for
                // every other type.
                if (EnvType.agencyType() == EnvType.KaMaMa) {
                    Intent intent = new Intent(getActivity(), MemUpgradeActivity.class);
                    startActivity(intent);
                } else {
                    ApplyActivity.actionStart(getActivity());
                }
            }
        });
        incrementAdapter.setIncrementItemSelect(new IncrementAdapter.IncrementItemSelect() {
            @Override
            public void didSelectItemIndexPath(IndexPath indexPath) {
                // The section and row pairs are distinct, so at most one of these checks matches a
                // click.
                if (indexPath.getSection() == 0 && indexPath.getRow() == 0) {
                    //扫码
                    IntentIntegrator.forSupportFragment(HomeFragment.this).
                            setCaptureActivity(MyCaptureActivity.class).
                            initiateScan();
                }
                if (indexPath.getSection() == 0 && indexPath.getRow() == 1) {
                    QrShareActivity.actionStart(getActivity(),null);
                }
                if (indexPath.getSection() == 0 && indexPath.getRow() == 2) {
                    ReceiptGuideActivity.actionStart(getActivity());
                }
                if (indexPath.getSection() == 1 && indexPath.getRow() == 0) {
                    //跳转账户余额页面
                    BalanceActivity.actionStart(getActivity());
                }
                if (indexPath.getSection() == 1 && indexPath.getRow() == 1) {
                    //跳转分润页面界面
                    Intent intent = new Intent(getActivity(), FenRunRecordActivity.class);
                    startActivity(intent);
                }
                // This cell exists only for agency types 12 and 2.
                if (indexPath.getSection() == 1 && indexPath.getRow() == 2) {
                    Intent intent = new Intent(getActivity(), ShareWalletActivity.class);
                    intent.putExtra("title", "POS分润明细");
                    intent.putExtra("type_input", "3");
                    intent.putExtra("type_withdraw", "hlb_withdraw_fenruns_pos");
                    startActivity(intent);
                }
                if (indexPath.getSection() == 2) {
                    //跳转列表界面
                    if (EnvType.agencyType() != EnvType.YinDian && EnvType.agencyType() != EnvType.DouHao && EnvType.agencyType() != EnvType.YunDai
                            && EnvType.agencyType() != EnvType.FuHuo && EnvType.agencyType() != EnvType.DaiFu && EnvType.agencyType() != EnvType.ShenYi
                            && EnvType.agencyType() != EnvType.KaBao && EnvType.agencyType() != EnvType.XinYongYiSheng && EnvType.agencyType() != EnvType.ZhaoQian) {
                    }

                    // Section 2 clicks dispatch on row position alone. Labels rewritten per agency
                    // type above do not change which screen a row opens.
                    OnItemClick(indexPath.getRow());
                }
            }
        });

        // The grid has 12 columns, so each span divides it evenly. A span of 4 fits three cells
        // per row, 6 fits two and 3 fits four.
        GridLayoutManager layoutManger = new GridLayoutManager(getActivity(), 12);
        layoutManger.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Integer num = position;
                Integer spanCount = 12;
                // Only entries of type 3 get a width based on their section. Every other entry
                // keeps the full 12 columns.
                if (incrementAdapter.getTypePlaceList().get(num).getType() == IncrementModel.TYPE_ITEM) {
                    switch (incrementAdapter.getTypePlaceList().get(num).getIndexPath().getSection()) {
                        case 0:
                            spanCount = 4;
                            break;
                        case 1:
                            // When section 1 has three cells (agency 12 or 2), 12 / 4 gives three
                            // per row. Otherwise 12 / 6 gives two per row.
                            spanCount = EnvType.agencyType() == EnvType.KaBao || EnvType.agencyType() == EnvType.ZhiDa ? 4 : 6;
                            break;
                        case 2:
                            spanCount = 3;
                            break;
                    }
                }

                return spanCount;
            }
        });

        recyclerView.setLayoutManager(layoutManger);
        recyclerView.setAdapter(incrementAdapter);
        recyclerView.addItemDecoration(new IncrementDecoration(1, Color
                .parseColor("#e6e6e6"), new IncrementDecoration.DrawInterface() {
            @Override
            public boolean drawVertical(int position) {
                boolean draw = true;
                // getItemViewType returns the layout id, so the switch is on layout resources.
                // Cells in section 0 draw no dividers. Any other view type, such as heads and
                // foots, keeps the default of drawing them.
                switch (incrementAdapter.getItemViewType(position)) {
                    case R.layout.home_recycler_item_one:
                        draw = false;
                        break;
                    case R.layout.home_recycler_item_two:
                        draw = true;
                        break;
                    case R.layout.home_recycler_item_three:
                        draw = true;
                        break;
                }

                return draw;
            }

            @Override
            public boolean drawHorizontal(int position) {
                boolean draw = true;
                switch (incrementAdapter.getItemViewType(position)) {
                    case R.layout.home_recycler_item_one:
                        draw = false;
                        break;
                    case R.layout.home_recycler_item_two:
                        draw = true;
                        break;
                    case R.layout.home_recycler_item_three:
                        draw = true;
                        break;
                }

                return draw;
            }
        }));

        // The refresh runs after the layout manager, adapter and decoration are attached, so the
        // first pass uses the final grid spans.
        incrementAdapter.notifyAllDataSetChanged();
    }

    //点击事件
    private void OnItemClick(int position) {
        switch (position) {
            case 0://今日操作
                DesignActivity.actionStart(getActivity());
                break;
            case 1://实名认证
                VertifiedActivity.actionStart(getActivity());
                break;
            case 2://升级加盟
                // Agency type 6 starts MemUpgradeActivity, 16 UpgradeVip2Activity, any other ApplyActivity.
                if (EnvType.agencyType() == EnvType.KaKa) {
                    MemUpgradeActivity.actionStart(getActivity());
                } else if (EnvType.agencyType() == EnvType.KaMaMa) {
                    Intent intent = new Intent(getActivity(), UpgradeVip2Activity.class);
                    startActivity(intent);
                } else {
                    ApplyActivity.actionStart(getActivity());
                }
                break;
            case 3://申请POS
                actionStart(getActivity());
                break;
            case 4://借贷黑名单
                WebUrlActivity.actionStart(getActivity(), "信贷黑名单", "http://www.025hmd.com");
                break;
            case 5://失信黑名单
                WebUrlActivity.actionStart(getActivity(), "失信黑名单", "http://shixin.court.gov.cn/");
                break;
            case 6://违章查询
                WebUrlActivity.actionStart(getActivity(), "违章查询", "http://m.46644.com/illegal/?tpltype=weixin");
                break;
            case 7://一键办卡
                // The card link depends on agency type: 2 and 4 each have their own query, and
                // every other type uses the shared page.
                switch (EnvType.agencyType()) {
                    case EnvType.ZhiDa:
                        WebUrlActivity.actionStart(getActivity(), "一键办卡",
                                "http://cards.example/pay/credit/index.html?f=CHANNEL_KEY_1");
                        break;
                    case EnvType.XiaoNao:
                        WebUrlActivity.actionStart(getActivity(), "一键办卡",
                                "http://cards.example/pay/credit/index.html?f=CHANNEL_KEY_2");
                        break;
                    default:
                        WebUrlActivity.actionStart(getActivity(), "一键办卡",
                                "http://loans.example/touch/index.php?uid=64");
                        break;
                }
                break;
            case 8://贷款专区
                // Agency type 9 changes only the page title. The address is the same for all
                // types.
                if (EnvType.agencyType() == EnvType.YunDai) {
                    WebUrlActivity.actionStart(getActivity(), "小贷专区",
                            "http://loans.example/touch/index.php?p=products_list&lanmu=18&from=timeline&isappinstalled=0");
                } else {
                    WebUrlActivity.actionStart(getActivity(), "贷款专区",
                            "http://loans.example/touch/index.php?p=products_list&lanmu=18&from=timeline&isappinstalled=0");
                }
                break;
            case 9://银行资讯
                // Only row 9 reaches here, so 9 - 8 passes 1 to BankingActivity.
                BankingActivity.actionStart(getActivity(), position - 8);
                break;
            case 10://保险服务
                WebUrlActivity.actionStart(getActivity(), "保险服务",
                        "http://www.epicc.com.cn/wap/views/proposal/giveactivity/JBD_S/?productcode=JBD_S&plantype=B?cmpid=2017pcluodiye");
                break;
            // Rows past 10 are not wired to any screen and only show a toast.
            default:
                Toast.makeText(BaseApplication.getContext(), "未开放", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    //请求账户余额
    private void requestBalance() {
        // Without a network the request is skipped silently, and the cells keep their current
        // values.
        if (!StateUtil.isNetworkAvailable()) {
            return;
        }

        RequestHelper requestHelper = new RequestHelper(false, true, false, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        requestHelper.getRequestApi()
                .requestMess(BaseApplication.getUser_id(), BaseApplication.getKey(), getString(R.string.slink_data_balance))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        Log.e("2018", "首页数据->" + topBean.getResponse().toString());
                        // The values are written as the server returns them, without formatting,
                        // into the section 1 cells.
                        if (topBean.getCode() == 1) {
                            //账户余额
                            homeBeanData.get(1).get(0).setDetail(topBean.getResponse().optJSONObject("respData").optString("user_balance"));
                            //累计分润
                            homeBeanData.get(1).get(1).setDetail(topBean.getResponse().optJSONObject("respData").optString("user_fenruns"));
                            // Row 2 of section 1 exists only for agency types 12 and 2. Writing it
                            // for any other type would index past the end of the list.
                            if (EnvType.agencyType() == EnvType.KaBao || EnvType.agencyType() == EnvType.ZhiDa) {
                                //POS分润
                                homeBeanData.get(1).get(2).setDetail(topBean.getResponse().optJSONObject("respData").optString("user_fenruns_pos"));
                            }

                            incrementAdapter.notifyAllDataSetChanged();
                        } else {
                            ToastUtils.show(getActivity(), topBean.getMessage());
                        }
                    }
                });
    }

    //请求消息数量
    private void requestNewNum() {
        // The badge is hidden first and shown again only when an unread count comes back. Offline
        // use or a failed request therefore leaves it hidden.
        numText.setVisibility(View.GONE);
        if (!StateUtil.isNetworkAvailable()) {
            return;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // updated_at is the current time moved back two months and sent in whole seconds. For
        // example, 5,000,999 ms becomes "5000".
        calendar.add(Calendar.MONTH, -2);

        Map<String, String> map = new HashMap<>();
        map.put("updated_at", calendar.getTimeInMillis() / 1000 + "");

        RequestHelper requestHelper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        requestHelper.getRequestApi()
                .requestCommon(getString(R.string.slink_data_news_sys), map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        JSONArray notice = topBean.getResponse().optJSONObject("respData").optJSONArray("notice");
                        JSONArray sys_news = topBean.getResponse().optJSONObject("respData").optJSONArray("sys_news");

                        // Every id returned is inserted as unread (read = "0") into the table that
                        // matches its array; an id already stored keeps its row and read mark.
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

                        //业务消息数
                        int sum = 0;
                        // The badge total is the unread rows in both the message and news tables
                        // together.
                        Cursor cursor = clintDB.selectData(ClintDBRes.ClintDBTbName.Tbl_Message, new String[]{ClintDB
                                .state("read", ClintDB.ClintDBStateType.StateType_Equal, "0")}, null);
                        sum += cursor.getCount();
                        cursor.close();
                        //系统消息数
                        Cursor cursor2 = clintDB.selectData(ClintDBRes.ClintDBTbName.Tbl_News, new
                                String[]{ClintDB.state("read", ClintDB.ClintDBStateType.StateType_Equal, "0")}, null);
                        sum += cursor2.getCount();
                        cursor2.close();

                        if (sum != 0) {
                            // Counts above 99 are capped: 120 shows "99+" and 99 shows "99".
                            numText.setText(sum > 99 ? "99+" : sum + "");
                            numText.setVisibility(View.VISIBLE);
                        } else {
                            numText.setVisibility(View.GONE);
                        }

                    }
                });
    }

    /**
     * 提示对话框，showOk 时可前往升级页面
     */
    public  void showDialog(final Activity activity, String message, boolean showOk) {
        CommonDialog commonDialog = new CommonDialog();
        commonDialog.setMessage(message);
        // With showOk the button opens an upgrade screen: UpgradeVip2Activity for agency type 16
        // and UpgradeVipActivity otherwise. Without it, the dialog cannot be cancelled and its
        // button only closes it.
        if (showOk) {
            commonDialog.setOKText("前往");
            commonDialog.setOnOKListener(new CommonDialog.OnOKListener() {
                @Override
                public void onOK() {
                    if (EnvType.agencyType() == EnvType.KaMaMa){
                        HomeFragment.this.startActivity(new Intent(HomeFragment.this.getActivity(), UpgradeVip2Activity.class));
                    }else {
                        HomeFragment.this.startActivity(new Intent(HomeFragment.this.getActivity(), UpgradeVipActivity.class));
                    }
                }
            });
        } else {
            commonDialog.setCanCancel(false);
            commonDialog.setOKText("关闭");
        }
        commonDialog.show(getFragmentManager(), "HomeFragment");
    }

    //跳转申请POS页面
    private void actionStart(final Activity context) {
        // Being offline gives the same toast as a failed request.
        if (!StateUtil.isNetworkAvailable()) {
            Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
            return;
        }

        // The progress indicator is dismissed in both onNext and onError. onCompleted leaves it
        // alone.
        RemindUtil.remindHUD(context);
        RequestHelper requestHelper = new RequestHelper(false, true, false,
                new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        requestHelper.getRequestApi()
                .requestMess(BaseApplication.getUser_id(), BaseApplication.getKey(),
                        context.getString(R.string.slink_check_apply_status))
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
                        Log.e("2018", "申请POS->" + topBean.getResponse().toString());
                        // This call treats respCode "0000" as success, while requestBalance checks
                        // code == 1 instead.
                        if (topBean.getResponse().optString("respCode").equals("0000")) {
                            int tua_status = topBean.getResponse().optJSONObject("respData").optInt("tua_status");
                            // The true name is stored before the status is checked, so it is saved
                            // for every status, including the ones that only show a toast.
                            DataUtil.setMess(topBean.getResponse().optJSONObject("respData").optString("truename"));
                            // The status picks the screen to open. 0 opens the application form, 3
                            // the failure page, -1 the upgrade dialog and 4 only a toast. The
                            // other known codes open SimpleShowActivity with their own type
                            // number, and 7 and 61 share type 6. Any unlisted status falls back to
                            // type 3.
                            switch (tua_status) {
                                case -1:
                                    showDialog(getActivity(), "请先升级落地POS", true);// 需要升级落地POS
                                    break;

                                case 0:
                                    PosApplyActivity.actionStart(context);
                                    break;

                                case 1:
                                    SimpleShowActivity.actionStart(context, 1, "申请开通POS");
                                    break;

                                case 2:
                                    SimpleShowActivity.actionStart(context, 8, "申请开通POS");
                                    break;

                                case 3: //申请失败
                                    context.startActivity(new Intent(context, PosApplyFailActivity.class));
                                    break;

                                case 4: //审核关闭， 不允许申请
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

                                // Unlike the other statuses, 62 passes the server's tua_content
                                // text to SimpleShowActivity together with type 5.
                                case 62: //显示审核返回的说明
                                    Intent intentFail = new Intent(context, SimpleShowActivity.class);
                                    intentFail.putExtra("type", 5);
                                    intentFail.putExtra("message", topBean.getResponse().optJSONObject("respData")
                                            .optString("tua_content"));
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

    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAcceptEvent(EventBusBean bean) {
        // Only events addressed to this class's name trigger a refresh. Events for other classes
        // are ignored.
        if (bean.getCla().equals(HomeFragment.class.getName())) {
            requestBalance();
            requestNewNum();
        }
    }
}
