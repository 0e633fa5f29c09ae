// Replaces com.bigkoo.pickerview.TimePickerView (Android-PickerView 3.x), which no registry serves.
// Only what the app calls.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * A dialog of number wheels, one per field switched on by setType (year, month, day, hour, minute,
 * second), each followed by its label. It starts at the current time; on confirm the listener gets
 * the chosen Date. Fields finer than the finest one shown are reset (a year/month picker gives day 1,
 * 00:00:00); coarser hidden fields keep the current value.
 */
public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final Builder builder;

    private TimePickerView(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        Context context = builder.context;
        final Calendar calendar = Calendar.getInstance();
        final NumberPicker[] pickers = new NumberPicker[6];
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        int year = calendar.get(Calendar.YEAR);
        // Years run fifty either side of the current year here, while the library's wheels default
        // to 1900 through 2100.
        int[][] ranges = {{year - 50, year + 50}, {1, 12}, {1, 31}, {0, 23}, {0, 59}, {0, 59}};
        int finest = 0;
        for (int i = 0; i < 6; i++) {
            finest = builder.type[i] ? i : finest;
        }
        calendar.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < 6; i++) {
            if (i > finest) {
                calendar.set(FIELDS[i], i == 2 ? 1 : 0);
            }
            if (!builder.type[i]) {
                continue;
            }
            pickers[i] = new NumberPicker(context);
            pickers[i].setMinValue(ranges[i][0]);
            pickers[i].setMaxValue(ranges[i][1]);
            pickers[i].setValue(calendar.get(FIELDS[i]) + (i == 1 ? 1 : 0));
            row.addView(pickers[i]);
            TextView label = new TextView(context);
            label.setText(builder.labels[i]);
            row.addView(label);
        }
        final View content = row;
        new AlertDialog.Builder(context)
                .setView(content)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The day is set last, clamped, so 31 in a short month does not roll over.
                        int day = pickers[2] != null ? pickers[2].getValue() : calendar.get(Calendar.DAY_OF_MONTH);
                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                        for (int i = 0; i < 6; i++) {
                            if (pickers[i] != null && i != 2) {
                                calendar.set(FIELDS[i], pickers[i].getValue() - (i == 1 ? 1 : 0));
                            }
                        }
                        calendar.set(Calendar.DAY_OF_MONTH,
                                Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
                        builder.listener.onTimeSelect(calendar.getTime(), content);
                    }
                })
                .show();
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private boolean[] type = {true, true, true, true, true, true};
        private String[] labels = {"", "", "", "", "", ""};

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** Six flags: year, month, day, hours, minutes, seconds. */
        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins,
                                String seconds) {
            labels = new String[]{year, month, day, hours, mins, seconds};
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
