/*
 * A form view that shows only the credential fields a chosen bank and login method need, checks
 * what the user typed, and packs the visible values into a request map. setBankType picks a login
 * key type, directly or from a per-bank default, and calls visibleView. visibleView shows the
 * matching rows, sets their hints, input types and length filters, and records method_id. While
 * the user types, every edit posts the current fill state on the default EventBus. Before sending,
 * the host calls isSubmit to check lengths and mark bad rows in red, then spiderMap to collect the
 * values of the visible rows.
 */
package com.dorvonix.datacubeper.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.design.widget.CoordinatorLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.bean.EventBusBean;
import com.dorvonix.datacubeper.ui.activity.ExportEachActivity;
import com.dorvonix.datacubeper.ui.activity.ExportEachActivity.ExportBankType;
import com.dorvonix.datacubeper.ui.activity.ExportEachActivity.ExportKeyType;
import com.dorvonix.datacubeper.utils.InputFilterUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import static com.dorvonix.datacubeper.ui.activity.ExportEachActivity.ExportKeyType.ExportKeyCardNum;
import static com.dorvonix.datacubeper.ui.activity.ExportEachActivity.ExportKeyType.ExportKeyIDNum;
import static com.dorvonix.datacubeper.ui.activity.ExportEachActivity.ExportKeyType.ExportKeyTel;
import static com.dorvonix.datacubeper.ui.activity.ExportEachActivity.ExportKeyType.ExportKeyUserName;

/**
 * Six rows make up the form: user name, card number, phone, ID, user password and card password.
 * Each row has a LinearLayout container, an EditText and a TextView explaining what to enter. The
 * layout, edit and explanation arrays built across the methods always list the rows in that same
 * order, so index i means the same row in each.
 */
public class ExportSubView extends CoordinatorLayout {

    private Context mContext;

    private LinearLayout userLayout, cardLayout, telLayout, idLayout, userPassLayout, cardPassLayout;
    private EditText userEdit, cardEdit, telEdit, idEdit, userPassEdit, cardPassEdit;
    private TextView userText, cardText, telText, idText, userPassText, cardPassText;
    /**
     * Both fields are written only by the setBankType overloads. isSubmit switches on mBankType
     * and spiderMap calls toBankCode on it, so a bank type must be set before either is called, or
     * they throw NullPointerException.
     */
    private ExportBankType mBankType;
    private ExportKeyType mKeyType;

    /**
     * Stays null until visibleView has run, and is sent unchanged as the "method_id" entry of
     * spiderMap.
     */
    private String method_id;

    public ExportSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // Passing this with attachToRoot true puts the inflated rows directly inside this view, so
        // the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.export_sub_layout_two, this, true);

        userLayout = (LinearLayout) findViewById(R.id.layout1);
        cardLayout = (LinearLayout) findViewById(R.id.layout2);
        telLayout = (LinearLayout) findViewById(R.id.layout3);
        idLayout = (LinearLayout) findViewById(R.id.layout4);
        userPassLayout = (LinearLayout) findViewById(R.id.layout5);
        cardPassLayout = (LinearLayout) findViewById(R.id.layout6);

        userEdit = (EditText) findViewById(R.id.show_mess);
        cardEdit = (EditText) findViewById(R.id.show_card);
        telEdit = (EditText) findViewById(R.id.show_tel);
        idEdit = (EditText) findViewById(R.id.show_id);
        userPassEdit = (EditText) findViewById(R.id.show_use_pass);
        cardPassEdit = (EditText) findViewById(R.id.show_card_pass);

        userText = (TextView) findViewById(R.id.show_mess_mess);
        cardText = (TextView) findViewById(R.id.show_card_mess);
        telText = (TextView) findViewById(R.id.show_tel_mess);
        idText = (TextView) findViewById(R.id.show_id_mess);
        userPassText = (TextView) findViewById(R.id.show_use_pass_mess);
        cardPassText = (TextView) findViewById(R.id.show_card_pass_mess);

