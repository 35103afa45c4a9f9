/*
 * Congratulates the user on a level rise, showing the old and new levels from a
 * LevelChangeResponse. The content view is shifted up 40dp, and the rules button opens
 * CommonWebActivity with the configured vipRuleUrl, as in the level-down popup. A positive coin
 * amount shows a coin line and the amount, pushes the confirm button down to 194dp and plays a
 * coin sound. Otherwise both coin views are hidden and the button sits at 108dp. A null response
 * returns early, after the listeners are set but before any level or coin handling.
 */
package com.dalvanix.lhm.ui.popup;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.utils.DPUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.response.LevelChangeResponse;
import com.dalvanix.lhm.ui.web.CommonWebActivity;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.lxj.xpopup.core.CenterPopupView;

/**
 * 用户升级弹窗
 */
public class MemberLevelUpPopup extends CenterPopupView {

    private Context mContext;

    private LevelChangeResponse levelChangeResponse;

    public MemberLevelUpPopup(@NonNull Context context,LevelChangeResponse response) {
        super(context);
        this.mContext = context;
        this.levelChangeResponse = response;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // The cast needs FrameLayout params on the content view. The negative margin moves the
        // whole popup up by 40dp.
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
                // url is null unless the config exists and has a non-empty vipRuleUrl; the web
                // activity starts either way.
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
        if(!TextUtils.isEmpty(levelChangeResponse.getFromLevel())){
            tv_now_level.setText(levelChangeResponse.getFromLevel());
        }

        TextView tv_up_level = findViewById(R.id.tv_up_level);
        if(!TextUtils.isEmpty(levelChangeResponse.getToLevel())){
            tv_up_level.setText(levelChangeResponse.getToLevel());
        }

        // The listener set on tv_sure at the end of onCreate replaces the one set earlier; both
        // only dismiss.
        TextView tv_sure = findViewById(R.id.tv_sure);
        if(levelChangeResponse.getCoin() > 0){
            findViewById(R.id.tv_get_coin_content).setVisibility(View.VISIBLE);

            TextView tv_add_coin = findViewById(R.id.tv_add_coin);
            // The amount is prefixed with a plus sign, so a coin value of 50 shows as "+50".
            tv_add_coin.setText(String.format("+%s",levelChangeResponse.getCoin()));
            tv_add_coin.setVisibility(View.VISIBLE);

            ConstraintLayout.LayoutParams layoutParams1 = (ConstraintLayout.LayoutParams) tv_sure.getLayoutParams();
            // The larger margin (194dp, against 108dp with no coins) makes room for the coin line
            // shown above the button.
            layoutParams1.topMargin = DPUtil.dip2px(mContext,194);
            tv_sure.setLayoutParams(layoutParams1);
            try {
                // MediaPlayer.create returns null when the resource cannot be prepared. The next
                // call would then throw, and the catch below swallows that, so the popup still
                // shows, just without sound.
                MediaPlayer mediaPlayer = MediaPlayer.create(mContext,R.raw.gold_coin);
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // The player is not kept anywhere, so it is released here once playback
                        // ends.
                        mp.release();
                    }
                });
                mediaPlayer.start();
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            findViewById(R.id.tv_get_coin_content).setVisibility(View.GONE);
            findViewById(R.id.tv_add_coin).setVisibility(View.GONE);
            ConstraintLayout.LayoutParams layoutParams1 = (ConstraintLayout.LayoutParams) tv_sure.getLayoutParams();
            layoutParams1.topMargin = DPUtil.dip2px(mContext,108);
            tv_sure.setLayoutParams(layoutParams1);
        }

        tv_sure.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_member_up_level;
    }

}
