/*
 * Screen that builds a card repayment plan from picked dates, a total amount and a repayment
 * count, shows the plan the server generates, and confirms it. actionStart stores the card in
 * DataUtil and opens the screen. When replanning, it first fetches a fresh copy of the card. The
 * three input fields drive evaDesignState, which enables the plan button. designEvent posts the
 * inputs, flattens the reply into designBeanData and refreshes the list. The submit menu item
 * opens a summary sheet built from the same reply; its confirm button calls submit. A "0002" reply
 * leads through OpenAutoPlanActivity and back into submit. The EventBus subscription is registered
 * in initBasicData and removed in onDestroy, and picked dates arrive through onAcceptEvent.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.incrementadapter.IncrementAdapter;
import com.ct.incrementadapter.IncrementDecoration;
import com.ct.incrementadapter.IncrementHolder;
import com.ct.incrementadapter.IndexPath;
import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.CardBean;
import com.dorvonix.datacubeper.bean.DesignBean;
import com.dorvonix.datacubeper.bean.EventBusBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.common.event.PosAdjustEvent;
import com.dorvonix.datacubeper.request.CommonConverterFactory;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.RequestJsonInterface;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.ResUtil;
import com.dorvonix.datacubeper.utils.SizeUtil;
import com.dorvonix.datacubeper.utils.StateUtil;
import com.dorvonix.datacubeper.utils.TimeUtil;
import com.dorvonix.datacubeper.widget.FillEditView;
import com.dorvonix.datacubeper.widget.FillTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 自动规划界面
 */
public class DesignSureActivity extends AppCompatActivity {

    /**
     * Reads its row count and row data from designBeanData on every refresh, so designEvent swaps
     * that field before calling notifyAllDataSetChanged.
     */
    private IncrementAdapter incrementAdapter;

    /**
     * Shows the picked days of the month, and its text changes feed evaDesignState.
     */
    private FillTextView dateText;
    private FillEditView backEdit;
    private FillEditView dividerEdit;
    /**
     * Its selected state is the flag that lets designEvent run; evaDesignState sets it from the
     * three fields.
     */
    private TextView refreshText;

    /**
     * Picked timestamps, handed to PickTimeActivity so it can show the current choice, and
     * replaced wholesale by onAcceptEvent.
     */
    private List<Long> selectTime= new ArrayList<>();

    /**
     * Starts as an empty TopBean; designEvent replaces it with each parsed plan response, and its
     * raw response is reused by rechargeEvent and submit.
     */
    private TopBean<DesignBean> designBeanData=new TopBean<>();
    /**
     * Comma-joined yyyy-MM-dd dates built in onAcceptEvent and sent as repay_dates; it stays null
     * until a non-empty date list arrives.
     */
    private String sendTime;
    /**
     * Generated once per screen instance, so every submit from this screen, including the resubmit
     * after opening the feature, sends the same value.
     */
    private String request_no;
    private boolean replanning;

