/*
 * Shows the form for applying to open a POS terminal, prefills it from the user's saved
 * application, and submits it. onCreate binds the views, attaches the submit handler, then starts
 * a background fetch whose result fills the inputs, the region label and the tips text. mProvince
 * and mCity are shared state: the prefill or the region picker sets them, and submit requires
 * mProvince before sending them joined as "province-city". A successful submit (code 1) closes the
 * screen; any other outcome leaves it open for editing.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.StateUtil;
import com.dorvonix.datacubeper.widget.DialogSub;
import com.dorvonix.datacubeper.widget.Input2View;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PosTermActivity extends AppCompatActivity implements View.OnClickListener{

    private Input2View nameView;
    private Input2View numView;
    private Input2View telView;
    private Button submitButton;
    private ConstraintLayout mAreaView;  //地区选择部分
    private Input2View mAddressView;  //地址信息
    private TextView mTextViewArea;  //地区
    private TextView mTextViewTips;  //提醒文本

    //Dialog产生城市列表
    private DialogSub mDialogArea;
    /**
     * Stays null until the prefill or the picker supplies a region, and submit refuses to send
     * while it is null; mCity is always assigned alongside it.
     */
    private String mProvince;  //省份
    private String mCity;  //城市


    /**
     * Views must be looked up before incrementEvent attaches listeners and before requestData's
     * callback writes into them, so this order matters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_term);
        initBasicData();
        incrementEvent();
        requestData();
    }

    /**
     * Finds every view used later, enables the action bar's up arrow, and builds the region dialog
     * once so each tap on the area row reuses it.
     */
    private void initBasicData(){

        setTitle("申请开通POS");

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        nameView = (Input2View) findViewById(R.id.show_name);
        numView = (Input2View) findViewById(R.id.show_num);
        telView = (Input2View) findViewById(R.id.show_tel);
        submitButton = (Button) findViewById(R.id.show_submit);
        mTextViewTips = (TextView) findViewById(R.id.text_view_view);
        mTextViewArea = (TextView) findViewById(R.id.text_view_area);
        mAreaView = (ConstraintLayout) findViewById(R.id.input_area);
        mAddressView = (Input2View) findViewById(R.id.input_address);

        mTextViewArea.setText("商户所在地区");
        mAreaView.setOnClickListener(this);

        mDialogArea = new DialogSub(this);
    }

    /**
     * Attaches the submit handler through NoDoubleClickListener, whose onNoDoubleClick runs the
     * checks and the request.
     */
    private void incrementEvent(){
        submitButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {

                // The four text inputs and the region (picked or prefilled) must all be set.
                boolean finish = nameView.isFill() && numView.isFill() && telView.isFill() &&
                        mAddressView.isFill() && mProvince != null;

                // Missing fields are reported before connectivity, and the HUD appears only once
                // both checks pass, so neither failure leaves a HUD to dismiss.
                if(!finish){
                    Toast.makeText(BaseApplication.getContext(),"尚有信息没有填写",Toast.LENGTH_SHORT).show();
                }else if( ! StateUtil.isNetworkAvailable()){
                    Toast.makeText(BaseApplication.getContext(),"当前没有网络",Toast.LENGTH_SHORT).show();
                }else{
                    // The HUD is dismissed in both onError and onNext, so each request outcome
                    // clears it.
                    RemindUtil.remindHUD(PosTermActivity.this);

                    // The person's name, certificate number and phone are sent under their faren_
                    // keys; the region and address follow below.
                    Map<String,String> param = new HashMap<>();
                    param.put("faren_name",nameView.mess());
                    param.put("faren_certificate_number",numView.mess());
                    param.put("faren_phone",telView.mess());
                    //商户得地区部分
                    param.put("region",mProvince + "-" + mCity);
                    //商户地址
                    param.put("manage_addr",mAddressView.mess());

                    RequestHelper requestHelper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
                    // The request runs on the io scheduler and its callbacks are delivered on the
                    // main thread, which lets them dismiss the HUD, show toasts and finish the
                    // activity.
                    requestHelper.getRequestApi()
                            .requestCommon(getString(R.string.slink_apply_info_terminal),param)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<TopBean>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    RemindUtil.dismiss();
                                    // Every failure, whatever its cause, produces the same timeout
                                    // message.
                                    Toast.makeText(BaseApplication.getContext(),"连接超时",Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onNext(TopBean topBean) {
                                    RemindUtil.dismiss();
                                    Log.e("2018","返回的数据->" + topBean.getResponse().toString());
                                    // The server message is shown for any response code, but only
                                    // code 1 closes the screen.
                                    Toast.makeText(BaseApplication.getContext(),topBean.getMessage(),Toast.LENGTH_SHORT).show();
                                    if(topBean.getCode() == 1){
                                        PosTermActivity.this.finish();
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * Fetches the saved application so a returning user sees earlier answers. Failures are
     * ignored, leaving the form empty for manual entry.
     */
    private void requestData(){

        RequestHelper requestHelper = new RequestHelper(false,true,false,new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        requestHelper.getRequestApi()
                .requestMess(BaseApplication.getUser_id(),BaseApplication.getKey(),getString(R.string.slink_check_apply_info))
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
                        if(topBean.getCode() == 1){
                            JSONObject respData = topBean.getResponse().optJSONObject("respData");
                            // Prefill happens only when a name was saved; otherwise every field
                            // keeps its layout default and mProvince stays null.
                            if(!respData.isNull("faren_name")){
                                nameView.setMess(respData.optString("faren_name"));
                                numView.setMess(respData.optString("faren_certificate_number"));
                                telView.setMess(respData.optString("faren_phone"));

                                // The isNull check shows a JSON null address as an empty field.
                                mAddressView.setMess(respData.isNull("recive_manage_addr") ? "" : respData.optString("recive_manage_addr"));
                                // The saved region is also the one submitted until the picker
                                // changes it.
                                mTextViewArea.setText(respData.isNull("recive_province") ? "" : respData.optString("recive_province") + "-" + respData.optString("recive_city"));
                                if(!respData.isNull("recive_province")){ mProvince = respData.optString("recive_province"); mCity = respData.optString("recive_city"); }

                                // The tips text comes from nonsupport_area_str, or is cleared when
                                // that is null.
                                mTextViewTips.setText(respData.isNull("nonsupport_area_str") ? "" : respData.optString("nonsupport_area_str"));
                            }
                        }
                    }
                });

    }

    /**
     * The up arrow closes the screen; other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.input_area:
                // Editing in the form is ended before the picker dialog opens.
                StateUtil.endAllEdit(this);

                mDialogArea.showLocalCityPicker(new DialogSub.CityPickerListener() {
                    @Override
                    public void picker(String province, String city) {
                        mProvince = province;
                        mCity = city;

                        // The label uses the province_city string format, but the value submitted
                        // is still mProvince + "-" + mCity.
                        mTextViewArea.setText(String.format(getString(R.string.province_city),province,city));
                    }
                });

                break;
        }
    }
}
