/*
 * Hosts the merchant collection flow: a three-step progress header above a frame. The frame first
 * holds ReceiptGuideFragment and, once JumpSuccessFragment is called, a SuccessFragment.
 * setOpenProgress recolours the step labels and can be called again as the flow advances. onCreate
 * resets progress to step 1 on every creation, including recreation. The nested SuccessFragment
 * sends the user on to QuickPayActivity.
 */
package com.dorvonix.datacubeper.news.applyreceipt.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvonix.datacubeper.R;

/**
 * 商户收款：上方显示开通进度（1 完善资料、2 提交开通、3 开通成功），下方先是资料引导，开通后是收款入口
 */
public class ReceiptGuideActivity extends AppCompatActivity {
    private TextView[] mStepViews;

    public static void actionStart(Context context) {
        context.startActivity(new Intent(context, ReceiptGuideActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt_guide);
        initActionBar();
        // The step views must be looked up before setOpenProgress, which reads this array.
        mStepViews = new TextView[]{(TextView) findViewById(R.id.text_view_step_one),
                (TextView) findViewById(R.id.text_view_step_two), (TextView) findViewById(R.id.text_view_step_three)};
        setOpenProgress(1);
        // Only a fresh start adds the guide fragment. On recreation the fragment manager restores
        // whatever was in the frame, and adding again would stack a second fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame_layout_receipt, new ReceiptGuideFragment()).commit();
        }
    }

    /**
     * 标出已走到的步骤
     */
    public void setOpenProgress(int step) {
        for (int i = 0; i < mStepViews.length; i++) {
            // Labels with an index below step get the done colour: step 1 marks only the first
            // label, step 3 marks all three, and step 0 marks none.
            mStepViews[i].setTextColor(ContextCompat.getColor(this, i < step ? R.color.merchant_step_done : R.color.merchant_step_todo));
        }
    }

    /**
     * 开通成功：换成收款入口
     */
    public void JumpSuccessFragment() {
        // replace removes the guide fragment from the frame. commitAllowingStateLoss lets this run
        // even after state was saved, at the cost that the change can be lost if the activity is
        // then recreated.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_layout_receipt, new SuccessFragment()).commitAllowingStateLoss();
    }

    private void initActionBar() {
        setTitle("商户收款");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 开通成功后的页面，由此进入快捷支付收款
     */
    public static class SuccessFragment extends Fragment {
        /**
         * Inflates the success layout and wires its collect button to open QuickPayActivity,
         * passing a tips text from a string resource.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_receipt_success, container, false);
            view.findViewById(R.id.button_collect).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), QuickPayActivity.class)
                            .putExtra("tips", getString(R.string.merchant_quick_pay_tips)));
                }
            });
            return view;
        }
    }
}
