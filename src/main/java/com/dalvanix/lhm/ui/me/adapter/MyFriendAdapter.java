/*
 * Binds friend entries to rows showing a circular avatar, a nickname and the date the friend
 * joined.
 */
package com.dalvanix.lhm.ui.me.adapter;

import android.text.TextUtils;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.utils.DateUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.response.MyFriendResponse;

public class MyFriendAdapter extends BaseDelegateAdapter<MyFriendResponse> {


    public MyFriendAdapter(LayoutHelper helper) {
        super(helper);
    }

    @Override
    public int inflaterLayout() {
        return R.layout.item_my_friends;
    }

    @Override
    public void convert(ViewHolder holder, MyFriendResponse data, int position) {
        if(data == null){
            return;
        }
        // With no URL the row shows the default picture, not the one a reused row last loaded:
        // a null load also cancels that row's earlier request.
        if(!TextUtils.isEmpty(data.headImgUrl)){
            holder.setCircleImage(R.id.iv_head,data.headImgUrl,R.mipmap.unlogged_user_pic);
        }else{
            holder.setCircleImage(R.id.iv_head,null,R.mipmap.unlogged_user_pic);
        }
        if(!TextUtils.isEmpty(data.nickName)){
            holder.setText(R.id.tv_name,data.nickName);
        }else{
            // Writing an empty name clears any text a recycled row still holds from an earlier
            // friend.
            holder.setText(R.id.tv_name,"");
        }
        // createTime holds seconds; multiplying by 1000L makes the product a long, so a value such
        // as 1700000000 becomes 1700000000000 milliseconds without int overflow before DateUtil
        // formats it.
        holder.setText(R.id.tv_join_time, String.format("%s加入", DateUtil.getYYMMDataFromSecond(data.createTime*1000L)));
    }
}
