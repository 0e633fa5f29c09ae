package com.dorvonix.datacubeper.ui.fragment;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.incrementadapter.IncrementAdapter;
import com.ct.incrementadapter.IncrementHolder;
import com.ct.incrementadapter.IndexPath;
import com.ct.incrementadapter.NoDoubleClickListener;
import com.jph.takephoto.app.TakePhotoFragment;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TResult;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.EventBusBean;
import com.dorvonix.datacubeper.bean.HomeBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.news.applyreceipt.ui.SettleReceiptInfoActivity;
import com.dorvonix.datacubeper.news.common.utils.ToastUtils;
import com.dorvonix.datacubeper.news.mine.ui.MerchAntsManagerActivity;
import com.dorvonix.datacubeper.news.mine.ui.MyCreditCardActivity;
import com.dorvonix.datacubeper.others.ClintDB;
import com.dorvonix.datacubeper.others.ClintDBRes;
import com.dorvonix.datacubeper.others.EnvType;
import com.dorvonix.datacubeper.request.HttpParameterBuilder;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.ui.activity.AboutUsActivity;
import com.dorvonix.datacubeper.ui.activity.ApplyActivity;
import com.dorvonix.datacubeper.ui.activity.BindPhoneActivity;
import com.dorvonix.datacubeper.ui.activity.ContaceUsActivity;
import com.dorvonix.datacubeper.ui.activity.LoginActivity;
import com.dorvonix.datacubeper.ui.activity.MemUpgradeActivity;
import com.dorvonix.datacubeper.ui.activity.NewsActivity;
import com.dorvonix.datacubeper.ui.activity.OurAlipayActivity;
import com.dorvonix.datacubeper.ui.activity.OurCardActivity;
import com.dorvonix.datacubeper.ui.activity.OurMessActivity;
import com.dorvonix.datacubeper.ui.activity.PosManagerActivity;
import com.dorvonix.datacubeper.ui.activity.ResetPasActivity;
import com.dorvonix.datacubeper.ui.activity.UpgradeVip2Activity;
import com.dorvonix.datacubeper.ui.activity.VertifiedActivity;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.SizeUtil;
import com.dorvonix.datacubeper.utils.StateUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MineFragment extends TakePhotoFragment {

    private IncrementHolder headHolder;
    private TextView numText;
    private View contentView;

    private IncrementAdapter incrementAdapter;
    private List<List<HomeBean>> mineData = new ArrayList<>();

    private ClintDB clintDB;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_mine, container, false);
        initBasicData();
        requestData();
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (DataUtil.getViewPager().getCurrentItem() == 4) {
            requestData();
            requestNewNum();
        }
    }

    private void initBasicData() {
        clintDB = new ClintDB(getActivity());
        numText = (TextView) contentView.findViewById(R.id.show_num);
        contentView.findViewById(R.id.show_share).setVisibility(View.VISIBLE);
        ((TextView) contentView.findViewById(R.id.show_title)).setText(R.string.menu_mine);
        EventBus.getDefault().register(this);
        List<List<HomeBean>> tmpList = new ArrayList<>();
        String[][] titles;
        Integer[][] images;
        if (EnvType.isTest()) {
            titles = new String[][]{
                    {"顶部"},
                    {"升级加盟", "实名认证", "绑定手机", "个人资料", "修改密码"},
                    {"联系客服", "意见反馈"},
                    {"我的信用卡", "我的储蓄卡", "我的支付宝", "POS管理", "POS商户设置","收款账户结算信息"},
                    {"关于我们", "版本号", "安全退出"}
            };
            if (EnvType.agencyType() == EnvType.KaMaMa) {
                titles[1][0] = "VIP升级";
            }
             images = new Integer[][]{
                    {0},
                    {R.drawable.mine_img_0100, R.drawable.mine_img_0101, R.drawable.mine_img_0102,
                            R.drawable.mine_img_0103, R.drawable.mine_img_0104},
                    {R.drawable.mine_contact_us, R.drawable.mine_img_0201},
                    {R.mipmap.ic_credit_card, R.drawable.mine_img_0300, R.drawable.mine_img_0301,
                            R.drawable.mine_pos_manager, R.drawable.ic_icon_merchants_manaer, R.mipmap.ic_merchants_settle},
                    {R.drawable.mine_img_0400, R.drawable.mine_img_0401, R.drawable.mine_img_0402}
            };
            for (int fIndex = 0; fIndex < titles.length; fIndex++) {
                List<HomeBean> list = new ArrayList<>();
                for (int sIndex = 0; sIndex < titles[fIndex].length; sIndex++) {
                    list.add(new HomeBean(titles[fIndex][sIndex], images[fIndex][sIndex], ""));
                }
                tmpList.add(list);
            }
            tmpList.get(4).get(1).setDetail("1.1.34");
            mineData = tmpList;
        } else {
            titles = new String[][]{
                    {"顶部"},
                    {"升级加盟", "实名认证", "绑定手机", "个人资料", "修改密码"},
                    {"联系客服", "意见反馈"},
                    {"我的信用卡", "我的储蓄卡", "我的支付宝", "POS管理", "POS商户设置","收款账户结算信息"},
                    {"关于我们", "版本号", "安全退出"}
            };
            if (EnvType.agencyType() == EnvType.KaMaMa) {
                titles[1][0] = "VIP升级";
            }
            images = new Integer[][]{
                    {0},
                    {R.drawable.mine_img_0100, R.drawable.mine_img_0101, R.drawable.mine_img_0102,
                            R.drawable.mine_img_0103, R.drawable.mine_img_0104},
                    {R.drawable.mine_img_0200, R.drawable.mine_img_0201},
                    {R.mipmap.ic_credit_card, R.drawable.mine_img_0300, R.drawable.mine_img_0301,
                            R.drawable.mine_pos_manager, R.drawable.ic_icon_merchants_manaer,R.mipmap.ic_merchants_settle},
                    {R.drawable.mine_img_0400, R.drawable.mine_img_0401, R.drawable.mine_img_0402}
            };
            for (int fIndex = 0; fIndex < titles.length; fIndex++) {
                List<HomeBean> list = new ArrayList<>();
                for (int sIndex = 0; sIndex < titles[fIndex].length; sIndex++) {
                    list.add(new HomeBean(titles[fIndex][sIndex], images[fIndex][sIndex], ""));
                }
                tmpList.add(list);
            }
            tmpList.get(4).get(1).setDetail("1.1.34");
            mineData = tmpList;
        }


        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.show_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        incrementAdapter = new IncrementAdapter(new IncrementAdapter.IncrementItem() {
            @Override
            public Integer numberOfItemInSection(Integer section) {
                return mineData.get(section).size();
            }

            @Override
            public Integer itemLayoutForIndexPath(IndexPath indexPath) {
                return indexPath.getSection() == 0 ? R.layout.mine_recycler_top
                        : R.layout.mine_recycler_item_two;
            }

            @Override
            public void willDisplayItem(final IndexPath indexPath, final IncrementHolder holder) {
                if (indexPath.getSection() != 0) {
                    HomeBean bean = mineData.get(indexPath.getSection()).get(indexPath.getRow());
                    holder.setText(R.id.show_title, bean.getTitle());
                    holder.setImageResource(R.id.show_img, bean.getImage());
                    holder.setText(R.id.show_mess, bean.getDetail());
                    if (indexPath.getRow() == mineData.get(indexPath.getSection()).size() - 1) {
                        holder.getView(R.id.show_line).setVisibility(View.GONE);
                    } else {
                        holder.getView(R.id.show_line).setVisibility(View.VISIBLE);
                    }
                } else {
                    headHolder = holder;
                    holder.getView(R.id.show_img).setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        protected void onNoDoubleClick(View v) {
                            View codeView = LayoutInflater.from(getActivity()).inflate(R.layout
                                    .upload_img_dialog_layout, null);
                            final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
                            dialog.setContentView(codeView);
                            dialog.show();
                            SizeUtil.setDialogAttribute(getActivity(), dialog, 0.9, 0);
                            ((TextView) codeView.findViewById(R.id.show_title)).setText("我要上传头像");

                            //拍照
                            codeView.findViewById(R.id.show_take).setOnClickListener(new
                                    NoDoubleClickListener() {
                                @Override
                                protected void onNoDoubleClick(View v) {
                                    dialog.dismiss();
                                    Uri uri = Uri.fromFile(getImageFile());
                                    CropOptions.Builder builder = new CropOptions.Builder();
                                    builder.setOutputX(50).setOutputY(50).setWithOwnCrop(true);
                                    getTakePhoto().onPickFromCaptureWithCrop(uri, builder.create());
                                }
                            });

                            //本地
                            codeView.findViewById(R.id.show_local).setOnClickListener(new
                                    NoDoubleClickListener() {
                                @Override
                                protected void onNoDoubleClick(View v) {
                                    dialog.dismiss();
                                    Uri uri = Uri.fromFile(getImageFile());
                                    CropOptions.Builder builder = new CropOptions.Builder();
                                    builder.setOutputX(50).setOutputY(50).setWithOwnCrop(true);
                                    getTakePhoto().onPickFromDocumentsWithCrop(uri, builder.create
                                            ());
                                }
                            });
                        }
                    });
                }
            }
        });
        incrementAdapter.setIncrementSection(new IncrementAdapter.IncrementSection() {
            @Override
            public Integer numberOfSection() {
                return mineData.size();
            }
        });
        incrementAdapter.setIncrementHead(new IncrementAdapter.IncrementHead() {
            @Override
            public Integer sectionHeadLayoutForSection(Integer section) {
                return section != 0 ? R.layout.inexist_recycler_layout : null;
            }

            @Override
            public void willDisplayHead(Integer section, IncrementHolder holder) {

            }
        });
        incrementAdapter.setIncrementHeadHeight(new IncrementAdapter.IncrementHeadHeight() {
            @Override
            public Integer heightForHeadInSection(Integer section) {
                return section != 0 ? SizeUtil.transRatio(25.0F, 750.0F) : null;
            }
        });
        incrementAdapter.setIncrementItemSelect(new IncrementAdapter.IncrementItemSelect() {
            @Override
            public void didSelectItemIndexPath(IndexPath indexPath) {
                switch (indexPath.getSection()) {
                    case 1:
                        switch (indexPath.getRow()) {
                            case 0:
                               if (EnvType.agencyType() == EnvType.KaKa) {
                                    MemUpgradeActivity.actionStart(getActivity());
                                } else if (EnvType.agencyType() == EnvType.KaMaMa) {
                                    // VIP升级
                                    Intent intent = new Intent(getActivity(), UpgradeVip2Activity.class);
                                    startActivity(intent);
                                } else {
                                    ApplyActivity.actionStart(getActivity());
                                }
                                break;
                            case 1:
                                VertifiedActivity.actionStart(getActivity());
                                break;
                            case 2:
                                BindPhoneActivity.actionStart(getActivity());
                                break;
                            case 3:
                                OurMessActivity.actionStart(getActivity());
                                break;
                            case 4:
                                ResetPasActivity.actionStart(getActivity());
                                break;
                        }
                        break;
                    case 2:
                        switch (indexPath.getRow()) {
                            case 0:
                                startActivity(new Intent(getActivity(), ContaceUsActivity.class));
                                break;
                            case 1:
                                Toast.makeText(BaseApplication.getContext(), "未开放", Toast
                                        .LENGTH_SHORT).show();
                                break;
                        }
                        break;
                    case 3:
                        switch (indexPath.getRow()) {
                            case 0:
                                startActivity(new Intent(getActivity(), MyCreditCardActivity.class));
                                break;
                            case 1:
                                OurCardActivity.actionStart(getActivity());
                                break;
                            case 2:
                                OurAlipayActivity.actionStart(getActivity());
                                break;
                            case 3:
                                PosManagerActivity.actionStart(getActivity());
                                break;
                            case 4:
                                MerchAntsManagerActivity.actionStart(getActivity());
                                break;
                            case 5:
                                startActivity(new Intent(getActivity(), SettleReceiptInfoActivity.class).putExtra
                                        ("type",SettleReceiptInfoActivity.TYPE_EDIT));
                                break;
                        }
                        break;
                    case 4:
                        switch (indexPath.getRow()) {
                            case 0:
                                AboutUsActivity.actionStart(getActivity());
                                break;
                            case 2:
                                View codeView = LayoutInflater.from(getActivity()).inflate(R.layout
                                        .exit_dialog_layout, null);
                                final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
                                dialog.setContentView(codeView);
                                dialog.show();
                                SizeUtil.setDialogAttribute(getActivity(), dialog, 0.9, 0);
                                codeView.findViewById(R.id.show_sure).setOnClickListener(new
                                        NoDoubleClickListener() {
                                    @Override
                                    protected void onNoDoubleClick(View v) {
                                        dialog.dismiss();
                                        BaseApplication.setUser_id(null);
                                        BaseApplication.setKey(null);
                                        BaseApplication.setUser_mobile(null);
                                        startActivity(new Intent(getActivity(), LoginActivity
                                                .class));
                                        getActivity().finish();
                                    }
                                });
                                codeView.findViewById(R.id.show_cancel).setOnClickListener(new
                                        NoDoubleClickListener() {
                                    @Override
                                    protected void onNoDoubleClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                break;
                        }
                        break;
                }
            }
        });
        recyclerView.setAdapter(incrementAdapter);
        incrementAdapter.notifyAllDataSetChanged();

        //资讯
        contentView.findViewById(R.id.show_share).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                startActivity(new Intent(getActivity(), NewsActivity.class));
            }
        });
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        upLoadImageEvent();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    private File getImageFile() {
        return new File(Environment.getExternalStorageDirectory(), "avatar.png");
    }

    private void upLoadImageEvent() {
        if (StateUtil.isNetworkAvailable()) {
            RemindUtil.remindHUD(getActivity());
            Map<String, RequestBody> params = HttpParameterBuilder.newBuilder()
                    .addParameter("user_id", BaseApplication.getUser_id())
                    .addParameter("key", BaseApplication.getKey())
                    .addParameter("avatar", getImageFile()).bulider();
            RequestHelper helper = new RequestHelper(false, false, false,
                    new SpecialConverterFactory(SpecialConverterFactory.ConverterType
                            .Converter_Single));
            Call<TopBean> call = helper.getRequestApi().requestUploadAvatar(params);
            call.enqueue(new Callback<TopBean>() {
                @Override
                public void onResponse(Call<TopBean> call, Response<TopBean> response) {
                    RemindUtil.dismiss();
                    TopBean topBean = response.body();
                    // An HTTP error has no body and is taken as a failed request.
                    if (topBean == null) {
                        onFailure(call, new HttpException(response));
                        return;
                    }
                    Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast
                            .LENGTH_SHORT).show();
                    if (topBean.getCode() == 1 && headHolder.getView(R.id.show_img) != null) {
                        ImageView imageView = (ImageView) headHolder.getView(R.id.show_img);
                        Picasso.with(getActivity()).load(getImageFile())
                                .memoryPolicy(MemoryPolicy.NO_CACHE).placeholder(imageView
                                .getDrawable()).into(imageView);
                    }
                }

                @Override
                public void onFailure(Call<TopBean> call, Throwable t) {
                    RemindUtil.dismiss();
                    Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT)
                            .show();
                }
            });
        } else {
            Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
        }
    }

    //获取用户个人信息 以及实名认证信息
    private void requestData() {
        SpecialConverterFactory factory = new SpecialConverterFactory(SpecialConverterFactory
                .ConverterType.Converter_Single);
        RequestHelper helper = new RequestHelper(false, true, false, factory);
        helper.getRequestApi().requestMess(BaseApplication.getUser_id(), BaseApplication.getKey(),
                getString(R.string.slink_data_info)).subscribeOn(Schedulers.io()).observeOn
                (AndroidSchedulers.mainThread()).subscribe(new Subscriber<TopBean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(TopBean topBean) {
                Log.e("2018", "个人信息数据->" + topBean.getResponse().toString());
                if (topBean.getCode() == 1) {
                    JSONObject respData = topBean.getResponse().optJSONObject("respData");

                    headHolder.setText(R.id.show_mess, respData.optString("nickname") + "\n"
                            + respData.optString("user_mobil"));
                    headHolder.setText(R.id.show_code, respData.isNull("user_unique_code") ? "-" :
                            respData.optString("user_unique_code"));
                    if (!TextUtils.isEmpty(respData.optString("parent_tel")) && !TextUtils
                            .isEmpty(respData.optString("parent_name"))) {
                        headHolder.setText(R.id.show_recommend, respData.optString("parent_name") +
                                "\n" + respData.optString("parent_tel"));
                    } else if (!TextUtils.isEmpty(respData.optString("parent_tel"))) {
                        headHolder.setText(R.id.show_recommend, respData.optString("parent_tel"));
                    } else if (!TextUtils.isEmpty(respData.optString("parent_name"))) {
                        headHolder.setText(R.id.show_recommend, respData.optString("parent_name"));
                    } else {
                        headHolder.setText(R.id.show_recommend, "-");
                    }
                    DataUtil.setVip_status(respData.optString("VIP_status"));
                    String identifyMess;
                    switch (respData.optString("identify_status")) {
                        case "1":
                            identifyMess = "已实名";
                            break;
                        case "2":
                            identifyMess = "审核中";
                            break;
                        default:
                            identifyMess = "未实名";
                            break;
                    }
                    mineData.get(1).get(0).setDetail(respData.optString("user_role_text"));
                    mineData.get(1).get(1).setDetail(identifyMess);
                    mineData.get(1).get(2).setDetail(respData.optString("user_mobil"));

                    ImageView headImage = (ImageView) headHolder.getView(R.id.show_img);
                    if (!TextUtils.isEmpty(respData.optString("avatar"))) {
                        Picasso.with(getActivity()).load(respData.optString("avatar"))
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .placeholder(headImage.getDrawable()).into(headImage);
                    }
                    incrementAdapter.notifyAllDataSetChanged();
                } else {
                    ToastUtils.show(getActivity(), topBean.getMessage());
                }
            }
        });
    }

    //获取新消息和资讯数量
    private void requestNewNum() {
        numText.setVisibility(View.GONE);
        if (StateUtil.isNetworkAvailable()) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.add(Calendar.MONTH, -2);
            Map<String, String> param = new HashMap<>();
            param.put("updated_at", calendar.getTimeInMillis() / 1000 + "");
            RequestHelper helper = new RequestHelper(new SpecialConverterFactory
                    (SpecialConverterFactory.ConverterType.Converter_Single));
            helper.getRequestApi().requestCommon(getString(R.string.slink_data_news_sys), param)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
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
                            JSONArray notice = topBean.getResponse().optJSONObject("respData")
                                    .optJSONArray("notice");
                            JSONArray sys_news = topBean.getResponse().optJSONObject("respData")
                                    .optJSONArray("sys_news");
                            for (int index = 0; index < notice.length(); index++) {
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("mess_id", notice.optString(index));
                                contentValues.put("read", "0");
                                clintDB.insertData(ClintDBRes.ClintDBTbName.Tbl_Message, contentValues);
                            }
                            for (int index = 0; index < sys_news.length(); index++) {
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("mess_id", sys_news.optString(index));
                                contentValues.put("read", "0");
                                clintDB.insertData(ClintDBRes.ClintDBTbName.Tbl_News, contentValues);
                            }
                            int sumNum = 0;
                            Cursor messageCursor = clintDB.selectData(ClintDBRes.ClintDBTbName
                                    .Tbl_Message, new String[]{ClintDB.state("read", ClintDB
                                    .ClintDBStateType.StateType_Equal, "0")}, null);
                            sumNum += messageCursor.getCount();
                            messageCursor.close();
                            Cursor newsCursor = clintDB.selectData(ClintDBRes.ClintDBTbName
                                    .Tbl_News, new String[]{ClintDB.state("read", ClintDB
                                    .ClintDBStateType.StateType_Equal, "0")}, null);
                            sumNum += newsCursor.getCount();
                            newsCursor.close();
                            if (sumNum != 0) {
                                numText.setText(sumNum > 99 ? "99+" : ("" + sumNum));
                                numText.setVisibility(View.VISIBLE);
                            } else {
                                numText.setVisibility(View.GONE);
                            }
                        }
                    });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAcceptEvent(EventBusBean bean) {
        if (bean.getCla().equals(MineFragment.class.getName())) {
            requestData();
            requestNewNum();
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

}
