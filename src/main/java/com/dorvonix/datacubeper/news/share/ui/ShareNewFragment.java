/*
 * Shows a share dashboard: earnings and member counters, the user's recommend code, a banner of
 * share images and a policy notice, all filled from one server request. onCreateView finds the
 * title and notice views, then initBasicData registers the fragment on EventBus and wires the
 * scroll-fading title and the click handlers, and only then does requestData fetch the dashboard.
 * Clicks on most views go through CtOnClickListener, which picks an action by view id. Those
 * actions read recommendCode and the policy fields that the latest successful response stored.
 * Request subscriptions are collected in one CompositeSubscription and cancelled, together with
 * the EventBus unregister, in onDestroyView. A type 0 event tagged with ShareFragment's class name
 * re-runs requestData.
 */
package com.dorvonix.datacubeper.news.share.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.youth.banner.Banner;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.EventBusBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.news.common.utils.ToastUtils;
import com.dorvonix.datacubeper.others.EnvType;
import com.dorvonix.datacubeper.others.PicassoImageLoader;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.ui.activity.FenRunRecordActivity;
import com.dorvonix.datacubeper.ui.activity.KBVipActivity;
import com.dorvonix.datacubeper.ui.activity.MemberActivity;
import com.dorvonix.datacubeper.ui.activity.QrShareActivity;
import com.dorvonix.datacubeper.ui.activity.ShareWalletActivity;
import com.dorvonix.datacubeper.ui.activity.WebUrlActivity;
import com.dorvonix.datacubeper.ui.activity.YDVipActivity;
import com.dorvonix.datacubeper.ui.fragment.ShareFragment;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.SizeUtil;
import com.dorvonix.datacubeper.utils.StateUtil;
import com.zaaach.citypicker.CityPickerActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ShareNewFragment extends Fragment {

    /**
     * Root view kept so that the network callbacks and click handlers can look up child views
     * after onCreateView has returned.
     */
    private View contentView;
    private NestedScrollView nestedScrollView;
    private TextView mTextViewTitle, mTextViewPolicy;
    /**
     * Scroll distance in pixels over which the title background fades from transparent to opaque;
     * set once in initBasicData.
     */
    private int range = 0;
    /**
     * Empty until a successful share response arrives, so share links and the QR screen opened
     * earlier get an empty code.
     */
    private String recommendCode = "";
    /**
     * Banner image URLs, rebuilt from scratch on every successful share response.
     */
    private List<String> mBannerImglist;
    private Banner mBanner;
    /**
     * Notice title and relative URL from the last response; clicking the notice does nothing while
     * the URL is empty.
     */
    private String mPolicyTitle, mPolicyUrl;
    /**
     * Request code that onActivityResult matches to recognise the result of the city picker.
     */
    private static final int PICKER_CITY = 3;
    /**
     * Holds every in-flight request so onDestroyView can cancel them together.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Title and notice views must be found before initBasicData, which attaches listeners to
        // them, and the list must exist before requestData, whose onNext clears it.
        contentView = inflater.inflate(R.layout.fragment_share_new, container, false);
        mTextViewTitle = contentView.findViewById(R.id.text_view_title);
        mTextViewPolicy = contentView.findViewById(R.id.text_view_notice);
        mBanner = contentView.findViewById(R.id.show_banner);
        mBannerImglist = new ArrayList<>();
        initBasicData();
        requestData();
        return contentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the city picker is handled; the picked city is just shown
        // as a toast, and any other request code is ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PICKER_CITY:
                    if (data != null) {
                        String city = data.getStringExtra("picked_city");
                        Toast.makeText(BaseApplication.getContext(), city, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    //网络请求数据
    private void requestData() {
        // The response arrives on the main thread because of observeOn, so onNext may update views
        // directly.
        RequestHelper helper = new RequestHelper(false, true, false
                , new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        subscriptions.add(helper.getRequestApi().requestMess(BaseApplication.getUser_id(), BaseApplication.getKey(), getString(R.string.slink_data_share))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    // An empty onCompleted and onError mean a failed refresh shows no message and
                    // leaves the values already on screen unchanged.
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        // Logs the raw response for debugging.
                        Log.e("2018", "分享->" + topBean.getResponse().toString());
                        // A code of 1 is treated as success; any other code shows the server's
                        // message instead of touching the dashboard.
                        if (topBean.getCode() == 1) {
                            JSONObject respData = topBean.getResponse().optJSONObject("respData");
                            ((TextView) contentView.findViewById(R.id.show_reward)).setText(respData.optString("userCommissions"));//第一部分
                            ((TextView) contentView.findViewById(R.id.show_sub_run)).setText(respData.optString("userFenruns"));
                            ((TextView) contentView.findViewById(R.id.show_left)).setText(respData.optString("userActivationCodeCount"));
                            /*****该字段可能为null，所以需要判断***/
                            recommendCode = respData.isNull("userRecommendCode") ? "" : respData.optString("userRecommendCode");
                            ((TextView) contentView.findViewById(R.id.show_code)).setText(recommendCode);
                            ((TextView) contentView.findViewById(R.id.show_common)).setText(respData.optString("commonMemberCount"));//第二部分
                            ((TextView) contentView.findViewById(R.id.show_vip)).setText(respData.optString("VipMemberCount"));
                            // The POS commission view exists only in some layouts, so the agency
                            // check is paired with a null check; initBasicData uses the same
                            // condition for its click handler.
                            if ((EnvType.agencyType() == EnvType.KaBao || EnvType.agencyType() == EnvType.ZhiDa) && contentView.findViewById(R.id.show_pos_fen_run) != null) {
                                ((TextView) contentView.findViewById(R.id.show_pos_fen_run)).setText(respData.optString("userFenrunsPos"));//第一部分POS分润
                            }
                            // Clearing first keeps an event-triggered refresh from appending a
                            // second copy of the images.
                            mBannerImglist.clear();
                            JSONArray array = respData.optJSONArray("share_pic");
                            for (int i = 0; i < array.length(); i++) {
                                // Each entry is a path relative to the request base, so with a
                                // base "B" and an entry "p.png" the banner loads "B" followed by
                                // "p.png".
                                mBannerImglist.add(RequestHelper.gainBaseUri() + array.optString(i));
                            }
                            // Pages advance every 3000 ms.
                            if (mBanner != null) {
                                mBanner.setImageLoader(new PicassoImageLoader()).setDelayTime(3000).setImages(mBannerImglist).start();
                            }
                            mTextViewPolicy.setText(respData.optString("share_artical_tittle"));
                            // The notice shows one title field while the page opened on click is
                            // titled with a separate app-specific field.
                            mPolicyTitle = respData.optString("share_artical_tittle_app");
                            mPolicyUrl = respData.optString("share_artical_url");
                        } else {
                            ToastUtils.show(getActivity(), topBean.getMessage());
                        }
                    }
                }));
    }

    //初始化基本数据
    private void initBasicData() {
        // Paired with the unregister in onDestroyView; EventBus throws if the same subscriber
        // registers twice, so this must not run again before onDestroyView.
        EventBus.getDefault().register(this);

        // Stays 0 when the theme has no action bar size, in which case range equals the full
        // banner height.
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getActivity().getResources().getDisplayMetrics());
        }
        // The banner is taken to be 30/75 of the screen width, in integer pixels; for a 1080 px
        // width that is 432, and with a 168 px action bar range becomes 264.
        int bannerHeight = SizeUtil.screenSize().widthPixels * 30 / 75;
        range = bannerHeight - actionBarHeight;
        nestedScrollView = (NestedScrollView) contentView.findViewById(R.id.show_scroll);
        //标题栏背景随滚动渐变
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Negative overscroll and any scroll at or past range give a fully opaque title;
                // since range 0 always lands here, the division below never divides by zero.
                if (scrollY < 0 || scrollY >= range) {
                    mTextViewTitle.setBackgroundColor(Color.argb(255, 0, 122, 255));
                } else {
                    // Multiplying before dividing keeps precision; with range 264 and scrollY 132
                    // the alpha is 33660 / 264 = 127.5, truncated to 127.
                    int alpha = (int) ((float) (scrollY * 255) / range);
                    mTextViewTitle.setBackgroundColor(Color.argb(alpha, 0, 122, 255));
                }
            }
        });
        TextView createText = (TextView) contentView.findViewById(R.id.show_create);
        TextView commonText = (TextView) contentView.findViewById(R.id.show_common);
        TextView vipText = (TextView) contentView.findViewById(R.id.show_vip);
        createText.setSelected(true);
        // Each view gets its own CtOnClickListener, and the action is chosen by the clicked view's
        // id.
        createText.setOnClickListener(new CtOnClickListener());
        commonText.setOnClickListener(new CtOnClickListener());
        vipText.setOnClickListener(new CtOnClickListener());
        mTextViewPolicy.setOnClickListener(new CtOnClickListener());
        contentView.findViewById(R.id.show_url).setOnClickListener(new CtOnClickListener());
        contentView.findViewById(R.id.show_qr).setOnClickListener(new CtOnClickListener());
        contentView.findViewById(R.id.show_h5).setOnClickListener(new CtOnClickListener());
        contentView.findViewById(R.id.show_select).setOnClickListener(new CtOnClickListener());
        //这些代理商替换文字
        if (EnvType.agencyType() == EnvType.YinDian || EnvType.agencyType() == EnvType.YunDai || EnvType.agencyType() == EnvType.DouHao) {
            ((TextView) contentView.findViewById(R.id.show_h5)).setText("VIP教程");
        }
        // The commission counter opens the wallet screen with input type "1" and the commission
        // withdrawal type; the POS counter below uses type "3" and the POS withdrawal type.
        contentView.findViewById(R.id.show_reward).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(getActivity(), ShareWalletActivity.class);
                intent.putExtra("title", "我的钱包");
                intent.putExtra("type_input", "1");
                intent.putExtra("type_withdraw", "hlb_withdraw_commission");
                startActivity(intent);
            }
        });
        // The commission-share counter opens its record list with no extras.
        contentView.findViewById(R.id.show_sub_run).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(getActivity(), FenRunRecordActivity.class);
                startActivity(intent);
            }
        });
        if ((EnvType.agencyType() == EnvType.KaBao || EnvType.agencyType() == EnvType.ZhiDa) && contentView.findViewById(R.id.show_pos_fen_run) != null) {
            contentView.findViewById(R.id.show_pos_fen_run).setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    Intent intent = new Intent(getActivity(), ShareWalletActivity.class);
                    intent.putExtra("title", "POS分润明细");//POS分润明细
                    intent.putExtra("type_input", "3");
                    intent.putExtra("type_withdraw", "hlb_withdraw_fenruns_pos");
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Inner, non-static class, so its handlers can use getActivity, startActivityForResult and the
     * fragment's current recommendCode and policy fields.
     */
    private class CtOnClickListener extends NoDoubleClickListener {

        @Override
        protected void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.show_create:
                    // Creating an activation code needs a network round trip and a dialog, so it
                    // lives in its own method.
                    createActivationCodeEvent();
                    break;
                case R.id.show_common:
                    MemberActivity.actionStart(getActivity(), MemberActivity.member_common);
                    break;
                case R.id.show_vip:
                    MemberActivity.actionStart(getActivity(), MemberActivity.member_vip);
                    break;
                case R.id.show_h5:
                    // Chooses the VIP tutorial target by agency type: a web page, a native VIP
                    // screen, or a "not open" toast when the agency has no tutorial.
                    if (EnvType.agencyType() == EnvType.YinDian) {
                        WebUrlActivity.actionStart(getActivity(), "VIP教程"
                                , "http://mp.weixin.qq.com/s/SuvG3G3lW7JC8RjFUT9MVw", true);
                    } else if (EnvType.agencyType() == EnvType.YunDai) {
                        startActivity(new Intent(getActivity(), YDVipActivity.class));
                    } else if (EnvType.agencyType() == EnvType.DouHao) {
                        startActivity(new Intent(getActivity(), KBVipActivity.class));
                    } else if (EnvType.agencyType() == EnvType.ZhaoQian) {
                        WebUrlActivity.actionStart(getActivity(), "VIP教程"
                                , "https://x.eqxiu.com/s/D827XlW7", true);
                    } else if (EnvType.agencyType() == EnvType.ZhiDa) {
                        WebUrlActivity.actionStart(getActivity(), "VIP教程"
                                , "https://mp.weixin.qq.com/s?__biz=MzIzMDQzNDEyOA==&mid=2247488600&idx=1&sn=5e794a925185bae2dbf2b6a12a5783cf&chksm=e8b22067dfc5a97175c7dc9d40f6f291b4da0556f869b8047d6cae2e68525ce055ce78e7ba0e#rd", true);
                    } else {
                        Toast.makeText(BaseApplication.getContext(), "未开放", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.show_url:
                    // The test environment is checked first, so it overrides the agency type;
                    // every branch appends the current recommendCode as the user_unique_code
                    // parameter.
                    if (EnvType.isTest()) {
                        WebUrlActivity.actionStart(getActivity(), "链接分享"
                                , "http://www.share-portal.example/zbl_web_test/index.html?user_unique_code=" + recommendCode, true);
                    } else if (EnvType.agencyType() == EnvType.DouHao) {
                        WebUrlActivity.actionStart(getActivity(), "链接分享"
                                , "http://fx.partner-share.example/zbl_web/index.html?user_unique_code=" + recommendCode, true);
                    } else if (EnvType.agencyType() == EnvType.ZhaoQian) {
                        WebUrlActivity.actionStart(getActivity(), "链接分享"
                                , "http://www.share-portal.example/zbl_web/zhaoqian.html?user_unique_code=" + recommendCode, true);
                    } else {
                        WebUrlActivity.actionStart(getActivity(), "链接分享"
                                , "http://www.share-portal.example/zbl_web/index.html?user_unique_code=" + recommendCode, true);
                    }
                    break;
                case R.id.show_qr:
                    // Opens the QR share screen with whatever recommendCode was last loaded.
                    QrShareActivity.actionStart(getActivity(), recommendCode);
                    break;
                case R.id.text_view_notice:
                    // The policy URL is relative, so it is joined to the request base before
                    // opening; nothing happens until a response has set it.
                    if (!TextUtils.isEmpty(mPolicyUrl)) {
                        WebUrlActivity.actionStart(getActivity(), mPolicyTitle
                                , RequestHelper.gainBaseUri() + mPolicyUrl);
                    }
                    break;
                case R.id.show_select://选择城市
                    Intent intent = new Intent(getActivity(), CityPickerActivity.class);
                    // Started from the fragment rather than the activity so that the result is
                    // delivered to this fragment's onActivityResult under PICKER_CITY.
                    startActivityForResult(intent, PICKER_CITY);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Asks the server for a new activation code and shows it in a dialog with a copy button; with
     * no network it shows a toast and makes no request.
     */
    private void createActivationCodeEvent() {
        if (StateUtil.isNetworkAvailable()) {
            // A progress HUD stays up during the request; both onError and onNext dismiss it
            // before doing anything else.
            RemindUtil.remindHUD(getActivity());
            RequestHelper helper = new RequestHelper(false, true, false
                    , new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            subscriptions.add(helper.getRequestApi().requestMess(BaseApplication.getUser_id(), BaseApplication.getKey(), getString(R.string.slink_data_activation))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<TopBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Every failure, of whatever cause, is reported as a connection
                            // timeout.
                            RemindUtil.dismiss();
                            Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(TopBean topBean) {
                            RemindUtil.dismiss();
                            if (topBean.getCode() == 1) {
                                // The dialog is inflated from its own layout, so its show_code
                                // view is separate from the dashboard's recommend-code view with
                                // the same id.
                                final View codeView = LayoutInflater.from(getActivity()).inflate(R.layout.create_activate_code_layout, null);
                                final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
                                dialog.setContentView(codeView);
                                dialog.show();
                                SizeUtil.setDialogAttribute(getActivity(), dialog, 0.8, 0.0);
                                ((TextView) codeView.findViewById(R.id.show_code)).setText(topBean.getResponse().optString("respData"));//生成激活码
                                codeView.findViewById(R.id.show_copy).setOnClickListener(new NoDoubleClickListener() {
                                    @Override
                                    protected void onNoDoubleClick(View v) {
                                        // The code is read back from the dialog's text view at
                                        // click time rather than captured from the response.
                                        String code = ((TextView) codeView.findViewById(R.id.show_code)).getText().toString();
                                        ClipboardManager manager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                        if (manager != null) {
                                            // The copy is skipped if no clipboard service is
                                            // returned, but the dialog still closes and the
                                            // confirmation toast still shows.
                                            manager.setPrimaryClip(ClipData.newPlainText(null, code));
                                        }
                                        dialog.dismiss();
                                        Toast.makeText(BaseApplication.getContext(), "激活码已复制至剪贴板", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                // A non-success code shows the server's message instead of a
                                // dialog.
                                Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }));
        } else {
            // Network availability is checked before the HUD is shown, so offline taps only
            // produce this toast.
            Toast.makeText(BaseApplication.getContext(), "没有网络", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistered before super.onDestroyView so no further events reach the fragment once its
        // view is destroyed.
        EventBus.getDefault().unregister(this);
        // clear unsubscribes pending requests so their callbacks cannot reach views that are gone,
        // yet leaves the composite usable for requests made when the view is recreated.
        subscriptions.clear();
        super.onDestroyView();
    }

    //接受发布的消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAcceptEvent(EventBusBean bean) {
        // Events carry the name of the class they target; only those tagged with ShareFragment's
        // name are handled, and type 0 reloads the dashboard on the main thread.
        if (bean.getCla().equals(ShareFragment.class.getName())) {
            switch (bean.getType()) {
                case 0://刷新数据
                    requestData();
                    break;
                default:
                    break;
            }
        }
    }
}