        // One watcher per field, hidden fields included, so a change to any of the six edits sends
        // out a fresh fill state.
        EditText[] editTexts = {userEdit, cardEdit, telEdit, idEdit, userPassEdit, cardPassEdit};
        for (EditText editText : editTexts) {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The event carries the class name of ExportEachActivity as its tag, the code
                    // 0 and the result of isFillMessage.
                    EventBusBean<Boolean> eventBusBean = new EventBusBean<>(ExportEachActivity
                            .class.getName(), 0, isFillMessage());
                    EventBus.getDefault().post(eventBusBean);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    /**
     * Returns true only when at least one row is visible and every visible row's edit is
     * non-empty; hidden rows are ignored. For example, with the phone and user password rows
     * showing, a typed phone number and an empty password give false.
     */
    private boolean isFillMessage() {
        boolean isFillIn = true;
        LinearLayout[] linearLayouts = {userLayout, cardLayout, telLayout, idLayout,
                userPassLayout, cardPassLayout};
        EditText[] editTexts = {userEdit, cardEdit, telEdit, idEdit, userPassEdit,
                cardPassEdit};
        // Stays true only when no row at all is visible; an empty form counts as not filled rather
        // than trivially complete.
        boolean isNot = true;

        for (LinearLayout linearLayout : linearLayouts) {
            if (linearLayout.getVisibility() == VISIBLE) {
                isNot = false;
            }
        }

        if (isNot) {
            isFillIn = false;
        }

        // Layouts and edits are matched by index, which relies on both arrays using the same row
        // order. The loop stops at the first visible empty field.
        for (int i = 0; i < linearLayouts.length; i++) {
            if (linearLayouts[i].getVisibility() == VISIBLE && TextUtils.isEmpty(editTexts[i]
                    .getText())) {
                isFillIn = false;
                break;
            }
        }

        return isFillIn;
    }

    /**
     * Picks the default login key for a bank, then lays out the form for it. For example,
     * ExportBankGS maps to ExportKeyTel, so visibleView shows the phone and card password rows
     * with method_id "2002".
     */
    public void setBankType(ExportBankType bankType) {
        mBankType = bankType;

        // A null bankType makes this switch throw NullPointerException. A bank not listed here
        // leaves mKeyType at its previous value.
        switch (mBankType) {
            case ExportBankZG:
                mKeyType = ExportKeyUserName;
                break;
            case ExportBankZS:
                mKeyType = ExportKeyIDNum;
                break;
            case ExportBankPF:
                mKeyType = ExportKeyIDNum;
                break;
            case ExportBankJS:
                mKeyType = ExportKeyUserName;
                break;
            case ExportBankJT:
                mKeyType = ExportKeyCardNum;
                break;
            case ExportBankMS:
                mKeyType = ExportKeyCardNum;
                break;
            case ExportBankXY:
                mKeyType = ExportKeyUserName;
                break;
            case ExportBankGD:
                mKeyType = ExportKeyCardNum;
                break;
            case ExportBankPA:
                mKeyType = ExportKeyUserName;
                break;
            case ExportBankGS:
                mKeyType = ExportKeyTel;
                break;
            case ExportBankGF:
                mKeyType = ExportKeyTel;
                break;
            case ExportBankNY:
                mKeyType = ExportKeyTel;
                break;
            case ExportBankZX:
                mKeyType = ExportKeyTel;
                break;
        }

        visibleView(mBankType, mKeyType);
    }

    /**
     * Uses the caller's key type instead of the per-bank default. visibleView falls back to each
     * bank's default branch when it has no case for the given key.
     */
    public void setBankType(ExportBankType bankType, ExportKeyType keyType) {
        mBankType = bankType;
        mKeyType = keyType;

        visibleView(mBankType, mKeyType);
    }

    //显示的View, 输入框和填写意义说明
    private void visibleView(ExportBankType bankType, ExportKeyType keyType) {

        // Stays empty only if the switch below matches no case. Every case assigns it, and the
        // default case sets an empty array, which hides all rows.
        View[] views = {};
        TextView[] textViews = {userText, cardText, telText, idText, userPassText,
                cardPassText};
        for (TextView textView : textViews) {
            textView.setTextColor(Color.parseColor("#d8d8d8"));
        }

        // The branches set only the hints, texts, input types and filters they need. Any property
        // a branch leaves alone keeps the value from an earlier call on this same view, so a new
        // branch must set everything it relies on.
        switch (bankType) {
            // For ExportBankJS only ExportKeyIDNum has its own layout; every other key type, the
            // bank's default ExportKeyUserName among them, shows the user name and card password
            // rows.
            case ExportBankJS:
                switch (keyType) {
                    case ExportKeyIDNum:
                        views = new View[]{idLayout, cardPassLayout};
                        method_id = "2001";
                        idText.setText("证件号码如有字母，请注意区分大小写");
                        cardPassEdit.setHint("登录密码");
                        cardPassEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD |
                                InputType.TYPE_CLASS_TEXT);
                        cardPassEdit.setFilters(new InputFilter[]{InputFilterUtil.numberCase(),
                                new InputFilter.LengthFilter(16)});
                        cardPassText.setText("6-16位字母和数字组合，忘记密码请登录官网重置");
                        break;
                    default:
                        views = new View[]{userLayout, cardPassLayout};
                        method_id = "2002";
                        userText.setText("官方网上银行设置的用户名");
                        cardPassEdit.setHint("密码");
                        cardPassEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD |
                                InputType.TYPE_CLASS_TEXT);
                        cardPassEdit.setFilters(new InputFilter[]{InputFilterUtil.numberCase(),
                                new InputFilter.LengthFilter(16)});
                        cardPassText.setText("6-16位字母和数字组合，忘记密码请登录官网重置");
                        break;
                }
                break;
            // The card password is limited to six digits here, and isSubmit later requires exactly
            // six.
            case ExportBankZS://招商银行
                views = new View[]{idLayout, cardPassLayout};
                method_id = "2001";
                idText.setText("证件号码如有字母，请注意区分大小写");
                cardPassText.setText("6位数字，忘记密码请登录官网重置");
                cardPassEdit.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD |
                        InputType.TYPE_CLASS_NUMBER);
                cardPassEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                break;
            // The card number filter caps input at 19 digits. isSubmit then accepts only lengths
            // 15, 16 or 19, and requires a six-digit card password.
            case ExportBankZG://中国银行
                switch (keyType) {
                    case ExportKeyCardNum:
                        views = new View[]{cardLayout, cardPassLayout};
                        method_id = "2001";
                        cardEdit.setHint("卡号");
                        cardText.setText("信用卡卡号（15、16、19位数字）");
                        cardEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                        cardEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(19)});
                        cardPassEdit.setHint("电话银行查询密码");
                        cardPassText.setText("6位数字，忘记密码请官方客服重置");
                        cardPassEdit.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD |
                                InputType.TYPE_CLASS_NUMBER);
                        cardPassEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                        break;
                    case ExportKeyUserName:
                        views = new View[]{userLayout, cardPassLayout};
                        method_id = "2003";
                        userText.setText("官方网上银行设置的用户名");
                        cardPassEdit.setHint("密码");
                        cardPassEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD |
                                InputType.TYPE_CLASS_TEXT);
                        cardPassEdit.setFilters(new InputFilter[]{InputFilterUtil.numberCase(),
                                new InputFilter.LengthFilter(16)});
                        cardPassText.setText("6-16位字母和数字组合，忘记密码请登录官网重置");
                        break;
                    // Any key type other than card number or user name, such as phone or ID, gets
                    // the same card-number layout as ExportKeyCardNum.
                    default:
                        views = new View[]{cardLayout, cardPassLayout};
                        method_id = "2001";
                        cardEdit.setHint("卡号");
                        cardText.setText("信用卡卡号（15、16、19位数字）");
                        cardEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                        cardEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(19)});
                        cardPassEdit.setHint("电话银行查询密码");
                        cardPassText.setText("6位数字，忘记密码请官方客服重置");
                        cardPassEdit.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD |
                                InputType.TYPE_CLASS_NUMBER);
                        cardPassEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                        break;
                }
                break;
            // Java matches a case by its label, not its position, so ExportKeyTel still gets its
            // own branch even though it comes after default. Default covers only user name here.
            case ExportBankJT://交通银行
                switch (keyType) {
                    case ExportKeyCardNum:
                        views = new View[]{cardLayout, cardPassLayout};
                        method_id = "2001";
                        cardText.setText("信用卡卡号（12-20位数字）");
                        cardEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                        cardEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                        cardPassEdit.setHint("登录密码");
                        cardPassText.setText("开通网银时的登录密码，未开通网银可登录官网自助开通");
                        cardPassEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD |
                                InputType.TYPE_CLASS_TEXT);
                        cardPassEdit.setFilters(new InputFilter[]{InputFilterUtil.numberCase()});
                        break;
                    case ExportKeyIDNum:
                        views = new View[]{idLayout, userPassLayout};
                        method_id = "2001";
                        idText.setText("输入身份证号码");
                        userPassEdit.setHint("登录密码");
                        userPassText.setText("开通网银时的登录密码，未开通网银可登录官网自助开通");
                        break;
                    // User name login for this bank: a user name row plus a text password, with
                    // method_id "2003".
                    default:
                        views = new View[]{userLayout, cardPassLayout};
                        method_id = "2003";
                        userEdit.setHint("用户名");
                        userText.setText("官方网上银行设置的用户名");
                        cardPassEdit.setHint("登录密码");
                        cardPassText.setText("开通网银时的登录密码，未开通网银可登录官网自助开通");
                        cardPassEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD |
                                InputType.TYPE_CLASS_TEXT);
                        cardPassEdit.setFilters(new InputFilter[]{InputFilterUtil.numberCase()});
                        break;
                    case ExportKeyTel:
                        views = new View[]{telLayout, cardPassLayout};
                        method_id = "2002";
                        telText.setText("输入绑定手机号码");
                        cardPassEdit.setHint("登录密码");
                        cardPassText.setText("开通网银时的登录密码，未开通网银可登录官网自助开通");
                        cardPassEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD |
                                InputType.TYPE_CLASS_TEXT);
                        cardPassEdit.setFilters(new InputFilter[]{InputFilterUtil.numberCase()});
                        break;
                }
                break;
            // The card number may be up to 20 digits, and isSubmit asks for at least 12 only when
            // the key type is ExportKeyCardNum.
            case ExportBankMS://民生银行
                switch (keyType) {
                    case ExportKeyCardNum:
                        views = new View[]{cardLayout, userPassLayout};
                        method_id = "2001";
                        cardEdit.setHint("卡号");
                        cardText.setText("信用卡卡号（12-20位数字）");
                        cardEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                        cardEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                        userPassEdit.setHint("登录密码");
                        userPassText.setText("网银登录密码，忘记密码请登录官网重置");
                        break;
                    default:
                        views = new View[]{userLayout, userPassLayout};
                        method_id = "2002";
                        userText.setText("官方网上银行设置的用户名，如未设置或者忘记请登录官网设置");
                        userPassEdit.setHint("登录密码");
                        userPassText.setText("网银登录密码，忘记密码请登录官网重置");
                        break;
                }
                break;
            // A single card number row with no password row. isSubmit checks its length against
            // 15, 16 or 19.
            case ExportBankGD://光大银行
                views = new View[]{cardLayout};
                method_id = "2001";
                cardEdit.setHint("卡号");
                cardText.setText("信用卡卡号（15、16、19位数字）");
                cardEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                cardEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(19)});
                break;
            case ExportBankPA://平安银行
                switch (keyType) {
                    case ExportKeyIDNum:
                        views = new View[]{idLayout, userPassLayout};
                        method_id = "2001";
                        idText.setText("输入身份证号码");
                        userPassEdit.setHint("登录密码");
                        userPassText.setText("开通网银时的登录密码，未开通网银可登录官网自助开通");
                        break;
                    default:
                        views = new View[]{userLayout, userPassLayout};
                        method_id = "2002";
                        userText.setText("官方网上银行设置的用户名");
                        userPassEdit.setHint("登录密码");
                        userPassText.setText("开通网银时的登录密码，未开通网银可登录官网自助开通");
                        break;
                }
                break;

            // A single ID row, shown whatever key type is passed.
            case ExportBankPF://浦发银行
                views = new View[]{idLayout};
                method_id = "2001";
                idText.setText("证件号码如有字母，请注意区分大小写");
                break;
            case ExportBankXY://兴业银行
                switch (keyType) {
                    case ExportKeyCardNum:
                        views = new View[]{cardLayout, cardPassLayout};
                        method_id = "2001";
                        cardText.setText("信用卡卡号（12-20位数字）");
                        cardEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                        cardEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                        cardPassEdit.setHint("登录密码");
                        cardPassText.setText("开通网银时的登录密码，未开通网银可登录官网自助开通");
                        cardPassEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD |
                                InputType.TYPE_CLASS_TEXT);
                        cardPassEdit.setFilters(new InputFilter[]{InputFilterUtil.numberCase()});
                        break;
                    default:
                        views = new View[]{userLayout, userPassLayout};
                        method_id = "2002";
                        userText.setText("官方网上银行设置的用户名");
                        userPassEdit.setHint("登录密码");
                        userPassText.setText("开通网银时的登录密码，未开通网银可登录官网自助开通");
                        break;
                }
                break;
            // Shown whatever key type is passed, with the phone row paired with the user password
            // row.
            case ExportBankZX://中信银行
                views = new View[]{telLayout, userPassLayout};
                method_id = "2001";
                telText.setText("输入绑定手机号码");
                userPassEdit.setHint("登录密码");
                userPassText.setText("您开通网银时的密码，未开通网银可登录官网自助开通");
                break;
            // The three banks share one layout table. Their default key from setBankType is
            // ExportKeyTel, which shows the phone and card password rows.
            case ExportBankGS://工商银行
            case ExportBankGF://广发银行
            case ExportBankNY://农业银行
                switch (keyType) {
                    case ExportKeyCardNum:
                        views = new View[]{cardLayout, cardPassLayout};
                        method_id = "2001";
                        cardText.setText("信用卡卡号（12-20位数字）");
                        cardEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                        cardEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                        cardPassEdit.setHint("登录密码");
                        cardPassText.setText("开通网银时的登录密码，未开通网银可登录官网自助开通");
                        cardPassEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD |
                                InputType.TYPE_CLASS_TEXT);
                        cardPassEdit.setFilters(new InputFilter[]{InputFilterUtil.numberCase()});
                        break;
                    case ExportKeyTel:
                        views = new View[]{telLayout, cardPassLayout};
                        method_id = "2002";
                        telText.setText("输入绑定手机号码");
                        cardPassEdit.setHint("登录密码");
                        cardPassText.setText("开通网银时的登录密码，未开通网银可登录官网自助开通");
                        cardPassEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD |
                                InputType.TYPE_CLASS_TEXT);
                        cardPassEdit.setFilters(new InputFilter[]{InputFilterUtil.numberCase()});
                        break;
                    case ExportKeyIDNum:
                        views = new View[]{idLayout, userPassLayout};
                        method_id = "2001";
                        idText.setText("输入身份证号码");
                        userPassEdit.setHint("登录密码");
                        userPassText.setText("开通网银时的登录密码，未开通网银可登录官网自助开通");
                        break;
                    default:
                        views = new View[]{userLayout, cardPassLayout};
                        method_id = "2003";
                        userEdit.setHint("用户名");
                        userText.setText("官方网上银行设置的用户名");
                        cardPassEdit.setHint("登录密码");
                        cardPassText.setText("开通网银时的登录密码，未开通网银可登录官网自助开通");
                        cardPassEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD |
                                InputType.TYPE_CLASS_TEXT);
                        cardPassEdit.setFilters(new InputFilter[]{InputFilterUtil.numberCase()});
                        break;
                }
                break;
            // An unlisted bank hides every row, so isFillMessage reports false until a listed bank
            // is set.
            default:
                views = new View[0];
                method_id = "2001";
                break;
        }

        // The rows are reset before the chosen views are shown, so nothing stays visible or filled
        // from an earlier bank.
        LinearLayout[] linearLayouts = {userLayout, cardLayout, telLayout, idLayout,
                userPassLayout, cardPassLayout};
        EditText[] editTexts = {userEdit, cardEdit, telEdit, idEdit, userPassEdit,
                cardPassEdit};
        TextView[] hintTexts = {userText, cardText, telText, idText, userPassText,
                cardPassText};
        for (int i = 0; i < linearLayouts.length; i++) {
            linearLayouts[i].setVisibility(View.GONE);
            // Clearing the text drops anything typed under the previous bank, so spiderMap cannot
            // send stale values from rows that are shown again.
            editTexts[i].setText("");
            hintTexts[i].setTextColor(Color.parseColor("#d8d8d8"));
        }
        // Visibility is set last, after all rows are hidden and cleared. From then on,
        // isFillMessage and spiderMap see only the rows chosen above.
        for (View view : views) {
            view.setVisibility(VISIBLE);
        }
    }

    /**
     * Checks the typed lengths for the current bank and key type, turns the explanation of each
     * failing row red, and returns false if any check fails. Banks and key types with no case
     * here, such as ExportBankPA, ExportBankPF or any ID-number login, always pass. Colours are
     * reset first, so red marks from an earlier call disappear once the input is corrected.
     */
    public boolean isSubmit() {
        TextView[] textViews = {userText, cardText, telText, idText, userPassText, cardPassText};
        for (TextView textView : textViews) {
            textView.setTextColor(Color.parseColor("#d8d8d8"));
        }
        boolean isSubmit = true;
        switch (mBankType) {
            case ExportBankZG:
                // 用户名登录没有卡号和查询密码
                if (mKeyType == ExportKeyUserName) break;
                // With a card number of 17 digits, the card row turns red and the method returns
                // false; the password is checked only after the card length passes.
                String card = cardEdit.getText().toString();
                if (card.length() != 15 && card.length() != 16 && card.length() != 19) {
                    cardText.setTextColor(Color.RED);
                    isSubmit = false;
                } else {
                    String cardPass = cardPassEdit.getText().toString();
                    if (cardPass.length() != 6) {
                        cardPassText.setTextColor(Color.RED);
                        isSubmit = false;
                    }
                }
                break;
            // The password must be exactly six characters; its filter already blocks a seventh.
            case ExportBankZS:
                String cardPass = cardPassEdit.getText().toString();
                if (cardPass.length() != 6) {
                    cardPassText.setTextColor(Color.RED);
                    isSubmit = false;
                }
                break;
            // No password row is shown for this bank, so only the card number length is checked.
            case ExportBankGD:
                String card1 = cardEdit.getText().toString();
                if (card1.length() != 15 && card1.length() != 16 && card1.length() != 19) {
                    cardText.setTextColor(Color.RED);
                    isSubmit = false;
                }
                break;
            // Only a lower bound is checked here; the password filter already caps the length at
            // 16.
            case ExportBankJS:
                String cardPass1 = cardPassEdit.getText().toString();
                if (cardPass1.length() < 6) {
                    cardPassText.setTextColor(Color.RED);
                    isSubmit = false;
                }
                break;
            // User name login for this bank has no check, so isSubmit returns true whatever was
            // typed.
            case ExportBankMS:
                if (mKeyType == ExportKeyCardNum) {
                    String cardNum = cardEdit.getText().toString();
                    if (cardNum.length() < 12) {
                        cardText.setTextColor(Color.RED);
                        isSubmit = false;
                    }
                }
                break;
            case ExportBankXY:
                if (mKeyType == ExportKeyCardNum) {
                    String cardNum = cardEdit.getText().toString();
                    if (cardNum.length() < 12) {
                        cardText.setTextColor(Color.RED);
                        isSubmit = false;
                    }
                }
                break;
            // The phone must be at least 11 characters; no upper bound is checked.
            case ExportBankZX:
                String number = telEdit.getText().toString();
                if (number.length() < 11) {
                    telText.setTextColor(Color.RED);
                    isSubmit = false;
                }
                break;
            case ExportBankJT:
            case ExportBankGS:
            case ExportBankGF:
            case ExportBankNY:
                // Only card number and phone logins are checked. The user name and ID key types
                // fall through with isSubmit still true.
                if (mKeyType == ExportKeyCardNum) {
                    // number is the variable declared under ExportBankZX. Switch cases share one
                    // scope, so it is reused here and must be assigned before it is read.
                    number = cardEdit.getText().toString();
                    if (number.length() < 12) {
                        cardText.setTextColor(Color.RED);
                        isSubmit = false;
                    }
                } else if (mKeyType == ExportKeyTel) {
                    number = telEdit.getText().toString();
                    if (number.length() < 11) {
                        telText.setTextColor(Color.RED);
                        isSubmit = false;
                    }
                }
                break;

        }
        // A true result says only that the lengths checked above passed; it says nothing about
        // content or character classes.
        return isSubmit;
    }

    /**
     * Builds the request parameters from the visible rows, then adds the bank code and method_id.
     * Call it after setBankType and, normally, after isSubmit returns true.
     */
    public Map<String, String> spiderMap() {
        LinearLayout[] linearLayouts = {userLayout, cardLayout, telLayout, idLayout,
                userPassLayout, cardPassLayout};
        EditText[] editTexts = {userEdit, cardEdit, telEdit, idEdit, userPassEdit,
                cardPassEdit};
        // Both password rows map to "password". Every layout in visibleView shows at most one of
        // them, so the key never collides; if both were visible, the card password, coming later,
        // would overwrite the user password.
        String[] names = {"user_name", "bankcard_num", "bankcard_tel", "id_card", "password",
                "password"};
        Map<String, String> map = new HashMap<>();
        // Hidden rows are skipped entirely rather than sent as empty strings, so the map's keys
        // depend on the current layout. For example, the default layout for ExportBankZX yields
        // bankcard_tel, password, bank_code and method_id.
        for (int i = 0; i < linearLayouts.length; i++) {
            if (linearLayouts[i].getVisibility() == VISIBLE) {
                map.put(names[i], editTexts[i].getText().toString());
            }
        }
        map.put("bank_code", mBankType.toBankCode());
        // The value is whatever visibleView last stored, for example "2001" for ExportBankPF.
        map.put("method_id", method_id);

        return map;
    }
}
