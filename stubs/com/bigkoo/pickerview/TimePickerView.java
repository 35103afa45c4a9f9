// Stand-in for Android-PickerView 3.x (com.bigkoo.pickerview.TimePickerView), not served by any registry: only the members this app calls, written from its callers.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * A bottom dialog with one wheel per field switched on by setType (year, month, day, hour, minute,
 * second), a title bar with cancel and submit; submit hands the picked date to the listener.
 */
public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final Builder b;
    private final NumberPicker[] wheels = new NumberPicker[6];
    private Dialog dialog;

    private TimePickerView(Builder builder) {
        b = builder;
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public void show() {
        Context ctx = b.context;
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(ctx);
        bar.setBackgroundColor(b.titleBgColor);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = text(b.cancelText, b.cancelColor, 16);
        TextView title = text(b.titleText, b.titleColor, b.titleSize);
        TextView submit = text(b.submitText, b.submitColor, 16);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(submit);
        root.addView(bar);

        LinearLayout row = new LinearLayout(ctx);
        row.setGravity(Gravity.CENTER);
        Calendar date = (Calendar) (b.date != null ? b.date : Calendar.getInstance()).clone();
        clamp(date);
        for (int i = 0; i < 6; i++) {
            if (!b.type[i]) {
                continue;
            }
            // The wheels are framework NumberPickers in this stub, while the library draws its own
            // WheelView, so wheel styling set on the builder has no effect here.
            NumberPicker wheel = new NumberPicker(ctx);
            wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            int min = i == 0 ? (b.start != null ? b.start.get(Calendar.YEAR) : 1900) : i == 2 ? 1 : 0;
            int max = i == 0 ? (b.end != null ? b.end.get(Calendar.YEAR) : 2100) : i == 1 ? 11 : i == 2 ? 31 : i == 3 ? 23 : 59;
            wheel.setMinValue(min);
            wheel.setMaxValue(max);
            wheel.setValue(date.get(FIELDS[i]));
            final String label = b.labels[i];
            final int field = i;
            wheel.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return (field == 1 ? value + 1 : value) + label;
                }
            });
            wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    fitDays();
                }
            });
            wheels[i] = wheel;
            row.addView(wheel);
        }
        root.addView(row);
        fitDays();

        dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (b.listener != null) {
                    b.listener.onTimeSelect(picked().getTime(), null);
                }
            }
        });
        dialog.show();
    }

    private TextView text(String s, int color, int sp) {
        TextView t = new TextView(b.context);
        t.setText(s);
        t.setTextColor(color);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        t.setGravity(Gravity.CENTER);
        int pad = (int) (12 * b.context.getResources().getDisplayMetrics().density);
        t.setPadding(pad, pad, pad, pad);
        return t;
    }

    private Calendar picked() {
        Calendar c = (Calendar) (b.date != null ? b.date : Calendar.getInstance()).clone();
        c.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < 6; i++) {
            if (wheels[i] != null) {
                c.set(FIELDS[i], wheels[i].getValue());
            }
        }
        clamp(c);
        return c;
    }

    /** Limits the day wheel to the days of the picked month. */
    private void fitDays() {
        if (wheels[2] == null) {
            return;
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(wheels[0] != null ? wheels[0].getValue() : c.get(Calendar.YEAR), wheels[1] != null ? wheels[1].getValue() : 0, 1);
        wheels[2].setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    private void clamp(Calendar c) {
        if (b.start != null && c.before(b.start)) {
            c.setTimeInMillis(b.start.getTimeInMillis());
        }
        if (b.end != null && c.after(b.end)) {
            c.setTimeInMillis(b.end.getTimeInMillis());
        }
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private boolean[] type = {true, true, true, false, false, false};
        private String[] labels = {"年", "月", "日", "时", "分", "秒"};
        private Calendar date;
        private Calendar start;
        private Calendar end;
        private int titleBgColor = 0xFFF5F5F5;
        private int cancelColor = 0xFF057DFF;
        private int submitColor = 0xFF057DFF;
        private int titleColor = Color.BLACK;
        private int titleSize = 18;
        private String cancelText = "取消";
        private String submitText = "确定";
        private String titleText = "";

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            labels = new String[]{year, month, day, hours, mins, seconds};
            return this;
        }

        /** Labels are drawn with each value on the wheel. */
        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        /** The framework wheels draw their own dividers. */
        public Builder setDividerColor(int dividerColor) {
            return this;
        }

        /** The framework wheels use their own text size. */
        public Builder setContentSize(int contentSize) {
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangDate(Calendar start, Calendar end) {
            this.start = start;
            this.end = end;
            return this;
        }

        public Builder setTitleBgColor(int color) {
            titleBgColor = color;
            return this;
        }

        public Builder setCancelColor(int color) {
            cancelColor = color;
            return this;
        }

        public Builder setSubmitColor(int color) {
            submitColor = color;
            return this;
        }

        public Builder setCancelText(String text) {
            cancelText = text;
            return this;
        }

        public Builder setSubmitText(String text) {
            submitText = text;
            return this;
        }

        public Builder setTitleText(String text) {
            titleText = text;
            return this;
        }

        public Builder setTitleColor(int color) {
            titleColor = color;
            return this;
        }

        public Builder setTitleSize(int size) {
            titleSize = size;
            return this;
        }

        /** The picker is a dialog over the activity, so null (the activity's decor view) is the only case. */
        public Builder setDecorView(ViewGroup decorView) {
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
