/*
 * Shows why the POS application was rejected and lets the user apply again. onCreate wires the
 * resubmit button, then asks the server for the submitted application info. The reply's
 * tua_content field fills the reason text. A failed reply or a network error only shows a toast.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * POS申请被拒绝（状态3）：显示拒绝原因，可重新申请
 */
public class PosApplyFailActivity extends AppCompatActivity {

    private TextView contentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_apply_fail);
        setTitle("申请开通POS");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        contentText = (TextView) findViewById(R.id.show_content);
        // Finishes after opening the form, so going back from the form does not return to this
        // page.
        findViewById(R.id.show_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PosApplyActivity.actionStart(PosApplyFailActivity.this);
                finish();
            }
        });
        requestData();
    }

    private void requestData() {
        RequestHelper requestHelper = new RequestHelper(false, true, false, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        // The request runs on the IO scheduler and delivers its results on the main thread, so the
        // callbacks can touch the views directly.
        requestHelper.getRequestApi()
                .requestMess(BaseApplication.getUser_id(), BaseApplication.getKey(), getString(R.string.slink_check_apply_info))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Every error, not only a timeout, shows this same text and leaves the
                        // reason empty.
                        Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        // Code 1 marks success. Any other code shows the server's message instead.
                        if (topBean.getCode() == 1) {
                            // The reason comes from respData.tua_content and is prefixed with 原因：.
                            contentText.setText("原因：" + topBean.getResponse().optJSONObject("respData").optString("tua_content"));
                        } else {
                            Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
