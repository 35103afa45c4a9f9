/*
 * Shows a bottom sheet with the coupons for one goods item, fetched as soon as the popup is
 * created. Before the popup is shown, the caller must set the goods id and may set a callback. A
 * non-empty reply fills the list and gives the callback to the adapter. An empty or missing list
 * for a user whose level is 0 replaces the no-ticket image with the up-level texts and button.
 * That button starts the SignUtil flow with a callback that dismisses this popup.
 */
package com.dalvanix.lhm.ui.popup;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.net.rxjava.Subscriber;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.base.Callback0;
import com.dalvanix.lhm.base.Callback1;
import com.dalvanix.lhm.bean.UserInfoBean;
import com.dalvanix.lhm.bean.response.MyTicketResponse;
import com.dalvanix.lhm.ui.goods.adapter.ChooseCouponAdapter;
import com.dalvanix.lhm.ui.reward.util.SignUtil;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.lxj.xpopup.core.BottomPopupView;

import java.util.List;

public class ChooseCouponPopup extends BottomPopupView {


    /**
     * Must hold a numeric string before onCreate runs: Integer.parseInt throws
     * NumberFormatException on null or non-numeric text.
     */
    private String goodsId;
    /**
     * Taken once in onCreate. If no user info exists it stays null, and empty replies then only
     * show the no-ticket image.
     */
    private UserInfoBean userInfoBean;
    private TextView tv_up_level,tv_uplevel_content,tv_uplevel_contents;
    private ImageView noTicketImageView;
    private Context mContext;
    public ChooseCouponPopup(@NonNull Context context) {
        super(context);
        mContext = context;
    }
    public void setGoodsId(String id){
        this.goodsId = id;
    }
    /**
     * Handed unchanged to the adapter; the popup itself never calls it.
     */
    private Callback1<String> callback1;

    public void setCallback1(Callback1<String> callback1){
        this.callback1 = callback1;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // Read only here, so user info that changes after creation is not seen by the reply
        // handling.
        if (ApiRequestUtil.getInstance().getUserInfoBean()!= null){
            userInfoBean = ApiRequestUtil.getInstance().getUserInfoBean();
        }
        RecyclerView mRecyclerView = findViewById(R.id.rv_choose_coupon);
       noTicketImageView = findViewById(R.id.iv_no_ticket);
       tv_uplevel_content = findViewById(R.id.tv_uplevel_content);
       tv_uplevel_contents = findViewById(R.id.tv_uplevel_contents);
        tv_up_level = findViewById(R.id.tv_up_level);
        // Initial state: the up-level text and button are hidden and the no-ticket image is
        // visible. tv_uplevel_contents is not set here, so its starting visibility comes from the
        // layout.
        findViewById(R.id.tv_uplevel_content).setVisibility(GONE);
        findViewById(R.id.tv_up_level).setVisibility(GONE);
       findViewById(R.id.iv_no_ticket).setVisibility(VISIBLE);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The request is asynchronous, so its result is applied after onCreate has returned.
        getCouponsList(mRecyclerView);
        findViewById(R.id.iv_close).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dismiss();
            }
        });
    }

    private void getCouponsList(RecyclerView mRecyclerView){
        Api.getInstance().getApiService()
                .goodsCouponsRequest(Integer.parseInt(goodsId))
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new Subscriber<BaseHttpRespData<List<MyTicketResponse>>>() {
                    @Override
                    public void onError(BaseHttpRespData<BaseHttpRespData<List<MyTicketResponse>>> errorData) {
                        super.onError(errorData);

                    }

                    @Override
                    public void onSuccess(BaseHttpRespData<List<MyTicketResponse>> listBaseHttpRespData) {
                        // There are three outcomes. A non-empty list shows the coupons. An empty
                        // list, or a null body or null data, falls through to the level check.
                        if (listBaseHttpRespData != null && listBaseHttpRespData.getData() != null){
                            if (listBaseHttpRespData.getData().size() > 0){
                                ChooseCouponAdapter mAdapter = new ChooseCouponAdapter(new LinearLayoutHelper());
                                mAdapter.setData(listBaseHttpRespData.getData());
                                mAdapter.setCallback1(callback1);
                                mRecyclerView.setAdapter(mAdapter);
                                if(noTicketImageView != null) noTicketImageView.setVisibility(View.GONE);
                            }else {
                               if (userInfoBean != null){
                                   // Only level 0 gets the up-level views; other levels, or no
                                   // user info, keep the no-ticket image.
                                   if (userInfoBean.getLevel() == 0){
                                       initUpLevel();
                                   }
                               }
                            }
                        }else {
                            if (userInfoBean != null){
                                if (userInfoBean.getLevel() == 0){
                                    initUpLevel();
                                }
                            }
                        }
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
    }

    /**
     * Shows all three up-level views and hides the no-ticket image, then binds the button that
     * starts the signing flow and closes this popup from its callback.
     */
    private void initUpLevel(){
        tv_uplevel_content.setVisibility(VISIBLE);
        tv_uplevel_contents.setVisibility(VISIBLE);
        tv_up_level.setVisibility(VISIBLE);
        noTicketImageView.setVisibility(View.GONE);
        tv_up_level.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                SignUtil signUtil = new SignUtil();
                signUtil.toSignActivity(v.getContext(), new Callback0() {
                    @Override
                    public void execute() {
                        dismiss();
                    }
                });

            }
        });
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_choose_coupon;
    }
}
