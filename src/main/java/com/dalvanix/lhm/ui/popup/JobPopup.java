/*
 * A bottom sheet for picking one occupation from a fixed list of nine, laid out three per row.
 * onCreate builds a JobBean for each entry and preselects the one equal to chooseJob. The
 * adapter's selection callback then updates chooseJob, restyles the confirm text and clears every
 * other entry's flag. Confirm passes chooseJob to callback1 and dismisses only once a job has been
 * chosen; cancel just dismisses.
 */
package com.dalvanix.lhm.ui.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.base.Callback1;
import com.dalvanix.lhm.bean.JobBean;
import com.dalvanix.lhm.ui.me.adapter.JobAdapter;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:  职业选择弹窗
 */
public class JobPopup extends BottomPopupView {

    private Context mContext;

    /**
     * Nine labels in a three-column grid give three rows. Their order is the order of jobBeanList,
     * which the selection callback indexes by position.
     */
    private String[] strings = {"学生", "宝妈", "白领", "工人", "公务员", "教职工", "医护人员", "个体户", "其他"};

    private Callback1<String> callback1;

    private List<JobBean> jobBeanList = new ArrayList<>();

    /**
     * Set before showing to preselect a matching entry; an empty or unmatched value preselects
     * nothing.
     */
    private String chooseJob;

    private TextView sureTextView;


    public JobPopup(Context context) {
        super(context);
        mContext = context;
    }

    public void setChooseJob(String chooseJob) {
        this.chooseJob = chooseJob;
    }

    public void setCallback1(Callback1<String> callback1) {
        this.callback1 = callback1;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        RecyclerView recyclerView = findViewById(R.id.rv_job);
        sureTextView = findViewById(R.id.tv_sure);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        for (int i = 0; i < strings.length; i++) {
            JobBean jobBean = new JobBean(strings[i], false);
            // Preselection needs an exact string match with one of the labels.
            if (!TextUtils.isEmpty(chooseJob) && chooseJob.equals(strings[i])) {
                jobBean.setSelect(true);
            }
            jobBeanList.add(jobBean);
        }

        JobAdapter jobAdapter = new JobAdapter(new LinearLayoutHelper());
        jobAdapter.setData(jobBeanList);
        jobAdapter.setmOnSelectListener(new OnSelectListener() {
            @Override
            public void onSelect(int position, String text) {
                // The tapped text becomes the pending choice. A non-empty choice gets the orange
                // bold confirm style, and an empty one gets the grey normal style.
                chooseJob = text;
                if (!TextUtils.isEmpty(chooseJob)) {
                    sureTextView.setTextColor(Color.parseColor("#F75305"));
                    sureTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                } else {
                    sureTextView.setTextColor(Color.parseColor("#999999"));
                    sureTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
                // An out-of-range position skips the reset. Otherwise every entry except the one
                // at that position is unselected, the tapped entry's own flag is left untouched
                // here, and the whole list is redrawn.
                if (position < jobBeanList.size()) {
                    for (int i = 0; i < jobBeanList.size(); i++) {
                        if (i != position) {
                            jobBeanList.get(i).setSelect(false);
                        }
                    }
                    jobAdapter.notifyDataSetChanged();
                }
            }
        });
        recyclerView.setAdapter(jobAdapter);


        //取消
        findViewById(R.id.tv_cancle).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dismiss();
            }
        });

        sureTextView.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // With nothing chosen the tap does nothing, so the sheet stays open.
                if (!TextUtils.isEmpty(chooseJob)) {
                    if (callback1 != null) {
                        callback1.execute(chooseJob);
                    }
                    dismiss();
                }
            }
        });

    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_job_choose;
    }
}
