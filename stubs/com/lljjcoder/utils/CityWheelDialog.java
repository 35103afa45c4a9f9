// Stand-in for the city picker (com.lljjcoder, citypickerview), not served by any registry: only the members this app calls, written from its callers.
package com.lljjcoder.utils;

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

import com.lljjcoder.bean.CustomCityData;
import com.lljjcoder.citywheel.WheelStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * A bottom dialog with linked wheels (province, city, district) over a CustomCityData tree, and a
 * title bar with cancel and confirm. Confirm reports the node under each wheel (null past levels).
 */
public class CityWheelDialog {

    public interface OnPicked {
        void onPicked(CustomCityData province, CustomCityData city, CustomCityData district);

        void onCancel();
    }

    private final List<List<CustomCityData>> shown = new ArrayList<>();
    private final NumberPicker[] wheels = new NumberPicker[3];

    public static void show(Context context, WheelStyle style, List<CustomCityData> data, String[] preselect, OnPicked callback) {
        new CityWheelDialog().build(context, style, data, preselect, callback);
    }

    private void build(Context ctx, WheelStyle style, List<CustomCityData> data, String[] preselect, final OnPicked callback) {
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(ctx);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(color(style.titleBackgroundColor, 0xFFE9E9E9));
        TextView cancel = text(ctx, style.cancelText, style.cancelTextColor, style.cancelTextSize);
        TextView title = text(ctx, style.title, style.titleTextColor, style.titleTextSize);
        TextView confirm = text(ctx, style.confirmText, style.confirmTextColor, style.confirmTextSize);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(confirm);
        root.addView(bar);

        LinearLayout row = new LinearLayout(ctx);
        int levels = Math.max(1, Math.min(3, style.levels));
        for (int i = 0; i < levels; i++) {
            final int level = i;
            NumberPicker wheel = new NumberPicker(ctx);
            wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    fillFrom(level + 1, null);
                }
            });
            wheels[i] = wheel;
            shown.add(new ArrayList<CustomCityData>());
            row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        root.addView(row);
        fill(0, data, preselect);
        for (int i = 0; i < levels; i++) {
            wheels[i].setWrapSelectorWheel(style.cyclic[i]);
        }

        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setDimAmount(style.showBackground ? 0.5f : 0f);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.onCancel();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.onPicked(selected(0), selected(1), selected(2));
            }
        });
        dialog.show();
    }

    /** Fills the wheel at level with items, selecting the one named preselect[level], then the wheels below. */
    private void fill(int level, List<CustomCityData> items, String[] preselect) {
        if (level >= 3 || wheels[level] == null) {
            return;
        }
        List<CustomCityData> list = items == null ? new ArrayList<CustomCityData>() : items;
        shown.set(level, list);
        String[] labels = new String[Math.max(1, list.size())];
        labels[0] = "";
        int select = 0;
        for (int i = 0; i < list.size(); i++) {
            labels[i] = list.get(i).getName();
            if (preselect != null && level < preselect.length && labels[i] != null && labels[i].equals(preselect[level])) {
                select = i;
            }
        }
        NumberPicker wheel = wheels[level];
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(labels.length - 1);
        wheel.setDisplayedValues(labels);
        wheel.setValue(select);
        CustomCityData current = selected(level);
        fill(level + 1, current == null ? null : current.getList(), preselect);
    }

    private void fillFrom(int level, String[] preselect) {
        CustomCityData parent = selected(level - 1);
        fill(level, parent == null ? null : parent.getList(), preselect);
    }

    private CustomCityData selected(int level) {
        if (level < 0 || level >= 3 || wheels[level] == null) {
            return null;
        }
        List<CustomCityData> list = shown.get(level);
        return list.isEmpty() ? null : list.get(wheels[level].getValue());
    }

    private static TextView text(Context ctx, String s, String color, int sp) {
        TextView t = new TextView(ctx);
        t.setText(s);
        t.setTextColor(color(color, Color.BLACK));
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        t.setGravity(Gravity.CENTER);
        int pad = (int) (12 * ctx.getResources().getDisplayMetrics().density);
        t.setPadding(pad, pad, pad, pad);
        return t;
    }

    private static int color(String s, int fallback) {
        try {
            return Color.parseColor(s);
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
