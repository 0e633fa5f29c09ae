/*
 * Collects name, ID number, phone and SMS code, sends them to requestCertify and reacts to the
 * result. The send button hands the phone field and its own label to OtherUtil with the
 * "certification" purpose, while the submit button validates input, checks the network, shows a
 * progress HUD and posts the request. A success stores the returned status in DataUtil and closes
 * the activity; a rejection is counted in SaveDataUtil under "time" and "number" for
 * VertifiedActivity to read.
 */
package com.dorvonix.datacubeper.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.ui.activity.VertifiedActivity;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.OtherUtil;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.SaveDataUtil;
import com.dorvonix.datacubeper.utils.StateUtil;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 实名认证：姓名、身份证号、手机号和短信验证码。每次未通过都记入 "time"/"number"，
 * 十分钟内未通过 3 次后 VertifiedActivity 改用 VertifiedNewFragment（提交人工审核）
 */
public class VertifiedFragment extends Fragment {

    private EditText nameEdit, idEdit, phoneEdit, codeEdit;
    private TextView sendText;
    /**
     * Created once per view with the hosting activity and reused for every code request.
     */
    private OtherUtil otherUtil;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vertified, container, false);
        ((TextView) view.findViewById(R.id.show_state)).setText(stateText(DataUtil.getVertifyState()));
        nameEdit = (EditText) view.findViewById(R.id.show_name);
        idEdit = (EditText) view.findViewById(R.id.show_id);
        phoneEdit = (EditText) view.findViewById(R.id.show_phone);
        codeEdit = (EditText) view.findViewById(R.id.show_code);
        sendText = (TextView) view.findViewById(R.id.show_send);
        otherUtil = new OtherUtil(getActivity());
        sendText.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                otherUtil.sendCodeEvent(phoneEdit, sendText, "certification");
            }
        });
        view.findViewById(R.id.show_submit).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                certifyEvent();
            }
        });
        return view;
    }

    /**
     * 认证状态文字
     */
    public static String stateText(VertifiedActivity.VertifyState state) {
        // Shared with VertifiedNewFragment; every state other than Yes and Wait, including
        // VertifyStateNO, falls to the unverified text.
        switch (state) {
            case VertifyStateYes:
                return "认证状态：已认证";
            case VertifyStateWait:
                return "认证状态：审核中";
            default:
                return "认证状态：未认证";
        }
    }

    private void certifyEvent() {
        // TextUtils.isEmpty only rejects empty text, so a field holding spaces passes this check.
        if (TextUtils.isEmpty(nameEdit.getText()) || TextUtils.isEmpty(idEdit.getText())
                || TextUtils.isEmpty(phoneEdit.getText()) || TextUtils.isEmpty(codeEdit.getText())) {
            Toast.makeText(BaseApplication.getContext(), "尚有信息没有填写", Toast.LENGTH_SHORT).show();
            return;
        }
        // Checked before the HUD is shown, so an offline tap leaves no spinner to dismiss.
        if (!StateUtil.isNetworkAvailable()) {
            Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
            return;
        }
        RemindUtil.remindHUD(getActivity());
        RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        helper.getRequestApi().requestCertify(nameEdit.getText().toString(), idEdit.getText().toString(),
                phoneEdit.getText().toString(), codeEdit.getText().toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Every stream error, whatever its cause, shows the same toast and does
                        // not touch the failure counters, so it never counts toward the attempt
                        // limit.
                        RemindUtil.dismiss();
                        Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        RemindUtil.dismiss();
                        // The server's message is shown for both outcomes before the code is
                        // checked.
                        Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                        if (topBean.getCode() == 1) {
                            // status is used as an ordinal into VertifyState, so its value must
                            // match the enum's declaration order.
                            int status = topBean.getResponse().optJSONObject("respData").optInt("status");
                            DataUtil.setVertifyState(VertifiedActivity.VertifyState.values()[status]);
                            // Closes the hosting activity once the new state is stored in
                            // DataUtil.
                            getActivity().finish();
                        } else {
                            //未通过：记下时间和次数
                            SaveDataUtil.saveLong("time", System.currentTimeMillis());
                            // Each rejection overwrites "time" with the latest failure and adds
                            // one to the stored count; nothing in this class resets it.
                            SaveDataUtil.saveLong("number", SaveDataUtil.gainLongWithKey("number") + 1);
                        }
                    }
                });
    }
}
