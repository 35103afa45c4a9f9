/*
 * Loads the user's coupons of one type, given as a string argument, and shows them in a list with
 * a separate image that appears when there is nothing to show. initView reads the argument, sets
 * up the layout manager and starts the request. Each successful response builds a fresh
 * MyTicketAdapter configured with the same type and attaches it, while every failure path shows
 * the image and empties any adapter already attached.
 */
package com.dalvanix.lhm.ui.me.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.net.rxjava.Subscriber;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.base.BaseFragment;
import com.dalvanix.lhm.bean.response.MyTicketResponse;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.ui.me.adapter.MyTicketAdapter;

import java.util.List;

public class MyTicketFragment extends BaseFragment {

    /**
     * Numeric string from the arguments; it is parsed both as the request parameter and as the
     * adapter's type, so a non-numeric value makes Integer.parseInt throw.
     */
    private String mType;
    private RecyclerView mRecyclerView;
    private ImageView noTicketImageView;
    /**
     * Null until the first successful response; the failure handlers check for null because a
     * request can fail before any adapter exists.
     */
    private MyTicketAdapter myTicketAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_ticket;
    }

    @Override
    protected void initView() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mType = bundle.getString(IuleConstant.TYPE);
        }
        mRecyclerView = findViewById(R.id.rv_iule);
        noTicketImageView = findViewById(R.id.iv_no_ticket);
        VirtualLayoutManager virtualLayoutManager = new VirtualLayoutManager(getContext());
        mRecyclerView.setLayoutManager(virtualLayoutManager);
        getCouponsList();
    }


    public void getCouponsList(){
        // Without a type argument nothing is requested and the list is left with no adapter.
        if(TextUtils.isEmpty(mType)){
            return;
        }
        Api.getInstance().getApiService().userCouponsRequest(Integer.parseInt(mType))
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new Subscriber<BaseHttpRespData<List<MyTicketResponse>>>() {
                    @Override
                    public boolean onFailed(Throwable error) {
                        noTicketImageView.setVisibility(View.VISIBLE);
                        if(myTicketAdapter != null){
                            myTicketAdapter.clear();
                            myTicketAdapter.notifyDataSetChanged();
                        }
                        return false;
                    }

                    @Override
                    public void onError(BaseHttpRespData<BaseHttpRespData<List<MyTicketResponse>>> data) {
                        noTicketImageView.setVisibility(View.VISIBLE);
                        if(myTicketAdapter != null){
                            myTicketAdapter.clear();
                            myTicketAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onSuccess(BaseHttpRespData<List<MyTicketResponse>> data) {
                        if (data != null && data.getData() != null) {
                            // A present but empty list keeps the image visible, yet an adapter is
                            // still built and attached below.
                            noTicketImageView.setVisibility(data.getData().size()>0 ? View.GONE : View.VISIBLE);
                            // A new adapter replaces the old one on each success instead of
                            // updating it, so calling getCouponsList again reloads the list from
                            // scratch.
                            myTicketAdapter = new MyTicketAdapter(new LinearLayoutHelper());
                            myTicketAdapter.setType(Integer.parseInt(mType));
                            myTicketAdapter.setData(data.getData());
                            mRecyclerView.setAdapter(myTicketAdapter);
                        }else {
                            noTicketImageView.setVisibility(View.VISIBLE);
                            if(myTicketAdapter != null){
                                myTicketAdapter.clear();
                                myTicketAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }
}
