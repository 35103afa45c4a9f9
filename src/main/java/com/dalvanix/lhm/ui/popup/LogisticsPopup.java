/*
 * Shows the tracking entries for an order in a list whose height depends on the entry count. The
 * caller may pass the raw JSON through setData before showing the popup. If none is given,
 * onCreate shows the empty image and fetches the data by orderId from the delivery endpoint. On
 * success, getLogistics stores the response and calls initRecyclerviewData again with b=false, so
 * an empty reply cannot start a second fetch. In each row, the status text picks an icon through
 * map, and colorStringList decides which status titles turn red.
 */
package com.dalvanix.lhm.ui.popup;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.net.rxjava.Subscriber;
import com.dalvanix.common.utils.DPUtil;
import com.dalvanix.common.utils.DateUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.bean.LogisticsBean;
import com.lxj.xpopup.core.CenterPopupView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 物流信息
 */
public class LogisticsPopup extends CenterPopupView {

    private RecyclerView mRecyclerView;

    private Context mContext;

    private String mData;

    /**
     * Parsed entries are appended here, each tagged with its index, and the adapter reads that
     * index to style the first and last rows.
     */
    private List<LogisticsBean.DataBean> mList = new ArrayList<>();

    /**
     * Maps status text to an icon resource. It is filled in onCreate before any row binds, because
     * convert looks statuses up here.
     */
    private Map<String ,Integer> map = new HashMap<>();

    /**
     * Status titles listed here are drawn in #FF5959; every other status gets back its original
     * text colour.
     */
    private List<String> colorStringList = new ArrayList<>();

    private String orderId;

    public LogisticsPopup(@NonNull Context context ,String orderId) {
        super(context);
        this.mContext = context;
        this.orderId = orderId;
    }

