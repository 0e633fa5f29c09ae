/*
 * Shows the state of the user's POS application and the details already submitted, with a button
 * to apply when that is allowed. Every onResume sends two separate requests, one for the status
 * and one for the application info. request tells the two apart by the link resource it was given
 * and passes respData to showState or showDetail. The replies may arrive in either order, and
 * since each fills its own views the order does not matter. Coming back from the form triggers
 * onResume, so both are loaded again.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * POS管理：申请状态（slink_check_apply_status）和已提交的申请信息（slink_check_apply_info），
 * 没有申请或被拒绝时可去申请
 */
public class PosManagerActivity extends AppCompatActivity {

    public static void actionStart(Context from) {
        from.startActivity(new Intent(from, PosManagerActivity.class));
    }

    private TextView stateText;
    private View detailView;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_manager);
        setTitle("POS管理");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        stateText = (TextView) findViewById(R.id.show_state);
        detailView = findViewById(R.id.show_detail);
        submitButton = (Button) findViewById(R.id.show_submit);
        // Does not finish this page, so the user comes back here and the onResume refresh shows
        // the new state.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PosApplyActivity.actionStart(PosManagerActivity.this);
            }
        });
    }

    //申请后回到这里时刷新
    @Override
    protected void onResume() {
        super.onResume();
        request(R.string.slink_check_apply_status);
        request(R.string.slink_check_apply_info);
    }

    /**
     * linkRes is final so the subscriber can compare it with the status link to choose which view
     * to fill. getString turns it into the link sent to the server.
     */
    private void request(final int linkRes) {
        RequestHelper requestHelper = new RequestHelper(false, true, false, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        requestHelper.getRequestApi()
                .requestMess(BaseApplication.getUser_id(), BaseApplication.getKey(), getString(linkRes))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error shows the timeout text, and the views keep what they showed
                        // before.
                        Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        if (topBean.getCode() != 1) {
                            Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                        } else if (linkRes == R.string.slink_check_apply_status) {
                            showState(topBean.getResponse().optJSONObject("respData"));
                        } else {
                            showDetail(topBean.getResponse().optJSONObject("respData"));
                        }
                    }
                });
    }

    //状态-1:升级落地POS 0:没申请 3：被拒绝 4：审核关闭，其余为审核中的各状态，显示服务器的说明
    private void showState(JSONObject data) {
        // optInt falls back to 0 when tua_status is missing, which is then shown as not applied.
        int status = data.optInt("tua_status");
        String content = data.optString("tua_content");
        switch (status) {
            case -1:
                stateText.setText("请先升级落地POS");
                break;
            case 0:
                stateText.setText("尚未申请开通POS");
                break;
            case 3:
                stateText.setText("审核未通过：" + content);
                break;
            case 4:
                stateText.setText("审核关闭，不允许申请");
                break;
            default:
                stateText.setText(content);
                break;
        }
        // Only statuses 0 and 3 show the button. For example, status 3 with content X gives
        // 审核未通过：X and a visible 重新申请 button, while status 4 hides the button.
        submitButton.setVisibility(status == 0 || status == 3 ? View.VISIBLE : View.GONE);
        submitButton.setText(status == 3 ? "重新申请" : "申请开通POS");
    }

    private void showDetail(JSONObject data) {
        // isNull is true both for a missing key and for a JSON null, and either case hides the
        // whole detail panel.
        if (data.isNull("faren_name")) {
            detailView.setVisibility(View.GONE);
            return;
        }
        detailView.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.show_name)).setText("法人姓名：" + data.optString("faren_name"));
        ((TextView) findViewById(R.id.show_num)).setText("身份证号：" + data.optString("faren_certificate_number"));
        ((TextView) findViewById(R.id.show_tel)).setText("手机号码：" + data.optString("faren_phone"));
        ((TextView) findViewById(R.id.text_view_area)).setText("所在地区：" + String.format(getString(R.string.province_city),
                data.optString("recive_province"), data.optString("recive_city")));
        ((TextView) findViewById(R.id.input_address)).setText("详细地址：" + data.optString("recive_manage_addr"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
