/*
 * Draws a row of invite slots whose count is the first Integer in the data list, and fills them
 * with avatar URLs given through setImageList, starting at position 0. Filled slots show the
 * loaded picture and ignore taps. Empty slots show a default avatar and open the share popup for
 * the constructor's goods. setImageList only stores the list, so the caller must refresh the
 * adapter for new pictures to appear.
 */
package com.dalvanix.lhm.ui.order.adapter;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.response.GoodsDetailsResponse;
import com.dalvanix.lhm.util.ShareUtil;

import java.util.List;

/**
 * 试用商品申请结果邀请好友_中间
 */
public class TryOutApplyResultInvitesBodyAdapter extends BaseDelegateAdapter<Integer> {

    private FragmentActivity activity;
    private GoodsDetailsResponse mData;
    /**
     * Public and read at both bind and click time, so replacing it later changes tap behaviour
     * even before a rebind.
     */
    public List<String> mImageList;

    public TryOutApplyResultInvitesBodyAdapter(LayoutHelper helper, FragmentActivity activity, GoodsDetailsResponse data) {
        super(helper);
        mData = data;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // With data [5] five slots are shown, other elements are ignored, and an empty data list
        // yields no rows.
        if (super.getItemCount() > 0) {
            return getData(0);
        }
        return 0;
    }

    @Override
    public void convert(ViewHolder viewHolder, Integer response, int i) {

    }

    @Override
    public int inflaterLayout() {
        return R.layout.try_out_apply_result_invites_body_item;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        if(mImageList != null && mImageList.size() != 0){
            // Same as position < size: with 2 URLs and 5 slots, positions 0 and 1 get pictures and
            // 2 to 4 get the default avatar.
            if(position <= mImageList.size() -1){
                // A fixed picture is set first, then the URL is requested with its own loading
                // placeholder.
                holder.setImageResource(R.id.iv,R.mipmap.unlogged_user_pic);
                holder.setImage(R.id.iv,mImageList.get(position), R.mipmap.img_shopload);
            }else{
                holder.setImageResource(R.id.iv,R.mipmap.avator);
            }
        }else{
            holder.setImageResource(R.id.iv,R.mipmap.avator);
        }
        holder.getView(R.id.iv).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                // A null list treats every slot as empty and shares. An empty but non-null list
                // gives size minus one equal to -1, so every position shares as well. Only taps on
                // filled slots do nothing.
                if(mImageList ==null){
                    startShare(activity);
                    return;
                }else{
                    if(position >mImageList.size() -1 ){
                        startShare(activity);
                    }
                }

            }
        });
    }

    public void setImageList(List<String> imageList) {
        mImageList = imageList;
    }

    /**
     * Public so a share can be started with any given activity, always using the goods from the
     * constructor.
     */
    public void startShare(FragmentActivity activity){
        new ShareUtil().showSharePopup(activity, mData);
    }
}
