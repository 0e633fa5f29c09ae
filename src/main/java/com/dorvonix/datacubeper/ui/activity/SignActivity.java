/*
 * Collects a phone number and an SMS code as the first step of quick sign-up. The get-code button
 * sends a register SMS and then runs a 30-second countdown kept in leftTime and timer. While
 * leftTime is above zero, further taps on that button do nothing. The next button asks the server
 * to check the phone and code together. On success it stores the phone through DataUtil.setMess
 * and opens SureMessActivity with the invite code, and that screen reads the phone back with
 * DataUtil.getMess. A text watcher marks the next button selected only while both phone and code
 * hold text.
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
import android.util.Log;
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
import com.dorvonix.datacubeper.utils.StateUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Description:快速注册页面
 */
public class SignActivity extends AppCompatActivity{

    /**
     * 验证码按钮
     */
    private TextView gainText;
    /**
     * 电话,验证码编辑框
     */
    private EditText phoneEdit,codeEdit;
    /**
     * 推荐码编辑
     */
    private EditText inviteEdit;
    /**
     * 下一步按钮
     */
    private TextView nextText;
    /**
     * 剩余时间
     */
    private int leftTime = 0;
    /**
     * 倒计时事件
     */
    private Timer timer;

    /**
     * Starts this screen from any Context with no extras, so the phone, code and invite code are
     * all entered here.
     */
    public static void actionStart(Context context){
        Intent intent = new Intent(context,SignActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        // Must run after setContentView, because initBasicData looks up every view from the
        // inflated layout and would get null before it.
        initBasicData();
    }

    private void initBasicData() {
        setTitle("快速注册");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            // Shows the up arrow; a tap on it arrives as android.R.id.home in
            // onOptionsItemSelected, which closes this screen.
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        phoneEdit = (EditText) findViewById(R.id.show_phone);
        codeEdit = (EditText) findViewById(R.id.show_code);

        // Both fields share the same watcher logic, so editing either one re-evaluates whether
        // both are filled.
        phoneEdit.addTextChangedListener(new CtTextWitch());
        codeEdit.addTextChangedListener(new CtTextWitch());

        nextText = (TextView) findViewById(R.id.show_next);
        gainText = (TextView) findViewById(R.id.show_gain);
        inviteEdit = (EditText) findViewById(R.id.show_invite);

        // One listener class serves both buttons and tells them apart by view id in
        // onNoDoubleClick.
        nextText.setOnClickListener(new CtOnClickListener());
        gainText.setOnClickListener(new CtOnClickListener());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer exists only after a successful SMS send; cancelling it stops its task from
        // posting label updates to an activity that is gone.
        if (timer != null){
            timer.cancel();
        }
    }

    /*********************************************************  自定义事件  *******************************************************/
    /**
     * 进入下一步注册
     */
    private void nextEvent(){
        // The invite code may stay empty: SureMessActivity then signs up without one.
        if (!TextUtils.isEmpty(phoneEdit.getText()) && !TextUtils.isEmpty(codeEdit.getText())){
            // Checks the entered code against this phone for the "register" action; the call runs
            // on the io scheduler and its result is delivered on the main thread, so the callbacks
            // may touch views and start activities.
            RequestHelper helper = new RequestHelper(false,true,false,new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            helper.getRequestApi()
                    .requestCheckPhoneCode(phoneEdit.getText().toString(),codeEdit.getText().toString(),"register")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<TopBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Every failure shows the same connection-timeout toast; this request
                            // shows no progress HUD, so there is nothing to dismiss here.
                            Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(TopBean topBean) {
                            // Code 1 means the server accepted the code. Only then is the phone
                            // stored and the next screen opened, so sign-up there uses this
                            // verified number. Any other code shows the server's message and keeps
                            // the user here.
                            if (topBean.getCode() == 1){
                                DataUtil.setMess(phoneEdit.getText().toString());
                                SureMessActivity.actionStart(SignActivity.this,inviteEdit.getText().toString());
                            }else{
                                Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }else{
            // Reached when either the phone or the code field is empty; nothing is sent.
            Toast.makeText(BaseApplication.getContext(), "尚未信息没有填写", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取短信
     */
    private void gainSmsEvent(){
        // leftTime above zero means a countdown is running, so the tap is ignored until the
        // countdown reaches 0.
        if (leftTime == 0){
            if (!StateUtil.isNetworkAvailable()){
                Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
            }else if (TextUtils.isEmpty(phoneEdit.getText())){
                Toast.makeText(BaseApplication.getContext(), "尚未填写手机号码", Toast.LENGTH_SHORT).show();
            }else{
                // The HUD shown here is dismissed in both onNext and onError.
                RemindUtil.remindHUD(this);
                // The phone is stored before sending as well, and it is stored again after a
                // successful code check in nextEvent.
                DataUtil.setMess(phoneEdit.getText().toString());
                RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
                Map<String ,String> params = new HashMap<String, String>();
                params.put("user_mobile",phoneEdit.getText().toString());
                // The same org_number string resource is sent with sign-up and login in
                // SureMessActivity.
                params.put("org_number",getString(R.string.org_number));
                params.put("doAction","register");
                params.put("message_type","register");
                helper.getRequestApi().sendSMS(params)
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
                                Log.e("2018","注册发送短信->"+topBean.getResponse().toString());
                                if (topBean.getCode() == 1){
                                    // Worked example: leftTime starts at 30. The task runs at once
                                    // and then every 1000 ms, so the label reads 29, 28, … and
                                    // reaches 0 after about 30 seconds. At that point the timer is
                                    // cancelled and the label goes back to the gain_code text.
                                    leftTime = 30;
                                    timer = new Timer();
                                    timer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            // Timer runs its task on its own thread, so the
                                            // decrement and the label change are posted to the UI
                                            // thread, where gainSmsEvent also reads leftTime.
                                            SignActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    leftTime--;
                                                    gainText.setText(leftTime+"秒可再发送");
                                                    if (leftTime == 0){
                                                        timer.cancel();
                                                        gainText.setText(getString(R.string.gain_code));
                                                    }
                                                }
                                            });
                                        }
                                    },0,1000);
                                }
                                // The server's message is shown whether the send succeeded or not,
                                // so a refusal still reaches the user.
                                Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });

            }
        }
    }

    /************************************** 导航事件 ****************************************/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled here; every other item goes on to the superclass.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Recomputes the next button's selected state on each edit. nextEvent repeats the empty checks
     * itself, so this state only affects how the button looks.
     */
    private class CtTextWitch implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            boolean isFill = phoneEdit.getText().toString().length() > 0 && codeEdit.getText().toString().length() > 0 ;
            nextText.setSelected(isFill);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }



    /*************************************** 防止重复点击 ************************************/
    private class CtOnClickListener extends NoDoubleClickListener {
        @Override
        protected void onNoDoubleClick(View view) {
            // A single listener instance type serves both the next and the get-code views, so the
            // view id picks the action.
            switch (view.getId()){
                case R.id.show_next:
                    nextEvent();
                    break;
                case R.id.show_gain:
                    gainSmsEvent();
                    break;
            }
        }
    }
}