    /**
     * When replanning, it refetches the card and launches only if the reply has code 1 and at
     * least one card. Otherwise it launches at once with the given card. The card travels through
     * DataUtil rather than intent extras.
     */
    public static void actionStart(final Context from, CardBean cardBean, final boolean replanning){
        if (replanning) {
            if (StateUtil.isNetworkAvailable()) {
                RemindUtil.remindHUD(from);
                RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Trans, CardBean.class));
                helper.getRequestApi().requestCard(cardBean.getId(), from.getString(R.string.slink_data_card)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<TopBean>() {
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
                        // A code-1 reply with an empty data list ends here without any message or
                        // launch.
                        if (topBean.getCode() == 1) {
                            if (topBean.getData().size() > 0) {
                                CardBean sendCardBean = (CardBean) topBean.getData().get(0);
                                Intent intent = new Intent(from, DesignSureActivity.class);
                                intent.putExtra("replanning", replanning);
                                // The fetched card replaces the passed one in DataUtil before the
                                // activity starts, so designEvent and submit read the fresh copy.
                                DataUtil.setCardBean(sendCardBean);
                                from.startActivity(intent);
                            }
                        } else {
                            Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }else {
                Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
            }
        }else {
            Intent intent = new Intent(from, DesignSureActivity.class);
            intent.putExtra("replanning", replanning);
            DataUtil.setCardBean(cardBean);
            from.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_design_sure);
        // initBasicData must run first because incrementEvent attaches listeners to the views it
        // looks up.
        initBasicData();
        incrementEvent();
    }

    private void initBasicData(){
        //注册event
        EventBus.getDefault().register(this);

        // Defaults to false when the extra is absent, giving the first-time planning mode.
        replanning=getIntent().getBooleanExtra("replanning", false);
        if (!replanning) {
            setTitle("自动规划");
        }else {
            setTitle("重新规划");
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        dateText= (FillTextView) findViewById(R.id.show_date);
        dateText.getMessText().setMaxWidth(100);
        backEdit= (FillEditView) findViewById(R.id.show_back);
        // In replanning mode the amount field is prefilled from DataUtil.getMess.
        if (replanning) {
            backEdit.setMess(DataUtil.getMess());
        }
        dividerEdit= (FillEditView) findViewById(R.id.show_divider);
        refreshText= (TextView) findViewById(R.id.show_refresh);


        //提交
        StringBuilder stringBuilder=new StringBuilder();
        // request_no is the current time in milliseconds followed by seven random digits, e.g.
        // millis "123" and digits "4567890" give "1234567890".
        for (int i = 0; i < 7; i++) {
            stringBuilder.append(new Random().nextInt(10));
        }
        request_no =System.currentTimeMillis()+stringBuilder.toString();

        RecyclerView recyclerView= (RecyclerView) findViewById(R.id.show_recycler);
        // A grid with a span of one lays the rows out as a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerView.addItemDecoration(new IncrementDecoration(SizeUtil.transRatio(5, 375), Color.parseColor("#f3f3f3")));

        // Single-section adapter whose rows come from designBeanData, each bound through
        // setDataWithBean.
        incrementAdapter = new IncrementAdapter(new IncrementAdapter.IncrementItem() {
            @Override
            public Integer numberOfItemInSection(Integer section) {
                return designBeanData.getData().size();
            }

            @Override
            public Integer itemLayoutForIndexPath(IndexPath indexPath) {
                return R.layout.design_pos_recycler_item;
            }

            @Override
            public void willDisplayItem(IndexPath indexPath, IncrementHolder holder) {
                setDataWithBean(designBeanData.getData().get(indexPath.getRow()), holder);
            }
        });
        recyclerView.setAdapter(incrementAdapter);
    }

    /**
     * Hides the store, type and state views on every row, although the type badge is still tinted.
     * The done_type value "huankuan" selects the repayment icon and label, and any other value is
     * shown as a consumption row. Both branches add the card name in black, the masked number in
     * grey and add_time formatted to the minute.
     */
    private void setDataWithBean(DesignBean designBean, IncrementHolder holder){
        holder.setText(R.id.show_type,"自动");
        holder.getView(R.id.show_store).setVisibility(View.GONE);
        ((GradientDrawable) holder.getView(R.id.show_type).getBackground()).setColor(Color.parseColor("#4A90E2"));
        holder.getView(R.id.show_type).setVisibility(View.GONE);
        holder.getView(R.id.show_state).setVisibility(View.GONE);

        holder.setText(R.id.show_money,designBean.getAmount());
        if (designBean.getDone_type().equals("huankuan")) {
            holder.setImageResource(R.id.show_img,R.drawable.icon_back_no);
            SpannableStringBuilder spannableStringBuilder= ResUtil.foregroundColor("还款 - "+designBean.getBankcard_name(), Color.BLACK)
                    .append(ResUtil.foregroundColor(designBean.getBcard_num(), Color.parseColor("#666666")));
            ((TextView)holder.getView(R.id.show_mess)).setText(spannableStringBuilder);

            String format= TimeUtil.format("yyyy-MM-dd HH:mm",designBean.getAdd_time());
            holder.setText(R.id.show_time,format);
        }else {
            holder.setImageResource(R.id.show_img,R.drawable.icon_pay_no);
            SpannableStringBuilder spannableStringBuilder= ResUtil.foregroundColor("消费 - "+designBean.getBankcard_name(), Color.BLACK)
                    .append(ResUtil.foregroundColor(designBean.getBcard_num(), Color.parseColor("#666666")));
            ((TextView)holder.getView(R.id.show_mess)).setText(spannableStringBuilder);

            String format= TimeUtil.format("yyyy-MM-dd HH:mm",designBean.getAdd_time());
            holder.setText(R.id.show_time,format);
        }
    }

    private void incrementEvent(){
        // The picker returns its choice through EventBus to onAcceptEvent, not through an activity
        // result.
        dateText.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                PickTimeActivity.actionStart(DesignSureActivity.this, selectTime);
            }
        });