    /**
     * Expected to hold a JSON object that parses into LogisticsBean; only initRecyclerviewData
     * reads it.
     */
    public void setData(String mData){
        this.mData = mData;
    }
    @Override
    protected void onCreate() {
        super.onCreate();

        map.put("已签收",R.mipmap.logistics_yqs_pic);
        map.put("已退回",R.mipmap.logistics_return_pic);
        map.put("收件人拒签",R.mipmap.logistics_refuse_pic);
        map.put("转单",R.mipmap.logistics_zd_pic);
        map.put("疑难件",R.mipmap.logistics_question_pic);
        map.put("派送中",R.mipmap.logistics_psz_pic);
        map.put("运输中",R.mipmap.logistics_ysz_pic);
        map.put("已揽件",R.mipmap.logistics_ylj_pic);
        colorStringList.add("已退回");
        colorStringList.add("收件人拒签");
        colorStringList.add("疑难件");

        mRecyclerView = findViewById(R.id.rv_popup_logistics);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        findViewById(R.id.iv_close).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dismiss();
            }
        });

        // Passing true allows a single network fetch when no data was supplied.
        initRecyclerviewData(true);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_logistics;
    }

    /**
     * b says whether a fetch may start when mData is empty. In that case the method returns before
     * any adapter is set, and the list stays empty until the fetch succeeds. With data, the empty
     * image is hidden only when at least one entry parses. The adapter is attached even for zero
     * entries, in which case the empty image stays visible.
     */
    private void initRecyclerviewData(boolean b){
        if(TextUtils.isEmpty(mData)){
            findViewById(R.id.iv_logistucs_none).setVisibility(View.VISIBLE);
            if(b){
                getLogistics();
            }
            return;
        }
        LogisticsBean bean = JSONObject.parseObject(mData).toJavaObject(LogisticsBean.class);
        if (bean != null && bean.getData() != null && bean.getData().size() > 0) {
            findViewById(R.id.iv_logistucs_none).setVisibility(View.GONE);
            for (int i = 0; i < bean.getData().size(); i++) {
                LogisticsBean.DataBean data = bean.getData().get(i);
                // The stored index lets convert tell the first and last rows apart from the entry
                // itself.
                data.setPosition(i);
                mList.add(data);
            }
        }
        BaseQuickAdapter<LogisticsBean.DataBean , BaseViewHolder> adapter = new BaseQuickAdapter<LogisticsBean.DataBean, BaseViewHolder>(R.layout.item_logistics,mList) {
            @Override
            protected void convert(@NonNull BaseViewHolder helper, LogisticsBean.DataBean item) {
                // The divider is hidden only on the last row. For example, with 3 entries at
                // positions 0, 1 and 2, rows 0 and 1 show a divider.
                helper.setVisible(R.id.view_line_item_logistics,item.getPosition() != mList.size() - 1);
                if(!TextUtils.isEmpty(item.getContext())){
                    helper.setText(R.id.tv_content_item_logistics,item.getContext());
                    // The newest entry, at index 0, is drawn dark (#333333) and all later ones
                    // grey (#999999).
                    helper.setTextColor(R.id.tv_content_item_logistics,Color.parseColor(item.getPosition() == 0 ? "#333333" : "#999999"));
                }
                // When formatting ftime gives an empty string, the text is not set, so the view
                // keeps whatever it already held.
                if(!TextUtils.isEmpty(DateUtil.getDataToMmdd(item.getFtime()))){
                    helper.setText(R.id.tv_date_item_logistics,DateUtil.getDataToMmdd(item.getFtime()));
                }
                if(!TextUtils.isEmpty(DateUtil.getDataToHhmm(item.getFtime()))){
                    helper.setText(R.id.tv_time_item_logistics,DateUtil.getDataToHhmm(item.getFtime()));
                }
                if(!TextUtils.isEmpty(item.getStatus())){
                    helper.setVisible(R.id.tv_title_item_logistics,true);
                    helper.setText(R.id.tv_title_item_logistics,item.getStatus());
                    // A known status shows its icon and hides the plain marker view; an unknown
                    // status shows the marker instead.
                    if(map.containsKey(item.getStatus())){
                        helper.setVisible(R.id.iv_type_item_logistics,true);
                        helper.setVisible(R.id.view_type_item_logistics,false);
                        helper.setImageResource(R.id.iv_type_item_logistics,map.get(item.getStatus()));
                    }else{
                        helper.setVisible(R.id.iv_type_item_logistics,false);
                        helper.setVisible(R.id.view_type_item_logistics,true);
                    }
                    TextView title = helper.getView(R.id.tv_title_item_logistics);
                    // The view's original colours are saved in its tag the first time it binds. A
                    // recycled view that was turned red can then be restored to the layout's
                    // colour.
                    if(title.getTag(R.id.tv_title_item_logistics) == null){
                        title.setTag(R.id.tv_title_item_logistics, title.getTextColors());
                    }
                    if(colorStringList.contains(item.getStatus())){
                        helper.setTextColor(R.id.tv_title_item_logistics,Color.parseColor("#FF5959"));
                    }else{
                        title.setTextColor((ColorStateList) title.getTag(R.id.tv_title_item_logistics));
                    }
                }else{
                    // Without a status, only the marker view shows; the title's visibility is left
                    // as it was.
                    helper.setVisible(R.id.iv_type_item_logistics,false);
                    helper.setVisible(R.id.view_type_item_logistics,true);
                }
            }
        };
        mRecyclerView.setAdapter(adapter);
        ViewGroup.LayoutParams params  = mRecyclerView.getLayoutParams();
        // More than 4 entries are capped at 240dp and scroll. Otherwise the height is 60dp per
        // entry plus 20dp: 3 entries give 200dp, and 0 entries give 20dp.
        if(mList.size() > 4){
            params.height = DPUtil.dip2px(mContext,240);
        }else{
            params.height = DPUtil.dip2px(mContext,mList.size() * 60 + 20);
        }
        mRecyclerView.setLayoutParams(params);
    }

    /**
     * The request runs through SchedulerApplier.DefaultSchedulers. On success, the response data
     * replaces mData and the list is built with b=false. A null response or a failure leaves the
     * empty image showing.
     */
    private void getLogistics(){
        Api.getInstance().getApiService().delivery(orderId)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new Subscriber<BaseHttpRespData<String>>(false) {
                    @Override
                    public boolean onFailed(Throwable t) {
                        return false;
                    }
                    @Override
                    public void onSuccess(BaseHttpRespData<String> t) {
                        if(t != null){
                            setData(t.getData());
                            initRecyclerviewData(false);
                        }
                    }
                });
    }

}
