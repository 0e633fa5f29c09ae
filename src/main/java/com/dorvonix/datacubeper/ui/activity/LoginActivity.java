/*
 * Logs a user in with phone and password, and routes to the forgot-password, sign-up and agreement
 * screens. initBasicData pre-fills the fields from saved login data or from the phone stored by
 * earlier screens. It wires a no-double-click listener to four views, and that listener dispatches
 * on the view id. A successful login first wipes stored counters and local database rows if the
 * phone differs from the saved username. It then puts the returned user_id, key and user_mobile
 * into BaseApplication, saves the credentials, and opens BaseActivity before finishing.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.others.ClintDB;
import com.dorvonix.datacubeper.others.EnvType;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.ResUtil;
import com.dorvonix.datacubeper.utils.SaveDataUtil;
import com.dorvonix.datacubeper.utils.StateUtil;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 登录界面
 */

public class LoginActivity extends AppCompatActivity {

    /**
     * 标签
     */
    private static String TAG = LoginActivity.class.getSimpleName();
    /**
     * 密码
     */
    private TextView passwordEdit;
    /**
     * 电话
     */
    private TextView phoneEdit;
    /**
     * The same show_login view that the login click listener is attached to. Its background is
     * built in code in initBasicData.
     */
    private TextView loginText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initBasicData();
    }

    /**
     * 初始化数据
     */
    private void initBasicData() {
        phoneEdit = (TextView) findViewById(R.id.show_phone);
        passwordEdit = (TextView) findViewById(R.id.show_password);
        loginText = (TextView) findViewById(R.id.show_login);
        // The button background is drawn from colorPrimary through ResUtil rather than from a
        // drawable resource, with four equal 4f values passed along.
        loginText.setBackground(ResUtil.createColorShapeStroke(getResources().getColor(R.color.colorPrimary), 0, getResources().getColor(R.color.colorPrimary), 4f, 4f, 4f, 4f));
        // The mess slot holds the signed-up phone only until another screen stores a name there;
        // once a login was saved, the saved number is the one to show.
        phoneEdit.setText(DataUtil.isState() && SaveDataUtil.gainStringDataWithKey("username").isEmpty() ? DataUtil.getMess() : SaveDataUtil.gainStringDataWithKey("username"));
        // The password is only ever pre-filled from saved data, which saveUserLoginMessage writes
        // after each successful login.
        passwordEdit.setText(SaveDataUtil.gainStringDataWithKey("password"));
        // Each view gets its own CtOnClickListener instance, and onNoDoubleClick chooses the
        // action by the clicked view's id.
        findViewById(R.id.show_login).setOnClickListener(new CtOnClickListener());
        findViewById(R.id.show_forget).setOnClickListener(new CtOnClickListener());
        findViewById(R.id.show_sign).setOnClickListener(new CtOnClickListener());
        findViewById(R.id.show_protocol).setOnClickListener(new CtOnClickListener());

        // For the KaKa agency type the space4 view is removed from the layout entirely, not just
        // hidden.
        if (EnvType.agencyType() == EnvType.KaKa) {
            findViewById(R.id.space4).setVisibility(View.GONE);
        }
    }

    /**
     * 登录事件
     */
    private void loginEvent() {
        // Only network availability is checked. Empty phone or password fields are still sent to
        // the server, which answers with a non-1 code and a message.
        if (!StateUtil.isNetworkAvailable()) {
            Toast.makeText(this, "当前无网络", Toast.LENGTH_SHORT).show();
            return;
        }
        // The three boolean flags are passed through to RequestHelper, together with the same
        // converter factory the other screens use.
        RequestHelper requestHelper = new RequestHelper(false,true,false,new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        RemindUtil.remindHUD(this);
        Log.e("2018","phone="+phoneEdit.getText().toString());
        Log.e("2018","机构="+getString(R.string.org_number));
        // Sends the raw field texts, the fixed login action and the org_number resource. Work runs
        // on io and the callbacks run on the main thread.
        requestHelper.getRequestApi().requestLogin(phoneEdit.getText().toString(), passwordEdit.getText().toString(),"login",getString(R.string.org_number)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        RemindUtil.dismiss();
                        Toast.makeText(LoginActivity.this, "连接超时", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        RemindUtil.dismiss();
                        Log.e("2018", "msg--" + topBean.toString());
                        // A code of 1 is success. Any other code only shows the server's message
                        // and leaves the fields as they are.
                        if (topBean.getCode() == 1) {
                            // A login with a phone other than the saved username zeroes the number
                            // and time counters and clears every ClintDB table. This keeps local
                            // data stored under the earlier account from carrying over to the new
                            // one.
                            if (!SaveDataUtil.gainStringDataWithKey("username").equals(phoneEdit.getText().toString())) {
                                SaveDataUtil.saveLong("number", 0);
                                SaveDataUtil.saveLong("time", 0);
                                ClintDB clintDB = new ClintDB(LoginActivity.this);
                                clintDB.clearAllData();
                            }
                            // respData is read as an object, and its three fields are stored in
                            // BaseApplication before the credentials are saved and the next screen
                            // opens.
                            JSONObject mess = topBean.getResponse().optJSONObject("respData");
                            BaseApplication.setUser_id(mess.optString("user_id"));
                            BaseApplication.setKey(mess.optString("key"));
                            BaseApplication.setUser_mobile(mess.optString("user_mobile"));
                            // The comparison above has to run before this save, because afterwards
                            // the saved username always equals the current phone.
                            SaveDataUtil.saveUserLoginMessage(phoneEdit.getText().toString(), passwordEdit.getText().toString());
                            Toast.makeText(BaseApplication.getContext(), "登录成功", Toast.LENGTH_SHORT).show();
                            loginText.setClickable(true);
                            BaseActivity.actionStart(LoginActivity.this);
                            // Finishing removes the login screen, so Back from BaseActivity does
                            // not return here.
                            finish();
                        } else {
                            Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * One handler type serves all four clickable views and inherits the repeat-tap filtering from
     * NoDoubleClickListener.
     */
    private class CtOnClickListener extends NoDoubleClickListener {

        @Override
        protected void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.show_forget: //忘记密码
                    ForgetPasActivity.actionStart(LoginActivity.this);
                    break;
                case R.id.show_login://登录
                    loginEvent();
                    break;
                case R.id.show_sign://注册
                    SignActivity.actionStart(LoginActivity.this);
                    break;
                case R.id.show_protocol://协议
                    // Only the page file name is passed; WebShowActivity decides where the page is
                    // loaded from.
                    WebShowActivity.actionStart(LoginActivity.this, "resistrate_agreement.html");
                    break;
                default:
                    break;
            }
        }
    }
}
