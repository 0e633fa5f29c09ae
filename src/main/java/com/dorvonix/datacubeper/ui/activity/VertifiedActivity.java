/*
 * Real-name verification screen with a static launcher that checks the server first. actionStart
 * needs a network connection; it shows a progress HUD and asks for the user's identity status. It
 * opens this activity only when the status is 0, after storing the reply and state in DataUtil. A
 * count kept in SaveDataUtil under "time" and "number" decides whether the default fragment or the
 * type-1 fragment is shown. actionNewStart skips the request and always opens the type-1 fragment,
 * and onCreate picks the fragment from the "type" extra.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.ui.adapter.CtPageAdapter;
import com.dorvonix.datacubeper.ui.fragment.VertifiedFragment;
import com.dorvonix.datacubeper.ui.fragment.VertifiedNewFragment;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.SaveDataUtil;
import com.dorvonix.datacubeper.utils.StateUtil;
import com.dorvonix.datacubeper.widget.DeactivatedViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VertifiedActivity extends AppCompatActivity {

    //认证状态
    public enum VertifyState {
        VertifyStateNO,     //未认证
        VertifyStateYes,     //已认证
        VertifyStateWait,   //审核中
    }

    /**
     * Without a network connection only a toast is shown, and nothing is requested or opened.
     */
    public static void actionStart(final Context context) {

        if(StateUtil.isNetworkAvailable()){

            // The HUD is dismissed in both onError and onNext, so a reply of either kind removes
            // it.
            RemindUtil.remindHUD(context);

            RequestHelper requestHelper = new RequestHelper(false,true,false,
                    new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));

            String userID = BaseApplication.getUser_id();
            String userKey = BaseApplication.getKey();

            String alink = context.getString(R.string.slink_data_identify);

            Observable<TopBean> observable = requestHelper.getRequestApi().requestMess(userID,userKey,alink);
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<TopBean>() {
                        @Override
                        public void onCompleted() {}

                        @Override
                        public void onError(Throwable e) {
                            RemindUtil.dismiss();
                        Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(TopBean topBean) {
                            RemindUtil.dismiss();
                            JSONObject jsonObject = topBean.getResponse();
                            JSONObject respData = jsonObject.optJSONObject("respData");
                            Toast.makeText(BaseApplication.getContext(), topBean.getMessage(),Toast.LENGTH_SHORT).show();

                            // Any status other than 0 only shows the server message and opens
                            // nothing.
                            if(respData.optInt("status") == 0){

                                Intent intent;
                                boolean haveGo = false;

                                long oldTime = SaveDataUtil.gainLongWithKey("time");
                                long newTime = System.currentTimeMillis();

                                // 60 * 10 * 1000 = 600000 ms, that is 10 minutes. After that long
                                // since the saved time, "number" is reset to 0 and the default
                                // screen opens. Within the window the default screen opens only
                                // while number is below 3. For example, 4 minutes later with
                                // number 3, the type-1 screen opens instead.
                                if(newTime - oldTime > 60 * 10 * 1000){
                                    SaveDataUtil.saveLong("number",0);
                                    haveGo = true;
                                }else {
                                    long num = SaveDataUtil.gainLongWithKey("number");
                                    if(num < 3){
                                        haveGo = true;
                                    }
                                }

                                DataUtil.setResponse(respData);
                                // This is reached only when status is 0, so the stored state here
                                // is always VertifyStateNO.
                                DataUtil.setVertifyState(VertifyState.values()[respData.optInt("status")]);

                                if(haveGo){
                                    intent = new Intent(context, VertifiedActivity.class);
                                    context.startActivity(intent);
                                }else {
                                    intent = new Intent(context, VertifiedActivity.class);
                                    intent.putExtra("type",1);
                                    context.startActivity(intent);
                                }
                            }
                        }
                    });
    }else {
        Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
    }
    }

    /**
     * Opens the type-1 screen directly, with no status request, HUD or time-window check.
     */
    public static void actionNewStart(Context context) {

        Intent intent = new Intent(context, VertifiedActivity.class);
        intent.putExtra("type",1);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vertified);
        initBasicData(savedInstanceState);
    }

    //初始化数据
    private void initBasicData(Bundle savedInstanceState) {

        setTitle("实名认证");

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // A missing extra reads as 0, which selects VertifiedFragment.
        int type = getIntent().getIntExtra("type",0);


        // Both branches wrap one fragment in a single-page CtPageAdapter on the
        // DeactivatedViewPager and differ only in which fragment it is.
        if (type == 1) {
            //初始化fragment
            VertifiedNewFragment vertifiedNewFragment = new VertifiedNewFragment();
            //数据加载
            ViewPager viewPager = (DeactivatedViewPager) findViewById(R.id.viewpager);
            //list数据装载
            Fragment[] fragments = {vertifiedNewFragment};
            List<Fragment> fragmentList = new ArrayList<>(
                    Arrays.asList(fragments));
            //适配器数据装载
            CtPageAdapter adapter = new CtPageAdapter(getSupportFragmentManager(), fragmentList);
            //适配器
            viewPager.setAdapter(adapter);
        }else{
            //初始化fragment
            VertifiedFragment vertifiedFragment = new VertifiedFragment();
            //数据加载
            ViewPager viewPager = (DeactivatedViewPager) findViewById(R.id.viewpager);
            //list数据装载
            Fragment[] fragments = {vertifiedFragment};
            List<Fragment> fragmentList = new ArrayList<>(
                    Arrays.asList(fragments));
            //适配器数据装载
            CtPageAdapter adapter = new CtPageAdapter(getSupportFragmentManager(), fragmentList);
            //适配器
            viewPager.setAdapter(adapter);

        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added, so the bar shows only the up button.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // The up button closes this screen and returns to whatever started it.
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
