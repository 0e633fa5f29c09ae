/*
 * Shows the steps of opening a receipt account as six menu rows and a submit button, inside a host
 * that must be a ReceiptGuideActivity because both request callbacks cast getActivity() to it.
 * When the view is created it fetches the open status, marks each row done or not done, and passes
 * the server's step number to the host. Each row opens an editing screen for a result, and a
 * RESULT_OK return fetches the status again. Submit asks the server to open the product and, on
 * success, moves the host to step 3 and its success fragment.
 */
package com.dorvonix.datacubeper.news.applyreceipt.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.news.common.utils.ToastUtils;
import com.dorvonix.datacubeper.news.common.view.SimpleMenuItemView;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.RemindUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ReceiptGuideFragment extends Fragment implements View.OnClickListener {

    /**
     * Each of the six rows maps to one status field in loadData and one target screen in onClick.
     */
    private SimpleMenuItemView mBaseInfoView;
    private SimpleMenuItemView mSettleInfoView;
    private SimpleMenuItemView mIdCardView;
    private SimpleMenuItemView mHandIdCardView;
    private SimpleMenuItemView mBankCardView;
    private SimpleMenuItemView mHandBankCardView;

    /**
     * Used as the request code for every row's startActivityForResult. onActivityResult matches it
     * so that only these launches trigger a reload.
     */
    public final int RESULT_CODE_UPDATE = 1001;

    /**
     * Holds the in-flight requests of both loadData and submit, so onDestroyView can unsubscribe
     * them all at once.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView has to run before loadData because the success callback writes icons into the
        // row views.
        View view = inflater.inflate(R.layout.fragment_receipt_guide, container, false);
        initView(view);
        loadData();
        return view;
    }

    public void initView(View view){
        mBaseInfoView = (SimpleMenuItemView) view.findViewById(R.id.simple_menu_base_info);
        mSettleInfoView = (SimpleMenuItemView) view.findViewById(R.id.simple_menu_settle_info);
        mIdCardView = (SimpleMenuItemView) view.findViewById(R.id.simple_menu_id_card_photo);
        mHandIdCardView = (SimpleMenuItemView) view.findViewById(R.id.simple_menu_hand_id_card_photo);
        mBankCardView = (SimpleMenuItemView) view.findViewById(R.id.simple_menu_bank_card_photo);
        mHandBankCardView = (SimpleMenuItemView) view.findViewById(R.id.simple_menu_hand_bank_card_photo);

        mBaseInfoView.setOnClickListener(this);
        mSettleInfoView.setOnClickListener(this);
        mIdCardView.setOnClickListener(this);
        mHandIdCardView.setOnClickListener(this);
        mBankCardView.setOnClickListener(this);
        mHandBankCardView.setOnClickListener(this);
        // The submit button uses NoDoubleClickListener rather than this fragment's onClick, which
        // is why onClick's switch has no case for it.
        view.findViewById(R.id.button_submit).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                submit();
            }
        });
    }

    /**
     * Runs on view creation and again after each successful child screen. Every successful reply
     * resets all six icons from the latest respData. The params map is sent empty.
     */
    private void loadData(){
        RemindUtil.remindHUD(getActivity());
        Map<String,String> params = new HashMap<>();
        RequestHelper requestHelper = new RequestHelper(true,true,true,new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        // The request runs on the io scheduler, and results come back on the main thread because
        // the callbacks touch views and show toasts.
        subscriptions.add(requestHelper.getRequestApi().loadCollectionOpenStatus(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        RemindUtil.dismiss();
                        ToastUtils.show(getActivity(),"连接失败 "+e.getMessage());
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        RemindUtil.dismiss();
                        // Only code 1 updates the screen. Any other code shows the server message
                        // and leaves the icons as they were.
                        if(topBean.getCode() == 1){
                            JSONObject object = topBean.getResponse().optJSONObject("respData");
                            // stepNum is parsed as an int and handed to the host. For example, "2"
                            // becomes setOpenProgress(2).
                            String progress = topBean.getResponse().optJSONObject("respData").optString("stepNum");
                            ((ReceiptGuideActivity)getActivity()).setOpenProgress(Integer.parseInt(progress));

                            // Only the exact string "0" gives the gray icon. Any other value,
                            // including a missing field (optString returns ""), shows the done
                            // icon.
                            mBaseInfoView.setRightIcon("0".equals(object.optString("statusBasicInfo")) ? R.drawable.icon_next_gray : R.drawable.icon_next_yes);
                            mSettleInfoView.setRightIcon("0".equals(object.optString("statusSettleInfo")) ? R.drawable.icon_next_gray : R.drawable.icon_next_yes);
                            mIdCardView.setRightIcon("0".equals(object.optString("statusIdCardCoin")) ? R.drawable.icon_next_gray : R.drawable.icon_next_yes);
                            mHandIdCardView.setRightIcon("0".equals(object.optString("statusIdCardHand")) ? R.drawable.icon_next_gray : R.drawable.icon_next_yes);
                            mBankCardView.setRightIcon("0".equals(object.optString("statusBankcard")) ? R.drawable.icon_next_gray : R.drawable.icon_next_yes);
                            mHandBankCardView.setRightIcon("0".equals(object.optString("statusBankcardHand")) ? R.drawable.icon_next_gray : R.drawable.icon_next_yes);
                        }else {
                            ToastUtils.show(getActivity(),topBean.getMessage());
                        }
                    }
                }));
    }

    @Override
    public void onClick(View v) {
        // The four photo rows share UploadPhotoActivity and differ only in the "type" extra (101,
        // 102, 103 or 105). The other two rows open their own activities with no extras.
        switch (v.getId()){
            case R.id.simple_menu_base_info:
                startActivityForResult(new Intent(getActivity(), BaseReceiptInfoActivity.class),RESULT_CODE_UPDATE);
                break;
            case R.id.simple_menu_settle_info:
                startActivityForResult(new Intent(getActivity(), SettleReceiptInfoActivity.class),RESULT_CODE_UPDATE);
                break;
            case R.id.simple_menu_id_card_photo:
                startActivityForResult(new Intent(getActivity(), UploadPhotoActivity.class).putExtra("type",101),RESULT_CODE_UPDATE);
                break;
            case R.id.simple_menu_hand_id_card_photo:
                startActivityForResult(new Intent(getActivity(), UploadPhotoActivity.class).putExtra("type",102),RESULT_CODE_UPDATE);
                break;
            case R.id.simple_menu_bank_card_photo:
                startActivityForResult(new Intent(getActivity(), UploadPhotoActivity.class).putExtra("type",103),RESULT_CODE_UPDATE);
                break;
            case R.id.simple_menu_hand_bank_card_photo:
                startActivityForResult(new Intent(getActivity(), UploadPhotoActivity.class).putExtra("type",105),RESULT_CODE_UPDATE);
                break;
        }
    }

    /**
     * Posts an empty parameter map. The server message is toasted for every reply, success or not.
     */
    private void submit(){
        RemindUtil.remindHUD(getActivity());
        Map<String,String> param = new HashMap<>();
        RequestHelper requestHelper = new RequestHelper(true,true,true,new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        subscriptions.add(requestHelper.getRequestApi().openMerchantsProduct(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        RemindUtil.dismiss();
                        ToastUtils.show(getActivity(),"连接失败 "+e.toString());
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        RemindUtil.dismiss();
                        ToastUtils.show(getActivity(),topBean.getMessage());
                        // On success the progress is set to 3 before the host swaps in the success
                        // fragment. Other codes keep the user here with the message already shown.
                        if(topBean.getCode() == 1){
                            ((ReceiptGuideActivity)getActivity()).setOpenProgress(3);

                            ((ReceiptGuideActivity)getActivity()).JumpSuccessFragment();
                        }

                    }
                }));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the result and the request code must match. A cancelled or backed-out child screen
        // returns RESULT_CANCELED, so the icons are not reloaded.
        if(resultCode == Activity.RESULT_OK && requestCode == RESULT_CODE_UPDATE){
            // 更新数据
            loadData();
        }
    }

    @Override
    public void onDestroyView() {
        // clear() unsubscribes pending requests but leaves the composite usable. This matters if
        // the same fragment instance creates its view again and loadData adds new subscriptions to
        // this field.
        subscriptions.clear();
        super.onDestroyView();
    }
}
