/*
 * Runs the app's main screen: a DeactivatedViewPager holding five fragments, switched by a
 * BottomNavigationView. onCreate first runs initBasicData, which registers for push messages,
 * finds the views and fills the pager. It then runs riseEvent, which wires the navigation bar to
 * switchFragment. Each tab selection moves the pager, posts an EventBus event named after a
 * fragment class, and recolours the status bar. Two back presses within two seconds clear the user
 * fields held in BaseApplication and end the process.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.EventBusBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.news.home.ui.HomeNewFragment;
import com.dorvonix.datacubeper.news.plan.ui.PlanFragment;
import com.dorvonix.datacubeper.news.share.ui.ShareNewFragment;
import com.dorvonix.datacubeper.news.test.ui.AnCardTestFragment;
import com.dorvonix.datacubeper.others.EnvType;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.ui.adapter.CtPageAdapter;
import com.dorvonix.datacubeper.ui.fragment.AccountFragment;
import com.dorvonix.datacubeper.ui.fragment.Home1Fragment;
import com.dorvonix.datacubeper.ui.fragment.HomeFragment;
import com.dorvonix.datacubeper.ui.fragment.MineFragment;
import com.dorvonix.datacubeper.ui.fragment.ShareFragment;
import com.dorvonix.datacubeper.ui.fragment.TestFragment;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.StateUtil;
import com.dorvonix.datacubeper.widget.DeactivatedViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BaseActivity extends AppCompatActivity {

    /**
     * Starts this screen from any Context with a plain explicit intent that carries no extras.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, BaseActivity.class);
        context.startActivity(intent);
    }

    /**
     * Both views are null until initBasicData assigns them, so riseEvent and switchFragment must
     * only run after it.
     */
    private BottomNavigationView navigationView;
    private DeactivatedViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        // This has to run before riseEvent, because riseEvent sets a listener on navigationView,
        // which initBasicData assigns.
        initBasicData(savedInstanceState);

        riseEvent();
    }

    /**
     * Lets other code reach the pager; the same instance is also handed to DataUtil at the end of
     * initBasicData.
     */
    public DeactivatedViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Registers for push, then builds the pager pages; the savedInstanceState argument is not read
     * here.
     */
    private void initBasicData(Bundle savedInstanceState) {
        //信鸽
        /* enable debug mode */
        XGPushConfig.enableDebug(this, true);
        // 注册推送，成功后把token绑定到用户
        XGPushManager.registerPush(this,
                new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object data, int flag) {
                        // On success, data is the push token; it is cast to String and sent to
                        // requestBindUserMobile with "1" as the first argument.
                        Log.d(BaseActivity.class.getSimpleName(), "onSuccess: " + data);

                        RequestHelper requestHelper = new RequestHelper(new SpecialConverterFactory(
                                SpecialConverterFactory.ConverterType.Converter_Single));
                        // The request runs on an IO thread and its callbacks run on the main
                        // thread; none of the three callbacks acts on the reply.
                        requestHelper.getRequestApi().requestBindUserMobile("1",(String) data)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<TopBean>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                    }

                                    @Override
                                    public void onNext(TopBean topBean) {

                                    }
                                });
                    }

                    @Override
                    public void onFail(Object data, int errCode, String msg) {
                        // A registration failure is only logged with its code and message, and the
                        // pager setup below still runs.
                        Log.e("XINGE","信鸽错误->" + errCode + "  " + msg);
                    }
                });

        // The views can only be found after setContentView in onCreate has inflated activity_base.
        viewPager = (DeactivatedViewPager) findViewById(R.id.viewpager);
        navigationView = (BottomNavigationView) findViewById(R.id.show_navi);

        //禁止动画点
        disableShiftMode(navigationView);

        // 创建对应的fragment
        Fragment[] fragments;
        HomeNewFragment homeFragment = new HomeNewFragment();
        PlanFragment planFragment = new PlanFragment();
        AnCardTestFragment anCardTestFragment = new AnCardTestFragment();
        ShareNewFragment shareFragment = new ShareNewFragment();
        MineFragment mineFragment = new MineFragment();
        // The ZhaoQian agency gets Home1Fragment as page 0, and every other agency gets
        // HomeNewFragment; pages 1 to 4 are the same in both branches, for example [Home1, Plan,
        // AnCardTest, ShareNew, Mine] for ZhaoQian.
        if (EnvType.agencyType() == EnvType.ZhaoQian) {
            Home1Fragment home1Fragment = new Home1Fragment();
            fragments = new Fragment[]{home1Fragment, planFragment, anCardTestFragment, shareFragment, mineFragment};
        } else {
            fragments = new Fragment[]{homeFragment, planFragment, anCardTestFragment, shareFragment, mineFragment};
        }
        // The page order here must match the page indexes 0 to 4 that switchFragment uses for each
        // menu item.
        List<Fragment> fragmentList = new ArrayList<>(Arrays.asList(fragments));

        // 创建ViewPager的适配器
        CtPageAdapter adapter = new CtPageAdapter(getSupportFragmentManager(), fragmentList);

        // ViewPager的适配器
        viewPager.setAdapter(adapter);
        // A limit of 5 with five pages keeps every page alive, so switching tabs does not destroy
        // and rebuild fragments.
        viewPager.setOffscreenPageLimit(5);

        // Stores the pager in DataUtil so code outside this activity can reach it.
        DataUtil.setViewPager(viewPager);
    }

    /**
     * Uses reflection to clear the private mShiftingMode flag of the menu view, then turns
     * shifting off on each item. If the field is not found, the exception is caught and the bar
     * keeps its default behaviour.
     */
    @SuppressLint("RestrictedApi")
    private void disableShiftMode(BottomNavigationView navigationView) {
        // The first child of BottomNavigationView is its BottomNavigationMenuView.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) navigationView.getChildAt(0);
        try {
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            // Access is set back to false as soon as the write is done.
            shiftingMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                //noinspection RestrictedApi
                item.setShiftingMode(false);
                // Re-applies each item's current checked state so that the item redraws under the
                // new shifting mode.
                item.setChecked(item.getItemData().isChecked());
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
        }
    }

    private void riseEvent() {
        // Returning true marks the tapped item as selected in the bar.
        navigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switchFragment(item);
                return true;
            }
        });
    }

    /**
     * Maps each menu item to a pager index, posts an EventBusBean whose name is a fragment class
     * name, and sets the status bar colour. For example, show_test moves to page 2, posts
     * TestFragment's name with extra flag true, and uses colorPrimary. Unknown ids do nothing.
     */
    private void switchFragment(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.show_home:
                viewPager.setCurrentItem(0);
                EventBus.getDefault().post(new EventBusBean<>(HomeFragment.class.getName(), 0, ""));
                StateUtil.transStatusColor(this, getResources().getColor(R.color.colorPrimary));
                break;
            case R.id.show_account:
                viewPager.setCurrentItem(1);
                EventBus.getDefault().post(new EventBusBean<>(AccountFragment.class.getName(), 0, null, true));
                StateUtil.transStatusColor(this, getResources().getColor(R.color.color_account));
                break;
            case R.id.show_test:
                viewPager.setCurrentItem(2);
                EventBus.getDefault().post(new EventBusBean<>(TestFragment.class.getName(), 0, null, true));
                StateUtil.transStatusColor(this, getResources().getColor(R.color.colorPrimary));
                break;
            case R.id.show_discover:
                viewPager.setCurrentItem(3);
                EventBus.getDefault().post(new EventBusBean<>(ShareFragment.class.getName(), 0, null));
                StateUtil.transStatusColor(this, getResources().getColor(R.color.color_share_state));
                break;
            case R.id.show_mine:
                viewPager.setCurrentItem(4);
                EventBus.getDefault().post(new EventBusBean<>(MineFragment.class.getName(), 0, null, true));
                StateUtil.transStatusColor(this, getResources().getColor(R.color.color_account));
                break;
            default:
                break;
        }
    }

    /**
     * Holds the time of the last back press that showed the toast. Starting at 0 makes the first
     * press always show the toast.
     */
    private long exitTime = 0;//记录时间的

    //退出程序
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Worked example: a press at t=10000 shows the toast and sets exitTime to 10000. A
            // press at 11500 gives a gap of 1500, which is at most 2000, so the app exits. A press
            // at 13000 instead gives 3000, so the toast shows again and the timer resets.
            if ((System.currentTimeMillis() - exitTime) > 2000) {

                Toast.makeText(getApplicationContext(),
                        "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                // Clears the user id, key and mobile held in BaseApplication before the activity
                // finishes and System.exit ends the process.
                BaseApplication.setUser_id(null);
                BaseApplication.setKey(null);
                BaseApplication.setUser_mobile(null);
                finish();
                System.exit(0);
            }
            // Consuming the back key stops the default handler from closing the activity on the
            // first press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
