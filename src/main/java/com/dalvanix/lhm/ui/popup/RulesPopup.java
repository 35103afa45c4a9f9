/*
 * Centered popup listing the free-activity rules from the rule config as numbered lines in a
 * scrollable text view. The close icon dismisses it when ClickUtil lets the click through.
 */
package com.dalvanix.lhm.ui.popup;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.dalvanix.common.utils.ClickUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.lxj.xpopup.core.CenterPopupView;

import java.util.List;

public class RulesPopup extends CenterPopupView {
    private TextView rulesTextView;
    public RulesPopup(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        rulesTextView = findViewById(R.id.tv_content_popup_rules);
        // Lets the TextView scroll its own text without a surrounding scroll container.
        rulesTextView.setMovementMethod(ScrollingMovementMethod.getInstance());

        // Each level is checked because any of them may be null; if one is missing, the text view
        // keeps its layout text.
        if (ApiRequestUtil.getInstance().mRuleConfig != null && ApiRequestUtil.getInstance().mRuleConfig.value != null && ApiRequestUtil.getInstance().mRuleConfig.value.freeActivityRule != null) {
            List<String> list = ApiRequestUtil.getInstance().mRuleConfig.value.freeActivityRule;
            StringBuilder builder = new StringBuilder();
            // An empty list also leaves the layout text unchanged.
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    // Numbering starts at 1 and every line ends in a newline, so ["A","B"] becomes
                    // "1.A\n2.B\n".
                    builder.append(i + 1).append(".").append(list.get(i) + "\n");
                }
                rulesTextView.setText(builder.toString());

            }
        }

        // 点击关闭
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores a tap that ClickUtil treats as too fast.
                if (ClickUtil.notFastClick()) {
                    dismiss();
                }
            }
        });
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_rules;
    }
}
