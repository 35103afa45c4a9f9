/*
 * Bottom popup that lets the user pick up to three interest categories from a fixed list shown in
 * a three-column grid. onCreate selects ahead of time the entries that appear in the list given by
 * setStringList. It then builds one JobBean per category and hands them to a JobAdapter. The
 * adapter's select callback adds or removes picks in stringList, locks or unlocks further choosing
 * at three, and refreshes the title. The sure label passes the current picks to callback1 and
 * closes, but only when at least one category is picked.
 */
package com.dalvanix.lhm.ui.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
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

public class PreferencesPopup extends BottomPopupView {

    /**
     * The array order sets the grid order, and also the order in which preselected categories
     * enter stringList.
     */
    private String[] strings = new String[]{"美妆护肤", "日用百货", "鞋靴箱包", "内衣", "母婴玩具", "潮流女装", "精品男装", "个人护理", "家具用品", "儿童玩具", "配饰", "户外运动", "美食特产", "数码电子", "图书文具"};
    private List<JobBean> jobBeanList = new ArrayList<>();

    /**
     * The live list of current picks, shared by the select callback, the title and the sure click.
     */
    private List<String> stringList = new ArrayList<>();
    private List<String> setList = new ArrayList<>();
    private TextView sureTextView;
    private TextView titleTextView;
    private Context mContext;
    private Callback1<List<String>> callback1;
    private RecyclerView mRecyclerView;


    /**
     * Must be called before the popup is created, because onCreate reads this list only once. A
     * null list makes onCreate fail at contains.
     */
    public void setStringList(List<String> setList) {
        this.setList = setList;
    }

    public void setCallback1(Callback1<List<String>> callback1) {
        this.callback1 = callback1;
    }

    public PreferencesPopup(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        mRecyclerView = findViewById(R.id.rv_preferences);
        sureTextView = findViewById(R.id.tv_sure);
        titleTextView = findViewById(R.id.tv_title);

        GridLayoutManager linearLayoutManager = new GridLayoutManager(mContext, 3);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Entries of setList that are not in the array are dropped, and duplicates in setList are
        // counted once, because each array entry is checked once. For example, setList [X, 内衣, 内衣]
        // gives stringList [内衣].
        for (int i = 0; i < strings.length; i++) {
            if (setList.contains(strings[i])) {
                stringList.add(strings[i]);
            }
        }

        for (int i = 0; i < strings.length; i++) {
            JobBean jobBean = new JobBean(strings[i], false);
            if (stringList.contains(strings[i])) {
                jobBean.setSelect(true);
            }
            jobBeanList.add(jobBean);
        }

        initTitle();
        JobAdapter jobAdapter = new JobAdapter(new LinearLayoutHelper());
        jobAdapter.setData(jobBeanList);
        // Locks choosing right away when the preselection already reaches three.
        if (stringList.size() >= 3) {
            jobAdapter.setCanChoose(false);
        }
        jobAdapter.setmOnSelectListener(new OnSelectListener() {
            @Override
            public void onSelect(int position, String text) {
                // Non-empty text means a category was selected. Empty text means the item at that
                // position was deselected, so its content is removed from the picks.
                if (!TextUtils.isEmpty(text)) {
                    stringList.add(text);
                } else {
                    // The bounds check keeps an out-of-range position from throwing.
                    if (position < jobBeanList.size()) {
                        JobBean jobBean = jobBeanList.get(position);
                        if (!TextUtils.isEmpty(jobBean.getContent())) {
                            stringList.remove(jobBean.getContent());
                        }
                    }

                }
                // This is checked again after every change, so going from three picks to two
                // unlocks choosing.
                if (stringList.size() >= 3) {
                    jobAdapter.setCanChoose(false);
                } else {
                    jobAdapter.setCanChoose(true);
                }
                initTitle();

            }
        });
        mRecyclerView.setAdapter(jobAdapter);
        findViewById(R.id.tv_cancle).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                dismiss();
            }
        });
        sureTextView.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                // With no picks, the click does nothing and the popup stays open. Otherwise the
                // live stringList itself is passed to the callback.
                if (stringList.size() > 0) {
                    if (callback1 != null) {
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int i = 0; i < stringList.size(); i++) {
                            if (i != 0) {
                                stringBuilder.append("、");
                            }
                            stringBuilder.append(stringList.get(i));
                        }
                        callback1.execute(stringList);
                    }
                    dismiss();
                }
            }
        });


    }

    private void initTitle() {
        // The count shown is capped at three, so four preselected picks still show "3/3".
        titleTextView.setText(String.format("请选择您感兴趣的商品（%s/3）", stringList.size() >= 3 ? 3 : stringList.size()));
        // The sure label looks active only when there is at least one pick, matching the guard in
        // the sure click.
        if (stringList.size() > 0) {
            sureTextView.setTextColor(Color.parseColor("#F75305"));
            sureTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            sureTextView.setTextColor(Color.parseColor("#999999"));
            sureTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_preferences_choose;
    }
}
