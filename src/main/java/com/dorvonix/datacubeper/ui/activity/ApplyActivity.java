/*
 * Adds an application form to UpgradeVipActivity's upgrade screen. It shows the apply box, and the
 * apply button sends the selected level together with a name and a phone number. The level comes
 * from selectLevel in the parent class, and the form closes after a successful reply.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.StateUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 升级加盟：选等级后提交加盟申请（share/set_upgrade_apply），或直接支付升级
 */
public class ApplyActivity extends UpgradeVipActivity {

    public static void actionStart(Context context) {
        context.startActivity(new Intent(context, ApplyActivity.class));
    }

    private EditText nameEdit, phoneEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs first because this class sets no layout of its own. The findViewById calls below
        // rely on the content view the parent sets.
        super.onCreate(savedInstanceState);
        setTitle("升级加盟");
        findViewById(R.id.show_apply_box).setVisibility(View.VISIBLE);
        nameEdit = (EditText) findViewById(R.id.show_name);
        phoneEdit = (EditText) findViewById(R.id.show_phone);
        findViewById(R.id.show_apply).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                requestUpgradeApply();
            }
        });
    }

    private void requestUpgradeApply() {
        // A null level means nothing is selected. It is checked first, so a missing level is
        // reported before empty fields.
        JSONObject level = selectLevel();
        if (level == null) {
            Toast.makeText(BaseApplication.getContext(), "尚未选择升级等级", Toast.LENGTH_SHORT).show();
            return;
        }
        // The only check on name and phone is that neither is empty; no phone pattern is applied.
        if (TextUtils.isEmpty(nameEdit.getText()) || TextUtils.isEmpty(phoneEdit.getText())) {
            Toast.makeText(BaseApplication.getContext(), "尚有信息没有填写", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!StateUtil.isNetworkAvailable()) {
            Toast.makeText(BaseApplication.getContext(), "没有网络", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> map = new HashMap<>();
        // level_id is read as text from the selected level object; a missing key gives an empty
        // string.
        map.put("level_id", level.optString("level_id"));
        map.put("apply_name", nameEdit.getText().toString());
        map.put("apply_mobile", phoneEdit.getText().toString());
        RemindUtil.remindHUD(this);
        new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single))
                .getRequestApi()
                .requestUpgradeApply(map)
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
                        Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                        // On failure the toast shows the server message and the typed fields stay,
                        // so the user can resend.
                        if (topBean.getCode() == 1) {
                            finish();
                        }
                    }
                });
    }
}
