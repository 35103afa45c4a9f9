/*
 * Fills the rebate rules section with two plain-text blocks. The first lists the item's
 * requireTips map as numbered "key:value" lines and hides its container when there are none. The
 * second lists the shared rebateRule list from the rule config held by ApiRequestUtil, numbered
 * from 1. No placeholders are replaced and no HTML is parsed here.
 */
package com.dalvanix.lhm.ui.goods.adapter;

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

public class GoodsRebateFlowPathRuleAdapter extends BaseDelegateAdapter<GoodsDetailsResponse> {

    public GoodsRebateFlowPathRuleAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    @Override
    public int inflaterLayout() {
        return R.layout.goods_rebate_path_rule_item;
    }

    @Override
    public void convert(ViewHolder holder, GoodsDetailsResponse data, int position) {
        // A null map clears the text and hides ll_1; an empty map also hides it, because the
        // counter stays 0.
        if (data.requireTips != null){
            StringBuffer sb = new StringBuffer();
            Iterator<Map.Entry<String, String>> iterator = data.requireTips.entrySet().iterator();
            int i = 0;
            while (iterator.hasNext()) {
                i++;
                Map.Entry<String, String> entry = iterator.next();
                String o = entry.getValue();
                String k = entry.getKey();

                // Lines follow the map's iteration order, joined by newlines with none at the end.
                sb.append(i);
                sb.append(".");
                sb.append(k);
                sb.append(":");
                sb.append(o);

                if (iterator.hasNext()) {
                    sb.append("\n");
                }
            }
            holder.setText(R.id.tv_1,sb.toString());
            if (i == 0){
                holder.getView(R.id.ll_1).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.ll_1).setVisibility(View.VISIBLE);
            }
        } else {
            holder.setText(R.id.tv_1,"");
            holder.getView(R.id.ll_1).setVisibility(View.GONE);
        }

        RuleConfig ruleConfig = ApiRequestUtil.getInstance().mRuleConfig;
        // A missing config, value or list, or an empty list, clears tv_2.
        if (ruleConfig != null && ruleConfig.value != null && ruleConfig.value.rebateRule != null && ruleConfig.value.rebateRule.size() > 0) {
            StringBuffer sb = new StringBuffer();
            List<String> rule = ruleConfig.value.rebateRule;

            // Every entry is numbered and kept, empty ones included, e.g. ["a","b"] gives
            // "1.a\n2.b".
            for (int i = 0, size = rule.size(); i < size; i++) {
                sb.append(i + 1);
                sb.append(".");
                sb.append(rule.get(i));
                if (i != size - 1) {
                    sb.append("\n");
                }
            }
            holder.setText(R.id.tv_2, sb.toString());
        } else {
            holder.setText(R.id.tv_2, "");
        }
    }
}
