/*
 * Lets the user pick several days on a month grid and posts them back to the screen that opened
 * it. actionStart passes the days already chosen and the caller's class name. onCreate loads the
 * days into a sorted set, fixes today's midnight and the first month to show, then wires the grid
 * and the buttons. dayAt turns a cell position into a day's midnight millis from the shared month
 * calendar. The adapter uses that value, today and the set to draw and toggle cells.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.bean.EventBusBean;
import com.dorvonix.datacubeper.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择还款日：按月显示日期，点选多天（今天以前的不能选），确定后把所选日期（当天零点的毫秒）发回打开本页的界面
 */
public class PickTimeActivity extends AppCompatActivity {

    /**
     * Sorted and free of duplicates, so a second tap on a day removes it and the list sent back is
     * in ascending order. Lookups match exact millis, so a passed-in day shows as selected only if
     * it equals a cell's midnight value.
     */
    private TreeSet<Long> selectDays = new TreeSet<>();
    //显示的月份的第一天零点
    private Calendar month;
    /**
     * Midnight of the current day. Cells before it are disabled, and the back button cannot go
     * before the current month.
     */
    private long today;
    private DayAdapter dayAdapter;

    /**
     * 事件的 cla 是调用方的类名，如 DesignSureActivity 收到的 EventBusBean(DesignSureActivity 类名, 0, 日期)
     */
    public static void actionStart(Context from, List<Long> days) {
        Intent intent = new Intent(from, PickTimeActivity.class);
        // Copied into an ArrayList because the extra must be Serializable and the List type is
        // not.
        intent.putExtra("days", new ArrayList<>(days));
        // Echoed back as the event's first field when the user confirms.
        intent.putExtra("cla", from.getClass().getName());
        from.startActivity(intent);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_time);
        setTitle("选择还款日");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        List<Long> days = (List<Long>) getIntent().getSerializableExtra("days");
        if (days != null) {
            selectDays.addAll(days);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        today = calendar.getTimeInMillis();
        // 从第一个已选日期所在的月份开始，没有就从本月开始
        if (!selectDays.isEmpty() && selectDays.first() > today) {
            calendar.setTimeInMillis(selectDays.first());
        }
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        month = calendar;

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view_days);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 7));
        dayAdapter = new DayAdapter();
        recyclerView.setAdapter(dayAdapter);

        findViewById(R.id.text_view_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 本月以前没有可选的日期
                if (month.getTimeInMillis() > today) {
                    turnMonth(-1);
                }
            }
        });
        findViewById(R.id.text_view_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnMonth(1);
            }
        });
        findViewById(R.id.text_view_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new EventBusBean<List<Long>>(getIntent().getStringExtra("cla"), 0,
                        new ArrayList<>(selectDays)));
                finish();
            }
        });
        // Runs after the adapter is attached, because turnMonth calls notifyDataSetChanged on it.
        // With 0 the month is left as is, and the call only sets the label and draws the grid.
        turnMonth(0);
    }

    private void turnMonth(int add) {
        month.add(Calendar.MONTH, add);
        ((TextView) findViewById(R.id.text_view_month)).setText(TimeUtil.format("yyyy年MM月", month.getTimeInMillis()));
        dayAdapter.notifyDataSetChanged();
    }

    /**
     * 格子 position 的日期（零点毫秒），月初前的空格为 0
     */
    private long dayAt(int position) {
        // Calendar.SUNDAY is 1, so this counts the blank cells before the 1st in a Sunday-first
        // row. For a month starting on Wednesday (DAY_OF_WEEK 4) there are 3 blanks, cell 3 is the
        // 1st and cell 5 is the 3rd.
        int blank = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        if (position < blank) {
            return 0;
        }
        // Cloned so that adding days never moves the shared month.
        Calendar calendar = (Calendar) month.clone();
        calendar.add(Calendar.DAY_OF_MONTH, position - blank);
        return calendar.getTimeInMillis();
    }

    private class DayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pick_day, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TextView textView = (TextView) holder.itemView.findViewById(R.id.text_view_day);
            final long day = dayAt(position);
            textView.setText(day == 0 ? "" : TimeUtil.format("d", day));
            textView.setEnabled(day >= today);
            textView.setSelected(selectDays.contains(day));
            // Blank cells give 0, which is below today, so they are disabled like past days. The
            // listener is set to null explicitly because a recycled view would otherwise keep a
            // handler from an earlier day.
            textView.setOnClickListener(day < today ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remove returns false when the day was absent, so a single tap toggles the
                    // day.
                    if (!selectDays.remove(day)) {
                        selectDays.add(day);
                    }
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Blank cells plus the days of the month, for example 3 + 31 = 34 cells.
            return month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + month.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
