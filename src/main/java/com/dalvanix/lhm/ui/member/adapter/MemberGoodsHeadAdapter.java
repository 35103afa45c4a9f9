/*
 * Binds the user's header card: avatar, shortened nickname, and a background, badge and upgrade
 * prompt that depend on level. All sizes scale from the screen width: the card is 16/36 of the
 * width tall, and child sizes and margins are fractions of that height over 160, so the
 * proportions hold on any screen. Level 0 shows an upgrade row that opens the sign-in flow; other
 * levels get a badge image chosen by level.
 */
package com.dalvanix.lhm.ui.member.adapter;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.UserInfoBean;
import com.dalvanix.lhm.ui.reward.util.SignUtil;

public class MemberGoodsHeadAdapter extends BaseDelegateAdapter<UserInfoBean> {

    public MemberGoodsHeadAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    @Override
    public void convert(ViewHolder holder, UserInfoBean data, int position) {
        if(data == null){
            return;
        }
        holder.setCircleImage(R.id.iv_user, data.getHeadImgUrl(), R.mipmap.unlogged_user_pic);
        if(!TextUtils.isEmpty(data.getNickName())){
            StringBuilder userName = new StringBuilder();
            // Names longer than 8 characters are cut to their first 7 plus "...", e.g. a
            // 10-character name shows 7 characters and the ellipsis; names of 8 or fewer show in
            // full.
            if(data.getNickName().length() > 8){
                userName.append(data.getNickName().substring(0,7))
                        .append("...");
            }else{
                userName.append(data.getNickName());
            }
            holder.setText(R.id.tv_user_name, userName.toString());
        }
        //适配
        Resources resources = holder.getContext().getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        // Integer math on a 1080-pixel-wide screen gives 1080*16/36 = 480 pixels for the card
        // height.
        layoutParams.height = displayMetrics.widthPixels * 16 / 36;
        holder.itemView.setLayoutParams(layoutParams);
        ConstraintLayout.LayoutParams userParams = (ConstraintLayout.LayoutParams) ((ImageView) holder.getView(R.id.iv_user)).getLayoutParams();
        // At that 480 height the avatar is 480*48/160 = 144 pixels square, 1080/12 = 90 pixels
        // from the left and 480*78/160 = 234 pixels from the top.
        userParams.height = layoutParams.height * 48 / 160;
        userParams.width = userParams.height;
        userParams.leftMargin = displayMetrics.widthPixels / 12;
        userParams.topMargin = layoutParams.height * 78 / 160;
        holder.getView(R.id.iv_user).setLayoutParams(userParams);
        // Only the element used at this level is positioned: the upgrade row for level 0,
        // otherwise the badge, which sits 1080*35/360 = 105 pixels from the right.
        if(data.getLevel() == 0){
            ConstraintLayout.LayoutParams upLevelParams = (ConstraintLayout.LayoutParams) ((LinearLayout) holder.getView(R.id.ll_up_level)).getLayoutParams();
            upLevelParams.topMargin = layoutParams.height * 84 / 160;
            holder.getView(R.id.ll_up_level).setLayoutParams(upLevelParams);
        }else{
            ConstraintLayout.LayoutParams levelParams = (ConstraintLayout.LayoutParams) ((ImageView) holder.getView(R.id.iv_level)).getLayoutParams();
            levelParams.topMargin = layoutParams.height * 78 / 160;
            levelParams.rightMargin = displayMetrics.widthPixels * 35 / 360;
            holder.getView(R.id.iv_level).setLayoutParams(levelParams);
        }
        ConstraintLayout.LayoutParams userNameParams = (ConstraintLayout.LayoutParams) ((TextView) holder.getView(R.id.tv_user_name)).getLayoutParams();
        userNameParams.topMargin = layoutParams.height * 84 / 160;
        holder.getView(R.id.tv_user_name).setLayoutParams(userNameParams);
        ConstraintLayout.LayoutParams viewParams = (ConstraintLayout.LayoutParams) holder.getView(R.id.view).getLayoutParams();
        // The spacer view gets 18/160 of the card height, 54 pixels at 480.
        viewParams.height = layoutParams.height * 18 / 160;
        holder.getView(R.id.view).setLayoutParams(viewParams);
        holder.itemView.setBackgroundResource(data.getLevel() == 0 ? R.mipmap.member_goods_lv0_bg_pic : R.mipmap.member_goods_lv1_bg_pic);
        holder.getView(R.id.ll_up_level).setVisibility(data.getLevel() == 0 ? View.VISIBLE : View.GONE);
        holder.setText(R.id.tv_content, data.getLevel() == 0 ? "升级体验官后体验专享优品" : "欢迎体验专享优品");
        // The listener checks the level again, so a tap at any level other than 0 does nothing.
        holder.getView(R.id.ll_up_level).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if(data.getLevel() == 0){
                    SignUtil signUtil = new SignUtil();
                    signUtil.toSignActivity(v.getContext(), null);
                }
            }
        });
        // Level 0 leaves the badge image unset; any level other than 0, 1 or 2, negatives
        // included, gets the level 3 badge.
        if(data.getLevel() == 0){
            return;
        }else if(data.getLevel() == 1){
            holder.setImageResource(R.id.iv_level, R.mipmap.lv1_content_logo);
        }else if(data.getLevel() == 2){
            holder.setImageResource(R.id.iv_level, R.mipmap.lv2_content_logo);
        }else{
            holder.setImageResource(R.id.iv_level, R.mipmap.lv3_content_logo);
        }
    }

    /**
     * Header layout; it must hold the views that are cast above to ImageView, LinearLayout and
     * ConstraintLayout params, or those casts fail.
     */
    @Override
    public int inflaterLayout() {
        return R.layout.item_member_goods_head;
    }
}
