/*
 * Collects only name and ID number and sends them through the two-argument requestCertify call for
 * manual review. The flow mirrors VertifiedFragment: validate, check the network, show a HUD, then
 * on success store the returned status in DataUtil and close the activity. Unlike that class it
 * keeps no failure count, so rejections here never feed the attempt limit.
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
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.StateUtil;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 实名认证（人工审核）：只填姓名和身份证号
 */
public class VertifiedNewFragment extends Fragment {

    private EditText nameEdit, idEdit;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vertified_new, container, false);
        ((TextView) view.findViewById(R.id.show_state)).setText(VertifiedFragment.stateText(DataUtil.getVertifyState()));
        nameEdit = (EditText) view.findViewById(R.id.show_name);
        idEdit = (EditText) view.findViewById(R.id.show_id);
        view.findViewById(R.id.show_submit).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                certifyEvent();
            }
        });
        return view;
    }

    private void certifyEvent() {
        // Only the two fields are required; whitespace-only text still passes isEmpty.
        if (TextUtils.isEmpty(nameEdit.getText()) || TextUtils.isEmpty(idEdit.getText())) {
            Toast.makeText(BaseApplication.getContext(), "尚有信息没有填写", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!StateUtil.isNetworkAvailable()) {
            Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
            return;
        }
        // The HUD is dismissed on both the error and the result path.
        RemindUtil.remindHUD(getActivity());
        RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        helper.getRequestApi().requestCertify(nameEdit.getText().toString(), idEdit.getText().toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        RemindUtil.dismiss();
                        // Any error, network or otherwise, ends in this single toast.
                        Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        RemindUtil.dismiss();
                        // The server's message is shown whether or not the request succeeded.
                        Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                        // A code other than 1 only shows the message and keeps the form open for
                        // another try.
                        if (topBean.getCode() == 1) {
                            // The status number indexes VertifyState by ordinal, the same rule as
                            // in VertifiedFragment.
                            int status = topBean.getResponse().optJSONObject("respData").optInt("status");
                            DataUtil.setVertifyState(VertifiedActivity.VertifyState.values()[status]);
                            getActivity().finish();
                        }
                    }
                });
    }
}
