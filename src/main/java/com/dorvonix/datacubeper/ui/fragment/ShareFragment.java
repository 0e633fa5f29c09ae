/*
 * Shows the user's share and referral summary and the actions that go with it. onCreateView
 * inflates the layout, initBasicData registers for EventBus and wires the toolbar fade and click
 * handlers, then requestData fetches the summary on an IO thread and fills the text views on the
 * main thread. requestData also stores recommendCode, which the QR and link-share clicks append
 * later. Both network calls add their subscriptions to one CompositeSubscription, which
 * onDestroyView clears before it unregisters from EventBus. An EventBusBean addressed to this
 * class with type 0 runs requestData again.
 */
package com.dorvonix.datacubeper.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.EventBusBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.news.common.utils.ToastUtils;
import com.dorvonix.datacubeper.others.EnvType;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.ui.activity.FenRunRecordActivity;
import com.dorvonix.datacubeper.ui.activity.KBVipActivity;
import com.dorvonix.datacubeper.ui.activity.MemberActivity;
import com.dorvonix.datacubeper.ui.activity.QrShareActivity;
import com.dorvonix.datacubeper.ui.activity.ShareWalletActivity;
import com.dorvonix.datacubeper.ui.activity.WebUrlActivity;
import com.dorvonix.datacubeper.ui.activity.YDVipActivity;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.SizeUtil;
import com.dorvonix.datacubeper.utils.StateUtil;
import com.zaaach.citypicker.CityPickerActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

