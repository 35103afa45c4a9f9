/*
 * Shows an order-completed screen made of two stacked vlayout sections, a header and an add-group
 * section, with goods data taken from the "goodsDetail" extra. The toolbar's right action opens
 * customer service and passes product fields when goods data is present. The toolbar back button,
 * the header's callback and the system back all go through onBackPressed, which returns to
 * HomeActivity. finish() lets the add-group adapter finish before the activity closes.
 */
package com.dalvanix.lhm.ui.nperson.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.dalvanix.common.ActivityCollector;
import com.dalvanix.common.base.adapter.ParentDelegateAdapter;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.base.BaseBackActivity;
import com.dalvanix.lhm.base.Callback0;
import com.dalvanix.lhm.bean.response.GoodsDetailsResponse;
import com.dalvanix.lhm.ui.home.activity.HomeActivity;
import com.dalvanix.lhm.ui.nperson.adapter.OrderCompletionAddGroupAdapter;
import com.dalvanix.lhm.ui.nperson.adapter.OrderCompletionHeadAdapter;
import com.dalvanix.lhm.util.CustomerServiceUtil;

public class NewOrderCompletionActivity extends BaseBackActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_new_order_completion;
    }

    private RecyclerView mRecyclerView;
    private DelegateAdapter mDelegateAdapter;
    private OrderCompletionAddGroupAdapter addGroupAdapter;
    /**
     * Null when the "goodsDetail" extra is absent; customer service then opens with only an empty
     * string.
     */
    private GoodsDetailsResponse mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        initToolBar("订单填写完成", true);

        mRecyclerView = findViewById(R.id.rv_order_completion);

        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle.containsKey("goodsDetail")) {
                mData = (GoodsDetailsResponse) bundle.getSerializable("goodsDetail");
            }
        }

        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mData == null) {
                    CustomerServiceUtil.toCustomerServiceActivity(NewOrderCompletionActivity.this, "");
                } else {
                    // The product's name, price, picture URL, platform link and id are passed as
                    // strings, with "0" in the second slot. Through string concatenation, a null
                    // field arrives as the text "null".
                    CustomerServiceUtil.toCustomerServiceActivity(NewOrderCompletionActivity.this,
                        mData.name + "",
                        "0",
                        mData.unitPrice + "",
                        mData.picUrl + "",
                        mData.platformLink + "",
                        mData.id + "");

                }

            }
        });

        setBackClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                // Routing the toolbar back button through onBackPressed gives it the same route to
                // HomeActivity as the system back.
                onBackPressed();
            }
        });

        final VirtualLayoutManager layoutManager = new VirtualLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        mDelegateAdapter = new ParentDelegateAdapter(layoutManager);
        mRecyclerView.setAdapter(mDelegateAdapter);

        OrderCompletionHeadAdapter headAdapter = new OrderCompletionHeadAdapter(new LinearLayoutHelper());
        headAdapter.setData("");
        headAdapter.setCallback0(new Callback0() {
            @Override
            public void execute() {
                onBackPressed();
            }
        });
        mDelegateAdapter.addAdapter(headAdapter);

        addGroupAdapter = new OrderCompletionAddGroupAdapter(new LinearLayoutHelper(), this);
        addGroupAdapter.setData("");
        mDelegateAdapter.addAdapter(addGroupAdapter);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, HomeActivity.class);
        // A live HomeActivity gets showUpLevel() and is started again with no extra; otherwise the
        // intent carries orderComplete=true instead. In both cases this screen finishes.
        if (ActivityCollector.findActivity(HomeActivity.class) != null) {
            ((HomeActivity) ActivityCollector.findActivity(HomeActivity.class)).showUpLevel();
        } else {
            intent.putExtra("orderComplete", true);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void finish() {
        // The null check covers a finish that runs before initView has created the adapter.
        if (addGroupAdapter != null) addGroupAdapter.finishAdapter();
        super.finish();
    }
}
