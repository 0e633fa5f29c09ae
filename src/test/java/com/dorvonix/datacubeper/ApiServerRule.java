package com.dorvonix.datacubeper;

import org.junit.rules.ExternalResource;

import apiserver.ApiServer;
import apiserver.ApiState;
import com.dorvonix.datacubeper.app.BaseApplication;
import rx.Scheduler;
import rx.android.plugins.RxAndroidPlugins;
import rx.android.plugins.RxAndroidSchedulersHook;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

/**
 * Runs the API replacement at the app's base_url for one test, and makes the app's
 * io()/mainThread() schedulers immediate so each request completes within the call that starts it.
 */
public class ApiServerRule extends ExternalResource {

    static {
        System.setProperty("java.vm.name", "Dalvik");
    }

    public ApiServer server;

    @Override
    protected void before() throws Throwable {
        server = ApiServer.start(18089);
        RxJavaHooks.setOnIOScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler scheduler) {
                return Schedulers.immediate();
            }
        });
        RxAndroidPlugins.getInstance().reset();
        RxAndroidPlugins.getInstance().registerSchedulersHook(new RxAndroidSchedulersHook() {
            @Override
            public Scheduler getMainThreadScheduler() {
                return Schedulers.immediate();
            }
        });
        AndroidSchedulers.reset();
    }

    /** A registered user with a session, as the app keeps it after logging in. */
    public ApiState.User signIn(String mobile) {
        ApiState.User user = server.state.addUser(mobile, "user" + mobile.substring(7), "pw123456", "1001", null);
        BaseApplication.setUser_id(user.userId);
        BaseApplication.setKey(server.state.login(user));
        BaseApplication.setUser_mobile(mobile);
        return user;
    }

    @Override
    protected void after() {
        server.stop();
        RxJavaHooks.reset();
        RxAndroidPlugins.getInstance().reset();
        AndroidSchedulers.reset();
    }
}
