/*
 * Lists each card as a radio button in a single-choice group, remembers the chosen index, and
 * hands itself to DialogDealInterface on confirm or cancel. The radio ids are index plus one and
 * the listener turns them back, so getSelectBean reads from the same list the buttons were built
 * from.
 */
package com.dorvonix.datacubeper.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.bean.CardBean;

import java.util.List;

/**
 * 选卡对话框：列出卡片，只能选一张（默认第一张），确定后由 getSelectBean 取出
 */
public class CardPickerDialog extends Dialog {

    private List<CardBean> cardBeans;
    private DialogDealInterface dealInterface;
    /**
     * Zero-based position in cardBeans; starts at 0, so the first card is preselected.
     */
    private int selectIndex = 0;

    public CardPickerDialog(Context context, List<CardBean> cardBeans, DialogDealInterface dealInterface) {
        super(context);
        this.cardBeans = cardBeans;
        this.dealInterface = dealInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_card_picker);

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.show_group);
        for (int i = 0; i < cardBeans.size(); i++) {
            CardBean cardBean = cardBeans.get(i);
            String num = cardBean.getBankcard_num();
            RadioButton radioButton = new RadioButton(getContext());
            // Id i + 1 ties each button to its list position; checkedId 3 maps back to selectIndex
            // 2.
            radioButton.setId(i + 1);
            radioButton.setText(cardBean.getBankcard_name() + "  尾号"
                    + (num.length() > 4 ? num.substring(num.length() - 4) : num));
            radioGroup.addView(radioButton);
        }
        // The initial check happens before the listener is attached, so it does not call back;
        // selectIndex is already 0.
        radioGroup.check(selectIndex + 1);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectIndex = checkedId - 1;
            }
        });

        findViewById(R.id.show_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the callback, and selectIndex survives the dismiss, so
                // sure can still call getSelectBean.
                dismiss();
                dealInterface.sure(CardPickerDialog.this);
            }
        });
        findViewById(R.id.show_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                dealInterface.cancel(CardPickerDialog.this);
            }
        });
    }

    public CardBean getSelectBean() {
        return cardBeans.get(selectIndex);
    }
}
