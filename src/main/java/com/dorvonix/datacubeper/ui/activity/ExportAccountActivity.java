/*
 * Builds a two-section list screen and opens a per-bank screen when a bank row is tapped. Section
 * 0 is three fixed import-method rows and section 1 is twelve bank rows, both stored in
 * exportBeanData. The IncrementAdapter pulls the section count, row counts, layouts and headers
 * through callbacks. willDisplayItem binds each row by looking up the same nested list with its
 * section and row index. Only taps in section 1 act: the row index is used directly as an index
 * into ExportBankType.values().
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.ct.incrementadapter.IncrementAdapter;
import com.ct.incrementadapter.IncrementHolder;
import com.ct.incrementadapter.IndexPath;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.bean.HomeBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 导入账单
 */

public class ExportAccountActivity extends AppCompatActivity {

    /**
     * The outer index is the adapter section and the inner index is the row. It is filled once in
     * initBasicData and read by every adapter callback, so it must be populated before
     * notifyAllDataSetChanged runs.
     */
    private List<List<HomeBean>> exportBeanData = new ArrayList<>();
    /**
     * 适配器
     */
    private IncrementAdapter incrementAdapter;

    /**
     * Starts this screen from the caller's context with an explicit Intent that carries no extras.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, ExportAccountActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_account);
        initBasicData();
    }


    /**
     * 初始化数据
     */
    private void initBasicData() {
        setTitle("导入账单");
        // The action bar can be absent depending on the theme, hence the null check. Enabling
        // home-as-up is what delivers android.R.id.home to onOptionsItemSelected.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The third argument is the detail line, which is only bound for section 0 rows. The
        // boolean is passed through to HomeBean and is not read in this class.
        HomeBean[] beans0 = new HomeBean[]{new HomeBean("邮箱导入", R.drawable.icon_account, "绑定账号收取邮箱，一键获取信用卡账单", true),
                new HomeBean("其它账单", R.drawable.icon_account, "京东白条，车贷，房贷等，轻松管理", true),
                new HomeBean("手输账单", R.drawable.icon_account, "没有邮箱、网银账单？请用手动输入账单", false)};

        // Bank rows pass an empty detail because section 1 rows never bind show_mess. Their order
        // matters, because didSelectItemIndexPath maps the row position straight to an
        // ExportBankType constant.
        HomeBean[] beans1 = new HomeBean[]{new HomeBean("中国银行",R.drawable.bank_icon_zg,"",true),
                new HomeBean("招商银行",R.drawable.bank_icon_zs,"",true),
                new HomeBean("光大银行",R.drawable.bank_icon_gd,"",true),
                new HomeBean("建设银行",R.drawable.bank_icon_js,"",true),
                new HomeBean("民生银行",R.drawable.bank_icon_ms,"",true),
                new HomeBean("平安银行",R.drawable.bank_icon_pa,"",true),
                new HomeBean("浦发银行",R.drawable.bank_icon_pf,"",true),
                new HomeBean("兴业银行",R.drawable.bank_icon_xy,"",true),
                new HomeBean("中信银行",R.drawable.bank_icon_zx,"",true),
                new HomeBean("工商银行",R.drawable.bank_icon_zg,"",true),
                new HomeBean("广发银行",R.drawable.bank_guangdongfazhan,"",true),
                new HomeBean("农业银行",R.drawable.bank_zhongguonongye,"",true)};
        // Arrays.asList returns fixed-size lists backed by these arrays, so rows cannot be added
        // to or removed from a section later.
        exportBeanData.add(Arrays.asList(beans0));
        exportBeanData.add(Arrays.asList(beans1));

        incrementAdapter = new IncrementAdapter(new IncrementAdapter.IncrementItem() {
            @Override
            public Integer numberOfItemInSection(Integer section) {
                return exportBeanData.get(section).size();
            }

            @Override
            public Integer itemLayoutForIndexPath(IndexPath indexPath) {
                // Section 0 uses the layout with a detail line and divider, and every other
                // section uses the second layout. willDisplayItem must keep the same section test,
                // because it looks up show_mess and show_line only for section 0.
                return indexPath.getSection() == 0 ? R.layout.export_account_item_one : R.layout.export_account_item_two;
            }

            @Override
            public void willDisplayItem(IndexPath indexPath, IncrementHolder holder) {
                HomeBean homeBean = exportBeanData.get(indexPath.getSection()).get(indexPath.getRow());
                holder.setText(R.id.show_title, homeBean.getTitle());
                //section 0
                if (indexPath.getSection() == 0) {
                    holder.setText(R.id.show_mess, homeBean.getDetail());
                    // Hides the divider under the last row of section 0. With its 3 rows, row 2
                    // hides the divider and rows 0 and 1 show it. The explicit VISIBLE branch
                    // matters because a recycled holder may still carry GONE from an earlier last
                    // row.
                    if (indexPath.getRow() == exportBeanData.get(indexPath.getSection()).size() - 1) {
                        holder.getView(R.id.show_line).setVisibility(View.GONE);
                    } else {
                        holder.getView(R.id.show_line).setVisibility(View.VISIBLE);
                    }
                }

                // The icon is bound for rows of both sections.
                holder.setImageResource(R.id.show_img, homeBean.getImage());
            }
        });
        incrementAdapter.setIncrementSection(new IncrementAdapter.IncrementSection() {
            @Override
            public Integer numberOfSection() {
                // The section count follows the outer list, which gives 2 here.
                return exportBeanData.size();
            }
        });
        incrementAdapter.setIncrementHead(new IncrementAdapter.IncrementHead() {
            @Override
            public Integer sectionHeadLayoutForSection(Integer section) {
                // Returning null gives section 0 no header, and section 1 gets the head_two
                // layout. willDisplayHead binds nothing, so the header shows only what that layout
                // holds.
                return section != 0 ? R.layout.export_account_head_two : null;
            }

            @Override
            public void willDisplayHead(Integer section, IncrementHolder holder) {

            }
        });

        incrementAdapter.setIncrementItemSelect(new IncrementAdapter.IncrementItemSelect() {
            @Override
            public void didSelectItemIndexPath(IndexPath indexPath) {
                // Taps in section 0 are ignored. In section 1, row 0 opens the first
                // ExportBankType constant and row 11 opens the twelfth.
                if (indexPath.getSection() == 1) {
                    ExportEachActivity.actionStart(ExportAccountActivity.this, ExportEachActivity.ExportBankType.values()[indexPath.getRow()]);
                }
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.show_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(incrementAdapter);
        // Runs after every callback is set, so the adapter computes sections and rows from the
        // already-filled exportBeanData.
        incrementAdapter.notifyAllDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this screen, but the superclass is still called and its result is
        // returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
