/*
 * Second step of quick sign-up: collects a name and a password typed twice, registers the account,
 * then logs in at once. The phone number comes from DataUtil.getMess, which SignActivity filled,
 * and the invite code arrives as the "code" intent extra. The next button validates the fields
 * locally, then sends requestSign with or without the invite code. On code 1 it calls loginEvent,
 * which stores the returned user_id, key and user_mobile in BaseApplication, saves the phone and
 * password, opens BaseActivity and finishes this screen.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.SaveDataUtil;
import com.dorvonix.datacubeper.utils.StateUtil;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Description:完善信息，设置账号
 */
public class SureMessActivity extends AppCompatActivity {

    /**
     * 姓名，设置密码，再次输入密码
     */
    private EditText nameEdit,passwordEdit,sureEdit;
    /**
     * 下一步按钮
     */
    private TextView nextText;
    /**
     * 邀请码
     */
    private String code;

    /**
     * code may be empty; sign-up then uses the requestSign overload that leaves it out.
     */
    public static void actionStart(Context context,String code){
        Intent intent = new Intent(context,SureMessActivity.class);
        intent.putExtra("code",code);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sure_mess);
        initBasicData();
        // incrementEvent attaches a listener to nextText, so it must run after initBasicData has
        // bound the views.
        incrementEvent();
    }

    private void initBasicData() {
        setTitle("快速注册");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Read once at creation; it is null if the extra is missing, and TextUtils.isEmpty later
        // treats that the same as an empty string.
        code = getIntent().getStringExtra("code");

        nameEdit = (EditText) findViewById(R.id.show_name);
        passwordEdit = (EditText) findViewById(R.id.show_password);
        // sureEdit holds the repeated password; its view id is show_share.
        sureEdit = (EditText) findViewById(R.id.show_share);

        nameEdit.addTextChangedListener(new CtTextWitch());
        passwordEdit.addTextChangedListener(new CtTextWitch());
        sureEdit.addTextChangedListener(new CtTextWitch());

        nextText = (TextView) findViewById(R.id.show_next);
    }

    /*******************************************  自定义事件 ********************************************/
    private void incrementEvent(){
        nextText.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                // Checks run in a fixed order: an empty field, then a password mismatch, then no
                // network. Only the first failing check is reported, and nothing is sent.
                boolean isEmpty = TextUtils.isEmpty(nameEdit.getText()) || TextUtils.isEmpty(passwordEdit.getText()) ||TextUtils.isEmpty(sureEdit.getText());
                // TextUtils.equals compares the characters, so two separate Editable objects that
                // both read "abc" count as equal.
                boolean isEqualPass = TextUtils.equals(passwordEdit.getText(),sureEdit.getText());
                if (isEmpty){
                    Toast.makeText(BaseApplication.getContext(), "数据没有填写完成", Toast.LENGTH_SHORT).show();
                }else if (!isEqualPass){
                    Toast.makeText(BaseApplication.getContext(), "两次密码填写不同", Toast.LENGTH_SHORT).show();
                }else if (!StateUtil.isNetworkAvailable()){
                    Toast.makeText(BaseApplication.getContext(), "没有网络", Toast.LENGTH_SHORT).show();
                }else{
                    // The HUD is dismissed in both callbacks; on success loginEvent shows its own
                    // HUD for the login request.
                    RemindUtil.remindHUD(SureMessActivity.this);
                    RequestHelper helper = new RequestHelper(false,true, false,new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
                    Observable<TopBean> topBeanObservable;
                    // Two requestSign overloads: the invite code goes as an extra argument only
                    // when present, so an empty or missing code is never sent.
                    if (TextUtils.isEmpty(code)){
                        topBeanObservable = helper.getRequestApi()
                                .requestSign(DataUtil.getMess(),
                                        nameEdit.getText().toString(),
                                        passwordEdit.getText().toString(),
                                        "register",
                                        getString(R.string.org_number));
                    }else{
                        topBeanObservable = helper.getRequestApi()
                                .requestSign(DataUtil.getMess(),
                                        nameEdit.getText().toString(),
                                        passwordEdit.getText().toString(),
                                        "register",
                                        getString(R.string.org_number),
                                        code);
                    }
                    topBeanObservable.subscribeOn(Schedulers.io())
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
                                    // Code 1 marks the state through DataUtil.setState and then
                                    // logs in with the same phone and password just registered.
                                    // Any other code only shows the server's message, and the form
                                    // stays open for another try.
                                    if (topBean.getCode() == 1){
                                        DataUtil.setState(true);
                                        loginEvent();
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * 登录事件
     */
    private void loginEvent(){
        // Without network the account is already registered but not logged in; only a toast is
        // shown.
        if (StateUtil.isNetworkAvailable()){
            RequestHelper requestHelper = new RequestHelper(false,true,false,new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            RemindUtil.remindHUD(this);
            // Logs in with the phone stored by SignActivity and the password typed on this screen.
            requestHelper.getRequestApi()
                    .requestLogin(DataUtil.getMess(),passwordEdit.getText().toString(),"login",getString(R.string.org_number))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<TopBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            RemindUtil.dismiss();
                            Toast.makeText(SureMessActivity.this, "连接超时", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(TopBean topBean) {
                            RemindUtil.dismiss();
                            if (topBean.getCode() == 1){
                                // respData carries the session fields, which go into
                                // BaseApplication; the phone and password are then saved through
                                // SaveDataUtil.
                                JSONObject jsonObject = topBean.getResponse().optJSONObject("respData");
                                BaseApplication.setUser_id(jsonObject.optString("user_id"));
                                BaseApplication.setKey(jsonObject.optString("key"));
                                BaseApplication.setUser_mobile(jsonObject.optString("user_mobile"));
                                SaveDataUtil.saveUserLoginMessage(DataUtil.getMess(),passwordEdit.getText().toString());
                                Toast.makeText(BaseApplication.getContext(), "登录成功", Toast.LENGTH_SHORT).show();
                                // This screen is finished only after BaseActivity is started, so
                                // back no longer returns to this form.
                                BaseActivity.actionStart(SureMessActivity.this);
                                SureMessActivity.this.finish();
                            }else{
                                Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }else{
            Toast.makeText(this, "当前无网络", Toast.LENGTH_SHORT).show();
        }
    }

    /******************************************** 检测文本内容 ****************************************/
    private class CtTextWitch implements TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Selected only while all three fields hold text; the click handler repeats these
            // checks, so this state only affects how the button looks.
            Boolean enabled = nameEdit.getText().toString().length() > 0 && passwordEdit.getText().toString().length() > 0 && sureEdit.getText().toString().length() > 0;
            nextText.setSelected(enabled);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }



    /*********************************************** 导航事件 ********************************************/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled; every other item goes on to the superclass.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
