// Stand-in for the city picker (com.lljjcoder, citypickerview), not served by any registry: only the members this app calls, written from its callers.
package com.lljjcoder.style.cityjd;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.CustomCityData;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.utils.CityData;

import java.util.ArrayList;
import java.util.List;

/**
 * JD-style picker over the built-in data set: a bottom list of provinces; tapping one lists its
 * cities, then (PRO_CITY_DIS) its districts; the last tap reports the picks. The path line above
 * the list goes back one level when tapped; the close mark cancels.
 */
public class JDCityPicker {
    private Context context;
    private JDCityConfig config = new JDCityConfig.Builder().build();
    private OnCityItemClickListener listener;
    private final List<CustomCityData> picked = new ArrayList<>();

    public void init(Context context) {
        this.context = context;
    }

    public void setConfig(JDCityConfig config) {
        this.config = config;
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    public void showCityPicker() {
        final int levels = config.getShowType() == JDCityConfig.ShowType.PRO_CITY ? 2 : 3;
        // The list offers only the few provinces built into CityData, with Hong Kong, Macao and
        // Taiwan always included; the library's picker draws on its full bundled set of Chinese
        // regions instead.
        final List<CustomCityData> provinces = CityData.provinces(true);
        picked.clear();
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        final TextView path = new TextView(context);
        path.setPadding(pad, pad, pad, pad);
        TextView close = new TextView(context);
        close.setText("×");
        close.setPadding(pad, pad, pad, pad);
        bar.addView(path, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(close);
        root.addView(bar);
        final ArrayAdapter<CustomCityData> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<CustomCityData>());
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDisplayMetrics().heightPixels / 2));

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        final Runnable refresh = new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                for (CustomCityData d : picked) {
                    sb.append(d.getName()).append(" > ");
                }
                path.setText(sb.append("请选择").toString());
                adapter.clear();
                adapter.addAll(picked.isEmpty() ? provinces : picked.get(picked.size() - 1).getList());
            }
        };
        path.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!picked.isEmpty()) {
                    picked.remove(picked.size() - 1);
                    refresh.run();
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CustomCityData item = adapter.getItem(position);
                picked.add(item);
                if (picked.size() < levels && !item.getList().isEmpty()) {
                    refresh.run();
                    return;
                }
                dialog.dismiss();
                if (listener != null) {
                    CustomCityData p = picked.get(0);
                    CustomCityData c = picked.size() > 1 ? picked.get(1) : null;
                    CustomCityData d = picked.size() > 2 ? picked.get(2) : null;
                    listener.onSelected(new ProvinceBean(p.getId(), p.getName()),
                            c == null ? null : new CityBean(c.getId(), c.getName()),
                            d == null ? null : new DistrictBean(d.getId(), d.getName()));
                }
            }
        });
        refresh.run();
        dialog.show();
    }
}
