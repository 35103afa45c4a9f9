/*
 * Tells the user that their member level dropped and shows the old and new levels from a
 * LevelChangeResponse. The content view is moved up 40dp. The confirm button dismisses the popup,
 * and the rules button opens CommonWebActivity with the configured vipRuleUrl. Both listeners are
 * attached before the null check, so a null response still leaves working buttons, with the level
 * texts kept at their layout defaults.
 */
package com.dalvanix.lhm.ui.popup;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.utils.DPUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.response.LevelChangeResponse;
import com.dalvanix.lhm.ui.web.CommonWebActivity;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.lxj.xpopup.core.CenterPopupView;

/**
 * 用户掉级弹窗
 */
public class MemberLevelDownPopup extends CenterPopupView {

    private Context mContext;

    private LevelChangeResponse levelChangeResponse;

    public MemberLevelDownPopup(@NonNull Context context, LevelChangeResponse response) {
        super(context);
        this.mContext = context;
        this.levelChangeResponse = response;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // The cast needs the content view's layout params to be FrameLayout ones. The negative
        // 40dp top margin shifts the popup upward.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getPopupContentView().getLayoutParams();
        layoutParams.topMargin = - DPUtil.dip2px(mContext,40);
        getPopupContentView().setLayoutParams(layoutParams);

        findViewById(R.id.tv_sure).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.tv_rules).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // url stays null when the config or vipRuleUrl is missing, and the activity is
                // still started with that null extra.
                String url = null;
                if(ApiRequestUtil.getInstance().getmConfig() != null && !TextUtils.isEmpty(ApiRequestUtil.getInstance().getmConfig().vipRuleUrl)){
                    url = ApiRequestUtil.getInstance().getmConfig().vipRuleUrl;
                }
                Intent intent = new Intent(v.getContext(), CommonWebActivity.class);
                intent.putExtra("url", url);
                v.getContext().startActivity(intent);
            }
        });
        if(levelChangeResponse == null){
            return;
        }

        TextView tv_now_level = findViewById(R.id.tv_now_level);
        // Empty level strings leave the layout's own text in place.
        if(!TextUtils.isEmpty(levelChangeResponse.getFromLevel())){
            tv_now_level.setText(levelChangeResponse.getFromLevel());
        }

        TextView tv_up_level = findViewById(R.id.tv_up_level);
        if(!TextUtils.isEmpty(levelChangeResponse.getToLevel())){
            tv_up_level.setText(levelChangeResponse.getToLevel());
        }

        TextView tv_content_message = findViewById(R.id.tv_content_message);

        // The message uses toLevel alone. For example, a toLevel of "Lv.1" yields the sentence
        // ending with Lv.1.
        if(!TextUtils.isEmpty(levelChangeResponse.getToLevel())){
            tv_content_message.setText(String.format("由于您长期未活跃，体验官等级已降级至%s",levelChangeResponse.getToLevel()));
        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_member_down_level;
    }

}
