/*
 * Fills two text blocks for the free-trial rules section. The first lists the item's requireTips
 * map as numbered "key:value" lines and hides its container when there are none. The second reads
 * the shared tyrOutRule templates from the rule config held by the ApiRequestUtil singleton. It
 * replaces item-specific placeholders with colored HTML spans and renders the joined lines through
 * Html.fromHtml. If the rule config or its list is missing or empty, the second block is cleared.
 */
package com.dalvanix.lhm.ui.goods.adapter;

import android.text.Html;
import android.text.TextUtils;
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

public class GoodsFreeTryoutFlowPathRuleAdapter extends BaseDelegateAdapter<GoodsDetailsResponse> {

    public GoodsFreeTryoutFlowPathRuleAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    @Override
    public int inflaterLayout() {
        return R.layout.goods_free_tryouts_path_rule_item;
    }

    @Override
    public void convert(ViewHolder holder, GoodsDetailsResponse data, int position) {
        // A null map clears the text and hides ll_1; an empty map builds an empty string and also
        // hides ll_1, because the counter stays 0.
        if (data.requireTips != null){
            StringBuffer sb = new StringBuffer();
            Iterator<Map.Entry<String, String>> iterator = data.requireTips.entrySet().iterator();
            int i = 0;
            while (iterator.hasNext()) {
                i++;
                Map.Entry<String, String> entry = iterator.next();
                String o = entry.getValue();
                String k = entry.getKey();

                // Entries come out in the map's iteration order, e.g. {size=M, color=red} gives
                // "1.size:M\n2.color:red" with no trailing newline.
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

        if (ruleConfig != null
                && ruleConfig.value != null
                && ruleConfig.value.tyrOutRule != null
                && ruleConfig.value.tyrOutRule.size() > 0) {
            StringBuffer stringBuilder = new StringBuffer();
            List<String> list = ruleConfig.value.tyrOutRule;
            int size = list.size();
            for (int i = 0; i < size; i++) {
                // Empty or null templates are skipped entirely and get no separator.
                if (!TextUtils.isEmpty(list.get(i))) {
                    String str = list.get(i);

                    if (str.contains("${platform}")) {
                        // Platform "2" and "1" each pick a named store; any other value, including
                        // null, falls back to the third name.
                        str = str.replace("${platform}", String.format("<font color='#F75305'>%s商家</font>", "2".equals(data.platform) ? "拼多多" : (
                                "1".equals(data.platform) ? "天猫" : "淘宝")));
                    }

                    if (str.contains("${additional_copies}")) {
                        // totalAmount is inserted as it is, so 50 yields a highlighted span
                        // reading "limited to 50 copies".
                        str = str.replace("${additional_copies}", String.format("<font color='#F75305'>限量%s份</font>", data.totalAmount));
                    }

                    if (str.contains("${goods_spec}")) {
                        str = str.replace("${goods_spec}", String.format("<font color='#F75305'><big>%s</big></font>", data.specification));
                    }

                    stringBuilder.append(str);

                    if (i != size - 1) {
                        // Breaks use <br> rather than a newline because the result is parsed as
                        // HTML, where plain newlines collapse into spaces; the last template gets
                        // no break.
                        stringBuilder.append("<br>");

                        // highlighted lines get extra spacing after them
                        if (str.contains("<font color='#F75305'>")) {
                            stringBuilder.append("<br>");
                            stringBuilder.append("<br>");
                        }
                    }
                }
            }
            // Html.fromHtml turns the font and big tags into styled spans.
            holder.setText(R.id.tv_2, Html.fromHtml(stringBuilder.toString()));
        } else {
            holder.setText(R.id.tv_2, "");
        }
    }
}
