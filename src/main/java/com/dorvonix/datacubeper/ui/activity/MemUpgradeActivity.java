/*
 * Lets a user upgrade membership either by paying through the card option or by typing an upgrade
 * code. actionStart fetches the upgrade details first. It stops at a toast when vip_status is 1;
 * otherwise it passes the price and order string to onCreate as Intent extras. Clicks on the two
 * option views and edits to the code field all go through transState, which keeps at most one
 * option selected and grays both out while any code is typed. upgradeEvent then picks a path from
 * that state: the wx option only toasts, the card option hands mOrderInfo to PayUtil, and a typed
 * code goes to the server, with success setting RESULT_OK and finishing.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.others.EnvType;
import com.dorvonix.datacubeper.request.DealInterface;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.PayUtil;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.StateUtil;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MemUpgradeActivity extends AppCompatActivity {

    public static final int VIP_1 = 1;
    public static final int VIP_2 = 2;
    public static final int VIP_3 = 3;

    private TextView submitText;
    private EditText codeEdit;
    private View apText;
    private View apView;
    private View wxText;
    private View wxView;

    /**
     * Order string for the card payment and price text for show_money; both come from Intent
     * extras and are null when the screen is opened without them.
     */
    private String mOrderInfo;
    private String mMoney;
    /**
     * Read from the "type" extra with default 0; actionStart puts no such extra, so screens opened
     * that way keep 0.
     */
    private int mType;

    /**
     * Entry point for opening this screen; with no network it only toasts. The request runs on the
     * io scheduler and its callbacks on the main thread, so the toasts and startActivity run on
     * the UI thread. On error the HUD is dismissed and the screen is not opened.
     */
    public static void actionStart(final Context context) {
        if (StateUtil.isNetworkAvailable()) {
            RemindUtil.remindHUD(context);
            RequestHelper helper = new RequestHelper(false, true, false,
                    new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            helper.getRequestApi().requestMess(BaseApplication.getUser_id(), BaseApplication.getKey(),
                    context.getString(R.string.slink_data_upgrade_detail))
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
                        }

                        @Override
                        public void onNext(TopBean topBean) {
                            RemindUtil.dismiss();
                            // Only a vip_status of exactly 1 stops here; a missing field reads as
                            // 0 through optInt and the screen opens.
                            if (topBean.getResponse().optJSONObject("respData").optInt("vip_status") == 1) {
                                Toast.makeText(BaseApplication.getContext(), "已经是VIP会员", Toast.LENGTH_SHORT).show();
                            } else {
                                // respData is stored through DataUtil; the price and the order
                                // string go with the Intent as the extras onCreate reads.
                                DataUtil.setResponse(topBean.getResponse().optJSONObject("respData"));
                                JSONObject data = topBean.getResponse().optJSONObject("respData");
                                // optString turns a missing key into an empty string, so both
                                // extras are non-null on this path.
                                context.startActivity(new Intent(context, MemUpgradeActivity.class)
                                        .putExtra("money", data.optString("money")).putExtra("orderinfo", data.optString("order_info")));
                            }
                        }
                    });
        } else {
            Toast.makeText(BaseApplication.getContext(), "没有网络", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mem_upgrade);
        mType = getIntent().getIntExtra("type", 0);
        mMoney = getIntent().getStringExtra("money");
        mOrderInfo = getIntent().getStringExtra("orderinfo");
        // initBasicData must run before incrementEvent, because the listeners are attached to the
        // view fields that initBasicData looks up; reversed, those fields would still be null.
        initBasicData();
        incrementEvent();
    }

    /**
     * 初始化数据
     */
    private void initBasicData() {
        setTitle("会员升级");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        codeEdit = (EditText) findViewById(R.id.show_code);
        wxView = findViewById(R.id.show_wx);
        apView = findViewById(R.id.show_card);
        submitText = (TextView) findViewById(R.id.show_submit);
        TextView moneyText = (TextView) findViewById(R.id.show_money);
        moneyText.setText(mMoney);
        wxText = findViewById(R.id.textView4);
        apText = findViewById(R.id.textView5);
        // After these three calls the wx label is hidden and the card label is shown.
        wxText.setVisibility(View.GONE);
        apText.setVisibility(View.GONE);
        apText.setVisibility(View.VISIBLE);
        // When agencyType() returns 16, the price row, textView3 and both labels are hidden,
        // overriding the visibility set above.
        if (EnvType.agencyType() == 16) {
            findViewById(R.id.linearLayout_money).setVisibility(View.GONE);
            findViewById(R.id.textView3).setVisibility(View.GONE);
            wxText.setVisibility(View.GONE);
            apText.setVisibility(View.GONE);
        }

    }

    /**
     * Each of the three views gets its own instance, and the view id decides the action. Clicking
     * an option asks for the opposite of its current selection, but transState ignores that while
     * the code field holds text.
     */
    private class CtOnClickListener extends NoDoubleClickListener {
        @Override
        protected void onNoDoubleClick(View v) {
            // True when the code field is empty, which is the meaning transState expects for its
            // third argument.
            boolean isHave = TextUtils.isEmpty(codeEdit.getText());
            switch (v.getId()) {
                case R.id.show_wx:
                    transState(wxView, !wxView.isSelected(), isHave);
                    break;
                case R.id.show_card:
                    transState(apView, !apView.isSelected(), isHave);
                    break;
                case R.id.show_submit:
                    upgradeEvent();
                    break;
                default:
                    break;
            }
        }
    }

    private void incrementEvent() {
        submitText.setOnClickListener(new CtOnClickListener());
        wxView.setOnClickListener(new CtOnClickListener());
        apView.setOnClickListener(new CtOnClickListener());
        // Each edit redraws both options with their current selection. Typing the first character
        // clears both selections, so deleting back to empty shows both unselected in normal
        // colors.
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean isEmpty = TextUtils.isEmpty(s);
                transState(wxView, wxView.isSelected(), isEmpty);
                transState(apView, apView.isSelected(), isEmpty);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void upgradeEvent() {
        // True if an option is selected or a code is typed. Typing clears selections and
        // transState selects at most one view, so only one of these sources can be active at a
        // time.
        boolean isSelect = wxView.isSelected() || apView.isSelected() || !TextUtils.isEmpty(codeEdit.getText());

        if (!isSelect) {
            Toast.makeText(BaseApplication.getContext(), "尚未选择升级方式", Toast.LENGTH_SHORT).show();
        } else if (!StateUtil.isNetworkAvailable()) {
            Toast.makeText(BaseApplication.getContext(), "没有网络", Toast.LENGTH_SHORT).show();
        } else if (wxView.isSelected()) {
            Toast.makeText(BaseApplication.getContext(), "当前不支持微信", Toast.LENGTH_SHORT).show();
        } else if (apView.isSelected()) {
            PayUtil payUtil = new PayUtil();
            // Both callbacks finish the screen, but only success sets RESULT_OK; after a failed
            // payment a caller waiting for a result gets the default RESULT_CANCELED.
            payUtil.payEvent(this, mOrderInfo, new DealInterface<PayUtil>() {
                @Override
                public void success(PayUtil result) {
                    Toast.makeText(BaseApplication.getContext(), "升级成功", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void failure(String e) {
                    Toast.makeText(BaseApplication.getContext(), "支付失败 " + e, Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        } else if (StateUtil.isNetworkAvailable()) {
            RemindUtil.remindHUD(this);
            RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            helper.getRequestApi().requestUpgradeWithCode(codeEdit.getText().toString())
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
                            // The server message is shown for every reply; only code 1 closes the
                            // screen, so any other code leaves the user on the form to try again.
                            Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                            if (topBean.getCode() == 1) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    });
        } else {
            Toast.makeText(BaseApplication.getContext(), "没有网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Redraws both options. Index 0 is WeChat and index 1 is card in every array, so they must
     * stay aligned. With an empty code field, everything resets and then the given view takes
     * isSelect, which its tick icon shows. With a code present, both are deselected and grayed.
     */
    private void transState(View view, boolean isSelect, boolean isHave) {
        View[] ieCones = {wxView, apView};
        ImageView[] iePics = {(ImageView) findViewById(R.id.show_img_wx), (ImageView) findViewById(R.id.show_img_ap)};
        ImageView[] ieSelect = {(ImageView) findViewById(R.id.show_sel_wx), (ImageView) findViewById(R.id.show_sel_ap)};
        Integer[] normal = new Integer[]{R.drawable.icon_up_wx_ori, R.drawable.icon_up_ap_ori};
        Integer[] noNormal = new Integer[]{R.drawable.icon_up_wx_gray, R.drawable.icon_up_ap_gray};
        if (isHave) {
            for (int i = 0; i < ieCones.length; i++) {
                ieCones[i].setSelected(false);
                iePics[i].setImageResource(normal[i]);
                ieSelect[i].setImageResource(R.drawable.icon_up_sel_no);
                // Identity comparison: only the view passed in can end up selected, and the other
                // stays cleared from the reset above, which keeps selection exclusive.
                if (ieCones[i] == view) {
                    ieCones[i].setSelected(isSelect);
                    ieSelect[i].setImageResource(isSelect ? R.drawable.icon_up_sel_yes : R.drawable.icon_up_sel_no);
                }
            }
            Log.d(MemUpgradeActivity.class.getSimpleName(), "transState: " + wxView.isSelected() + apView.isSelected());
        } else {
            // With a code present, the view and isSelect arguments have no effect.
            for (int i = 0; i < ieCones.length; i++) {
                ieCones[i].setSelected(false);
                iePics[i].setImageResource(noNormal[i]);
                ieSelect[i].setImageResource(R.drawable.icon_up_sel_no);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen; the event is still passed to super, whose value is
        // returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