        refreshText.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // StateUtil.endAllEdit is called before designEvent reads the field texts.
                StateUtil.endAllEdit(DesignSureActivity.this);
                designEvent();
            }
        });

        // All three fields share one watcher type, so any edit re-runs evaDesignState.
        dateText.getMessText().addTextChangedListener(new CtTextWatch());
        backEdit.getMess().addTextChangedListener(new CtTextWatch());
        dividerEdit.getMess().addTextChangedListener(new CtTextWatch());
    }

    /**
     * Runs only when refreshText is selected, meaning all three fields report filled. It posts the
     * card id, dates, amount, count and app version, plus an is_replanning flag when replanning.
     */
    private void designEvent(){
        if (refreshText.isSelected()){
            if (StateUtil.isNetworkAvailable()) {
                Map<String,String> map=new HashMap<>();
                map.put("bankcard_id",DataUtil.getCardBean().getId());
                map.put("repay_dates",sendTime);
                map.put("repay_total_money",backEdit.getText());
                map.put("repay_total_count",dividerEdit.getText());
                map.put("version",BaseApplication.getVersion());

                if (replanning) {
                    map.put("is_replanning","1");
                }

                RemindUtil.remindHUD(DesignSureActivity.this);
                // The parser flattens the planning_list tree into display rows. For each detail,
                // its consumption rows come first and then its repayment row. For example, one
                // plan with two details, the first with two consumptions and the second with none,
                // yields rows C, C, R, R.
                RequestHelper helper = new RequestHelper(new CommonConverterFactory(new RequestJsonInterface() {
                    @Override
                    public Object deal(JSONObject jsonObject) {
                        TopBean<DesignBean> topBean=new TopBean<>();

                        topBean.setMessage(jsonObject.optString("respDesc"));
                        // The raw JSON is kept on the bean because rechargeEvent and submit later
                        // read respData from it.
                        topBean.setResponse(jsonObject);

                        // "0000" is the only success code. Any other code gives code 0 and leaves
                        // the data list unset.
                        if (jsonObject.optString("respCode").equals("0000")) {
                            topBean.setCode(1);
                            List<DesignBean> designBeanList=new ArrayList<>();
                            JSONArray jsonArray = jsonObject.optJSONObject("respData").optJSONArray("planning_list");
                            for (int i=0;i<jsonArray.length();i++){
                                JSONObject planningJsonObject = jsonArray.optJSONObject(i);
                                JSONArray detailJsonArray = planningJsonObject.optJSONArray("details");
                                for (int j=0;j<detailJsonArray.length();j++){
                                    JSONObject detailJsonObject = detailJsonArray.optJSONObject(j);
                                    JSONArray consumptionJsonArray;
                                    // isNull is true both for an explicit null and for a missing
                                    // key, and either case yields no consumption rows.
                                    if (detailJsonObject.isNull("consumption")) {
                                        consumptionJsonArray=new JSONArray();//防止空
                                    }else {
                                        consumptionJsonArray=detailJsonObject.optJSONArray("consumption");
                                    }
                                    for (int k =0;k<consumptionJsonArray.length();k++){
                                        designBeanList.add(new DesignBean(true,consumptionJsonArray.optJSONObject(k),DataUtil.getCardBean()));
                                    }
                                    //不为空
                                    designBeanList.add(new DesignBean(false, detailJsonObject.optJSONObject("repayment"),DataUtil.getCardBean()));
                                }
                            }
                            topBean.setData(designBeanList);
                        }else {
                            topBean.setCode(0);
                        }
                        return topBean;
                    }
                }));
                helper.getRequestApi().requestCommon(getString(R.string.slink_auto_generate_planning),map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<TopBean>() {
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
                        // The server message is toasted whatever the code, and designBeanData is
                        // replaced even on failure, so a failed reply also discards the previous
                        // plan.
                        Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                        if (topBean.getCode() == 1) {
                            // The button is relabelled after a successful plan so a second tap
                            // reads as replanning.
                            refreshText.setText("重新规划");
                        }

                        designBeanData=topBean;
                        incrementAdapter.notifyAllDataSetChanged();
                        RemindUtil.dismiss();
                    }
                });
            }else {
                Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
            }
        }else {
            Toast.makeText(BaseApplication.getContext(), "有信息没有填写", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The plan button is enabled only when the date, amount and count fields all report filled.
     */
    public void evaDesignState(){
        boolean isGood=dateText.isFill()&&backEdit.isFill()&&dividerEdit.isFill();
        refreshText.setSelected(isGood);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAcceptEvent(EventBusBean<List<Long>> event) {
        // Only events addressed to this class name with type 0 are handled; other subscribers'
        // events pass by.
        if (event.getCla().equals(DesignSureActivity.class.getName()) && event.getType()==0) {
            List<Long> list=event.getObject();
            // The selection is copied rather than kept, so later changes to the event's list do
            // not reach selectTime.
            selectTime.clear();
            selectTime.addAll(list);
            // An empty list clears selectTime but leaves sendTime and the shown text as they were.
            if (list.size()>0) {
                StringBuilder builder=new StringBuilder();
                StringBuilder showBuilder=new StringBuilder();
                for (int i=0;i<list.size();i++){
                    Long time=list.get(i);
                    // Each date is written with a leading comma. Two picks on the 3rd and the 15th
                    // give showBuilder ",03,15", which becomes "03,15" once the first comma is
                    // dropped.
                    builder.append(TimeUtil.format(",yyyy-MM-dd",time));
                    showBuilder.append(TimeUtil.format(",dd",time));
                }
                // Drops the leading comma written before the first entry; the size check above
                // ensures there is one.
                showBuilder.deleteCharAt(0);
                builder.deleteCharAt(0);
                sendTime=builder.toString();
                dateText.setMess(showBuilder.toString());
            }
        }
    }

    /**
     * Only onTextChanged does work; the other two callbacks are required by TextWatcher and left
     * empty.
     */
    private class CtTextWatch implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            evaDesignState();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Builds the confirmation sheet from the planning_additional block of the stored plan
     * response: totals, counts, maximum, service charge, balance and execution period.
     */
    private void rechargeEvent(final TopBean topBean) {
        // Depends on the raw response set by designEvent's parser. It is reached only through the
        // menu after rows exist.
        JSONObject data = topBean.getResponse().optJSONObject("respData").optJSONObject("planning_additional");

        View contentView = LayoutInflater.from(this).inflate(R.layout.back_dialog_layout, null);
        ((TextView)contentView.findViewById(R.id.show_back)).setText(String.format(getString(R.string.money_format),data.optString("repay_total_money")));
        ((TextView)contentView.findViewById(R.id.show_num)).setText(String.format(getString(R.string.num_format),data.optString("repay_total_count")));
        ((TextView)contentView.findViewById(R.id.show_pay)).setText(String.format(getString(R.string.num_format),data.optString("consume_total_count")));
        ((TextView)contentView.findViewById(R.id.show_max)).setText(String.format(getString(R.string.money_format),data.optString("max_in_repayment_list")));
        ((TextView)contentView.findViewById(R.id.show_server)).setText(String.format(getString(R.string.money_format),data.optString("service_charge")));
        ((TextView)contentView.findViewById(R.id.show_margin)).setText(String.format(getString(R.string.money_format),data.optString("hlb_should_balance")));
        ((TextView)contentView.findViewById(R.id.show_time)).setText(String.format(getString(R.string.cycle_format),data.optString("execute_period_begin"),data.optString("execute_period_end")));
        final BottomSheetDialog bottomSheetDialog=new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(contentView);
        bottomSheetDialog.show();

        // Closing only dismisses the sheet; the plan stays loaded for another attempt.
        contentView.findViewById(R.id.show_close).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });

        // The sheet is dismissed before submit starts its own progress HUD.
        contentView.findViewById(R.id.show_next).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                bottomSheetDialog.dismiss();
                submit(topBean);
            }
        });
    }

    /**
     * Sends the whole respData of the plan as planning_datas together with request_no, so the
     * server receives exactly the plan that was shown.
     */
    private void submit(TopBean topBean){
        if (StateUtil.isNetworkAvailable()) {
            RemindUtil.remindHUD(DesignSureActivity.this);
            Map<String,String> map=new HashMap<>();
            map.put("bankcard_id",DataUtil.getCardBean().getId());
            map.put("planning_datas",topBean.getResponse().optJSONObject("respData").toString());
            map.put("request_no", request_no);
            map.put("version", BaseApplication.getVersion());
            if (replanning) {
                map.put("is_replanning","1");
            }
            RequestHelper helper = new RequestHelper(40,new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            helper.getRequestApi().requestCommon(getString(R.string.slink_confirm_planning),map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<TopBean>() {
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
                    if (topBean.getCode() == 1) {
                        // A success posts PosAdjustEvent "update" for other subscribers.
                        // Replanning then returns to TradeCloseActivity with CLEAR_TOP, and
                        // first-time planning opens BaseActivity.
                        EventBus.getDefault().post(new PosAdjustEvent("update"));

                        if (replanning) {
                            Intent intent = new Intent(DesignSureActivity.this, TradeCloseActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }else {
                            Intent intent = new Intent(DesignSureActivity.this, BaseActivity.class);
                            startActivity(intent);
                        }

                    }else {
                        // Only respCode "0002" offers the dialog that opens the feature; other
                        // failures end with the toast above.
                        if (topBean.getResponse().optString("respCode").equals("0002")) {
                            showDialog(topBean.getMessage());
                        }
                    }
                }
            });
        }else {
            // With no network this shows the same timeout text as a failed request.
            Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The positive button opens OpenAutoPlanActivity for a result, and onActivityResult resumes
     * the submit. The neutral button has no listener and only dismisses the dialog.
     */
    private void showDialog(String mess){
        AlertDialog dialog=new AlertDialog.Builder(this).setTitle("开通自动规划").
                setMessage(mess).
                setPositiveButton("前往", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        startActivityForResult(new Intent(DesignSureActivity.this,OpenAutoPlanActivity.class),RESULT_CODE_OPEN_AOTU_PLAN);
                    }
                }).
                setNeutralButton("取消", null).create();
        dialog.show();
    }

    /**
     * Request code shared by showDialog and onActivityResult to recognise the return from
     * OpenAutoPlanActivity.
     */
    private final int RESULT_CODE_OPEN_AOTU_PLAN=0x3e9; //本页面跳转到OpenAutoPlan, 目的就是开通自动规划功能，成功后回到本页面继续提交功能
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // On OK from that screen, the plan still held in designBeanData is resubmitted with the
        // same request_no.
        if (resultCode==RESULT_OK) {
            if (requestCode==RESULT_CODE_OPEN_AOTU_PLAN) {
                submit(designBeanData);
            }
        }
    }

    @Override
    public void onDestroy() {
        //注销event
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the value matched in onOptionsItemSelected to start the confirmation flow.
        menu.add(1,1,1,"提交").setIcon(R.drawable.icon_submit_text).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case 1:
                // Confirmation opens only when a plan with at least one row is loaded; otherwise
                // the user is asked to plan first.
                if (designBeanData.getData()!=null&&designBeanData.getData().size()>0) {
                    rechargeEvent(designBeanData);
                }else {
                    Toast.makeText(getApplicationContext(), "请先进行规划", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

}
