/*
 * Renders the rules block of a goods detail. The numbered requirement tips come from the goods'
 * requireTips map, and the numbered free-trial rules come from the shared rule config in
 * ApiRequestUtil. Each list becomes one text with numbered lines joined by newlines and no
 * trailing break.
 */
package com.dalvanix.lhm.ui.nperson.adapter;

import android.view.View;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.response.GoodsDetailsResponse;
import com.dalvanix.lhm.config.RuleConfig;
import com.dalvanix.lhm.util.ApiRequestUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FreeFlowPathRuleAdapter extends BaseDelegateAdapter<GoodsDetailsResponse> {
    public FreeFlowPathRuleAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    @Override
    public int inflaterLayout() {
        return R.layout.flow_path_rule_item;
    }

    @Override
    public void convert(ViewHolder holder, GoodsDetailsResponse data, int pos) {
        // Each map entry becomes "n.key:value", numbered in the map's iteration order; for {A=x,
        // B=y} the text is "1.A:x\n2.B:y".
        if (data.requireTips!=null) {
            String value;
            String key;
            StringBuffer sb = new StringBuffer();
            Iterator<Map.Entry<String, String>> iterator = data.requireTips.entrySet().iterator();
            int total = 0;
            while (iterator.hasNext()) {
                total++;
                Map.Entry<String, String> next = iterator.next();
                value = next.getValue();
                key = next.getKey();
                sb.append(total).append(".").append(key).append(":").append(value);
                // A newline is added only between entries, so the last line has no trailing break.
                if (iterator.hasNext()) {
                    sb.append("\n");
                }
            }
            holder.setText(R.id.tv_1,sb.toString());
            // An empty map leaves total at 0, so the tips block is hidden just as it is for a null
            // map.
            if (total == 0) {
                holder.getView(R.id.ll_1).setVisibility(View.GONE);
            }else{
                holder.getView(R.id.ll_1).setVisibility(View.VISIBLE);
            }
        }else{
            holder.setText(R.id.tv_1,"");
            holder.getView(R.id.ll_1).setVisibility(View.GONE);
        }

        holder.setText(R.id.tv_rules,"体验规则");
        RuleConfig ruleConfig = ApiRequestUtil.getInstance().mRuleConfig;
        // Rules come from the global config, not from data; when the config or the list is missing
        // or empty, the text is cleared.
        if (ruleConfig!=null&&ruleConfig.value!=null&&ruleConfig.value.freeRule!=null&&ruleConfig.value.freeRule.size() > 0) {
            List<String> list = ruleConfig.value.freeRule;
            StringBuffer sb = new StringBuffer();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                String s = list.get(i);
                // i is zero-based, so numbering starts at 1; for ["a","b"] the text is "1.a\n2.b".
                sb.append(i+1).append(".").append(s);
                if (i != size-1) {
                    sb.append("\n");
                }
            }
            holder.setText(R.id.tv_2,sb.toString());
        }else{
            holder.setText(R.id.tv_2,"");
        }

    }
}