@SuppressWarnings("all")
public class ShareFragment extends Fragment {
  private View           contentView;
  private NestedScrollView nestedScrollView;
  /**
   * Scroll distance in pixels over which the toolbar fades from transparent to opaque. It starts
   * at 0 and is set once in initBasicData.
   */
  private int            range       = 0;
  private View           toolBar;
  /**
   * Starts empty, so share actions tapped before the summary arrives pass an empty code. Only
   * requestData's onNext replaces it.
   */
  private String         recommendCode = "";
  /**
   * Request code passed to startActivityForResult for the city picker and matched in
   * onActivityResult.
   */
  private static final int PICKER_CITY = 3;
  /**
   * Collects the subscriptions from both network calls so onDestroyView can cancel them. clear()
   * leaves the composite usable, so a recreated view can add new requests to it.
   */
  private final CompositeSubscription subscriptions = new CompositeSubscription();



  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // contentView must be assigned before the next two calls, because both look up their views in
    // it.
    contentView = inflater.inflate(R.layout.fragment_share, container, false);
    initBasicData();
    requestData();
    return contentView;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only RESULT_OK results are handled, so a cancelled picker does nothing.
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
        case PICKER_CITY:
          if (data != null) {
            // The picked city is only shown in a toast and is not stored.
            String city = data.getStringExtra("picked_city");
            Toast.makeText(BaseApplication.getContext(), city, Toast.LENGTH_SHORT).show();
          }
          break;
      }
    }
  }

  private void requestData() {
    RequestHelper helper = new RequestHelper(false, true, false,
        new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
    // The request runs on an IO thread and is observed on the main thread, because onNext writes
    // to views.
    subscriptions.add(helper.getRequestApi()
        .requestMess(BaseApplication.getUser_id(), BaseApplication.getKey(),
            getString(R.string.slink_data_share))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<TopBean>() {
          @Override
          public void onCompleted() {
          }

          // A failed request is ignored, so the text views keep whatever they showed before.
          @Override
          public void onError(Throwable e) {
          }

          @Override
          public void onNext(TopBean topBean) {
            Log.e("2018", "分享->" + topBean.getResponse().toString());
            // Code 1 means success and the nested respData object fills the views. Any other code
            // shows the server's message instead.
            if (topBean.getCode() == 1) {
              JSONObject respData = topBean.getResponse().optJSONObject("respData");
              ((TextView) contentView.findViewById(R.id.show_reward))
                  .setText(respData.optString("userCommissions"));
              ((TextView) contentView.findViewById(R.id.show_sub_run))
                  .setText(respData.optString("userFenruns"));
              ((TextView) contentView.findViewById(R.id.show_left))
                  .setText(respData.optString("userActivationCodeCount"));
              // The isNull check is needed because org.json's optString turns a JSON null into the
              // text "null". This way a missing code becomes "" on screen and in the share URLs.
              recommendCode = respData.isNull("userRecommendCode") ? "" : respData.optString("userRecommendCode");
              ((TextView) contentView.findViewById(R.id.show_code))
                  .setText(recommendCode);
              ((TextView) contentView.findViewById(R.id.show_common))
                  .setText(respData.optString("commonMemberCount"));
              ((TextView) contentView.findViewById(R.id.show_vip))
                  .setText(respData.optString("VipMemberCount"));
              // The POS share-profit value is written only for these two agency types, and only if
              // the current layout contains that view. The same guard appears in initBasicData.
              if ((EnvType.agencyType() == EnvType.KaBao || EnvType.agencyType() == EnvType.ZhiDa)&&contentView.findViewById(R.id.show_pos_fen_run)!=null) {
                  ((TextView) contentView.findViewById(R.id.show_pos_fen_run))
                          .setText(respData.optString("userFenrunsPos"));
              }
            } else {
              ToastUtils.show(getActivity(), topBean.getMessage());
            }
          }
        }));
  }

  /**
   * Registers for EventBus, paired with the unregister in onDestroyView, then sets up the toolbar fade
   * and all click handlers.
   */
  private void initBasicData() {
    EventBus.getDefault().register(this);
    // Stays 0 if the theme does not resolve actionBarSize.
    int actionBarHeight = 0;
    TypedValue tv = new TypedValue();
    if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize,
        tv, true)) {
      // Converts the theme's packed dimension value to pixels for the current display.
      actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
          getActivity().getResources().getDisplayMetrics());
    }
    // Treats the banner as 30/75 of the screen width. For example, a width of 1080 px gives 432
    // px.
    int bannerHeight = SizeUtil.screenSize().widthPixels * 30 / 75;
    toolBar = contentView.findViewById(R.id.show_tool);
    ((TextView)contentView.findViewById(R.id.show_title)).setText("分享");
    // For example, 432 − 168 gives a fade range of 264 px. If range is 0 or less, the first branch
    // below can never match, so the toolbar stays opaque and no division by range happens.
    range = bannerHeight - actionBarHeight;
    nestedScrollView = contentView.findViewById(R.id.show_scroll);
    nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
      @Override
      public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Inside the range, alpha grows linearly with scroll. For example, scrollY 132 of range
        // 264 gives 132·255/264 = 127.
        if (scrollY >= 0 && scrollY < range) {
          //算出滚动到当前位置的百分比(0.00-1)*255 即为透明度的值
          int alpha = (int) (((float) (scrollY * 255)) / range);
          // Only the alpha changes, while the RGB stays fixed, so the colour matches the opaque
          // branch at the end of the fade.
          toolBar.setBackgroundColor(Color.argb(alpha, 255, 174, 49));
        } else {
          // At or past the range the toolbar is fully opaque.
          toolBar.setBackgroundColor(Color.argb(255, 255, 174, 49));
        }
      }
    });
    TextView createText = contentView.findViewById(R.id.show_create);
    View selectView = contentView.findViewById(R.id.show_select);
    TextView commonText = contentView.findViewById(R.id.show_common);
    TextView vipText = contentView.findViewById(R.id.show_vip);
    createText.setSelected(true);
    // Each view gets its own CtOnClickListener, which dispatches on the clicked view's id.
    createText.setOnClickListener(new CtOnClickListener());
    selectView.setOnClickListener(new CtOnClickListener());
    commonText.setOnClickListener(new CtOnClickListener());
    vipText.setOnClickListener(new CtOnClickListener());
    contentView.findViewById(R.id.show_url).setOnClickListener(new CtOnClickListener());
    contentView.findViewById(R.id.show_qr).setOnClickListener(new CtOnClickListener());
    contentView.findViewById(R.id.show_h5).setOnClickListener(new CtOnClickListener());
    // Relabels the show_h5 button for these agency types. CtOnClickListener has matching branches
    // for them.
    if (EnvType.agencyType()==EnvType.YinDian || EnvType.agencyType()==EnvType.YunDai || EnvType.agencyType()==EnvType.DouHao){
      ((TextView) contentView.findViewById(R.id.show_h5)).setText("VIP教程");
    }
    // Opens the wallet with type_input "1" and the commission withdrawal key. The POS handler
    // below uses "3" and its own key.
    contentView.findViewById(R.id.show_reward).setOnClickListener(new NoDoubleClickListener() {
      @Override
      protected void onNoDoubleClick(View v) {
        Intent intent = new Intent(getActivity(),ShareWalletActivity.class);
        intent.putExtra("title","我的钱包");
        intent.putExtra("type_input","1");
        intent.putExtra("type_withdraw","hlb_withdraw_commission");
        startActivity(intent);
      }
    });
    contentView.findViewById(R.id.show_sub_run).setOnClickListener(new NoDoubleClickListener() {
      @Override
      protected void onNoDoubleClick(View v) {
        Intent intent = new Intent(getActivity(),FenRunRecordActivity.class);
        startActivity(intent);
      }
    });
    // Same agency and view-presence guard as the POS value set in requestData.
    if((EnvType.agencyType() == EnvType.KaBao || EnvType.agencyType() == EnvType.ZhiDa) &&contentView.findViewById(R.id.show_pos_fen_run)!=null){
      contentView.findViewById(R.id.show_pos_fen_run).setOnClickListener(new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
          Intent intent = new Intent(getActivity(), ShareWalletActivity.class);
          intent.putExtra("title", "POS分润明细");
          intent.putExtra("type_input", "3");
          intent.putExtra("type_withdraw", "hlb_withdraw_fenruns_pos");
          startActivity(intent);
        }
      });
    }
}

  /**
   * Without a network connection no request is made and only a toast appears. With one, a HUD is
   * shown and then dismissed in both onError and onNext.
   */
  private void createActivationCodeEvent() {
    if (StateUtil.isNetworkAvailable()) {
      RemindUtil.remindHUD(getActivity());
      RequestHelper helper = new RequestHelper(false, true, false,
          new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
      subscriptions.add(helper.getRequestApi()
          .requestMess(BaseApplication.getUser_id(), BaseApplication.getKey(),
              getString(R.string.slink_data_activation))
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
              if (topBean.getCode() == 1) {
                final View codeView = LayoutInflater.from(getActivity()).
                    inflate(R.layout.create_activate_code_layout, null);
                final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
                dialog.setContentView(codeView);
                dialog.show();
                // Called after show(), once the dialog's window exists.
                SizeUtil.setDialogAttribute(getActivity(), dialog, 0.8, 0);
                ((TextView) codeView.findViewById(R.id.show_code)).
                    setText(topBean.getResponse().optString("respData"));
                codeView.findViewById(R.id.show_copy).
                    setOnClickListener(new NoDoubleClickListener() {
                      @Override
                      protected void onNoDoubleClick(View v) {
                        // The code is read back from the dialog's text view rather than from the
                        // response.
                        String code = ((TextView) codeView.findViewById(R.id.show_code)).getText().toString();
                        ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        // getSystemService can return null, so the copy is skipped in that case.
                        // The dialog still closes and the toast still shows.
                        if (clipboardManager != null) {
                          ClipData clip = ClipData.newPlainText(null, code);
                          clipboardManager.setPrimaryClip(clip);
                        }
                        dialog.dismiss();
                        Toast.makeText(BaseApplication.getContext(), "激活码已复制至剪贴板", Toast.LENGTH_SHORT).show();
                      }
                    });
              } else {
                Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
              }
            }
          }));
    } else {
      Toast.makeText(BaseApplication.getContext(), "没有网络", Toast.LENGTH_SHORT).show();
    }
  }


  /**
   * Routes clicks by view id. Because it extends NoDoubleClickListener, repeated taps are filtered
   * before onNoDoubleClick runs.
   */
  private class CtOnClickListener extends NoDoubleClickListener {
    @Override
    protected void onNoDoubleClick(View v) {
      switch (v.getId()){
        case R.id.show_create:
          //生成激活码
          createActivationCodeEvent();
          break;
        case R.id.show_select:
          // The result comes back to onActivityResult under PICKER_CITY.
          startActivityForResult(new Intent(getActivity(), CityPickerActivity.class),PICKER_CITY);
          break;
        case R.id.show_common:
          MemberActivity.actionStart(getActivity(),MemberActivity.member_common);
          break;
        case R.id.show_vip:
          MemberActivity.actionStart(getActivity(),MemberActivity.member_vip);
          break;
        case R.id.show_qr:
          // Passes recommendCode as it is now, which is empty until the summary has loaded.
          QrShareActivity.actionStart(getActivity(),recommendCode);
          break;
        case R.id.show_url:
          // The test environment takes priority and returns early, skipping the agency checks.
          if(EnvType.isTest()){
            WebUrlActivity.actionStart(getActivity(),"链接分享","http://www.share-host.example/zbl_web_test/index.html?user_unique_code="+recommendCode,true);
            return;
          }
          // Each agency branch uses its own share URL with recommendCode appended as
          // user_unique_code.
          if(EnvType.agencyType()==EnvType.DouHao){
            WebUrlActivity.actionStart(getActivity(), "链接分享", "http://partner-share.example/zbl_web/index.html?user_unique_code=" + recommendCode, true);
          } else if(EnvType.agencyType()==EnvType.ZhaoQian){
              WebUrlActivity.actionStart(getActivity(),"链接分享","http://www.share-host.example/zbl_web/zhaoqian.html?user_unique_code="+recommendCode,true);
          }else {
              WebUrlActivity.actionStart(getActivity(), "链接分享", "http://www.share-host.example/zbl_web/index.html?user_unique_code=" + recommendCode, true);
          }
          break;
        case R.id.show_h5:
          //获取当前的代理商
          if(EnvType.agencyType()==EnvType.YinDian) {
              WebUrlActivity.actionStart(getActivity(), "VIP教程", "http://mp.weixin.qq.com/s/SuvG3G3lW7JC8RjFUT9MVw", true);
          }else if (EnvType.agencyType()==EnvType.YunDai) {
            startActivity(new Intent(getActivity(), YDVipActivity.class));
          } else if (EnvType.agencyType() == EnvType.DouHao) {
            startActivity(new Intent(getActivity(), KBVipActivity.class));
          } else if (EnvType.agencyType() == EnvType.ZhaoQian) {
              WebUrlActivity.actionStart(getActivity(), "VIP教程", "https://x.eqxiu.com/s/D827XlW7", true);
          } else if (EnvType.agencyType() == EnvType.ZhiDa) {
              WebUrlActivity.actionStart(getActivity(), "VIP教程", "https://mp.weixin.qq.com/s?__biz=MzIzMDQzNDEyOA==&mid=2247488600&idx=1&sn=5e794a925185bae2dbf2b6a12a5783cf&chksm=e8b22067dfc5a97175c7dc9d40f6f291b4da0556f869b8047d6cae2e68525ce055ce78e7ba0e#rd", true);

          }else {
            Toast.makeText(BaseApplication.getContext(), "未开放", Toast.LENGTH_SHORT).show();
          }
          break;
        default:
      }
    }
  }

  @Override
  public void onDestroyView() {
    // Cancels pending requests so their callbacks no longer run against the destroyed view.
    subscriptions.clear();
    // Matches the register call in initBasicData, so a recreated view can register again without
    // registering twice.
    EventBus.getDefault().unregister(this);
    super.onDestroyView();
  }

  /**
   * Delivered on the main thread.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onAcceptEvent(EventBusBean bean) {
    // Only events whose class name matches this fragment are handled. Type 0 reloads the summary
    // and any other type is ignored.
    if (bean.getCla().equals(ShareFragment.class.getName())) {
      switch (bean.getType()) {
        case 0:
          requestData();
          break;
        default:
          break;
      }
    }
  }
}
