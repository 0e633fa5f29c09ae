/*
 * Shows the user's profile and lets them change the nickname. initBasicData finds the views and
 * wires the save button. requestData fetches the profile through the slink_data_info resource and
 * fills the nickname field, mobile, role, real-name status and avatar. saveEvent sends the trimmed
 * nickname to the slink_update_info link and closes the screen once the server accepts it. Both
 * requests run on the io scheduler and update the views on the main thread.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.StateUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 个人资料：头像、昵称（可修改）、手机号、会员身份、实名状态
 */
public class OurMessActivity extends AppCompatActivity {

    private ImageView headImage;
    /**
     * requestData fills this editable field with the server's nickname, and saveEvent reads it
     * back. An edit made before the reply arrives is overwritten.
     */
    private EditText nicknameEdit;
    private TextView mobileText;
    private TextView roleText;
    private TextView identifyText;

    /**
     * Starts the screen with no extras, because the profile comes from the server and not from the
     * caller.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, OurMessActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_our_mess);
        initBasicData();
        // The views are found before requestData, because its reply writes into them.
        requestData();
    }

    private void initBasicData() {
        setTitle("个人资料");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        headImage = (ImageView) findViewById(R.id.show_img);
        nicknameEdit = (EditText) findViewById(R.id.show_nickname);
        mobileText = (TextView) findViewById(R.id.show_mobile);
        roleText = (TextView) findViewById(R.id.show_role);
        identifyText = (TextView) findViewById(R.id.show_identify);
        findViewById(R.id.show_submit).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                saveEvent();
            }
        });
    }

    //获取个人资料
    private void requestData() {
        // Built with three boolean flags and the single converter, the same setup as the card and
        // Alipay lookups.
        RequestHelper helper = new RequestHelper(false, true, false, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        helper.getRequestApi().requestMess(BaseApplication.getUser_id(), BaseApplication.getKey(), getString(R.string.slink_data_info))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        if (topBean.getCode() == 1) {
                            JSONObject respData = topBean.getResponse().optJSONObject("respData");
                            // Every field comes from respData through optString, so a missing key
                            // shows as an empty value after its label.
                            nicknameEdit.setText(respData.optString("nickname"));
                            mobileText.setText("手机号：" + respData.optString("user_mobil"));
                            roleText.setText("会员身份：" + respData.optString("user_role_text"));
                            String identifyMess;
                            // Status "1" reads as verified and "2" as under review. Anything else,
                            // including a missing key, reads as not verified.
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
                            identifyText.setText("实名认证：" + identifyMess);
                            // The avatar loads only when the server gives a non-empty URL;
                            // otherwise the image from the layout stays.
                            if (!TextUtils.isEmpty(respData.optString("avatar"))) {
                                // NO_CACHE skips Picasso's memory cache, so a changed avatar at
                                // the same URL is fetched again. The current drawable is the
                                // placeholder, so the image does not go blank while it loads.
                                Picasso.with(OurMessActivity.this).load(respData.optString("avatar"))
                                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                                        .placeholder(headImage.getDrawable()).into(headImage);
                            }
                        } else {
                            // A code other than 1 leaves every field as it was and shows the
                            // server message.
                            Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    //保存昵称
    private void saveEvent() {
        // The nickname is trimmed once and used for both the check and the request, so surrounding
        // spaces are never sent.
        String nickname = nicknameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            Toast.makeText(BaseApplication.getContext(), "昵称不能为空", Toast.LENGTH_SHORT).show();
        } else if (!StateUtil.isNetworkAvailable()) {
            Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
        } else {
            // The HUD is dismissed in both onError and onNext.
            RemindUtil.remindHUD(this);
            // The nickname is the only field sent; the mobile, role and avatar are display-only on
            // this screen.
            Map<String, String> params = new HashMap<>();
            params.put("nickname", nickname);
            RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            helper.getRequestApi().requestCommon(getString(R.string.slink_update_info), params)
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
                            // The server message is shown for any code, and only code 1 closes the
                            // screen, so a rejected nickname stays editable.
                            Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                            if (topBean.getCode() == 1) {
                                finish();
                            }
                        }
                    });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Up closes the screen, and every item still goes on to super.
        return super.onOptionsItemSelected(item);
    }
}
