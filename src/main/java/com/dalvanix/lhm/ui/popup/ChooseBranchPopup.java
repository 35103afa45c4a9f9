/*
 * Shows a bottom sheet that lists either banks or the branches of one bank in one city, lets the
 * user pick one entry, and passes that entry to the constructor's callback when the confirm button
 * is tapped. onCreate reads type: 1 selects branch mode and any other value selects bank mode.
 * Each mode wires the close and confirm buttons and then sends its own asynchronous request. When
 * a reply holds a non-empty list, the first entry is preselected and an adapter callback moves the
 * selection as rows are tapped. chooseBranch is the state shared between the reply handling, the
 * row callback and the confirm click.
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
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.base.Callback1;
import com.dalvanix.lhm.base.Callback2;
import com.dalvanix.lhm.bean.BranchBean;
import com.dalvanix.lhm.ui.cash.adapter.ChooseBranchAdapter;
import com.lxj.xpopup.core.BottomPopupView;

import java.util.List;

public class ChooseBranchPopup extends BottomPopupView {

    /**
     * Receives chooseBranch when confirm is tapped. It may be null, in which case confirm only
     * dismisses the popup.
     */
    private Callback1<BranchBean> callback1;
    /**
     * The value 1 means the branch list; every other value means the bank list, for both the title
     * and the request.
     */
    private int type;
    /**
     * Used only in branch mode, as the two query arguments of branchRequest; bank mode ignores
     * them.
     */
    private long bankCode, cityCode;
    private ChooseBranchAdapter adapter;
    /**
     * Stays null until a non-empty reply arrives, so confirming before the list loads, or after an
     * empty or failed load, passes null to the callback.
     */
    private BranchBean chooseBranch;
    /**
     * The empty-state image is visible from the start in branch mode and is hidden only when the
     * branch request returns at least one entry.
     */
    private ImageView noBranchImageView;

    public ChooseBranchPopup(@NonNull Context context,
                             int type,
                             long bankCode,
                             long cityCode,
                             Callback1<BranchBean> callback1) {
        super(context);
        this.callback1 = callback1;
        this.type = type;
        this.bankCode = bankCode;
        this.cityCode = cityCode;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        TextView mTitle = findViewById(R.id.tv_title);
        noBranchImageView = findViewById(R.id.iv_no_branch);
        // Both modes use the same layout; only the title text and the empty-state image differ by
        // type.
        mTitle.setText(type == 1 ? "选择支行" : "选择银行");
        noBranchImageView.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        if (type == 1) {
            initBranchView();
        } else {
            initBankView();
        }
    }

    /**
     * Sets up a vertical list without an adapter, binds close and confirm, then starts the banks
     * request. The list stays blank until the reply handler attaches an adapter.
     */
    private void initBankView() {
        RecyclerView mRecyclerView = findViewById(R.id.rv_choose_branch);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        findViewById(R.id.iv_close).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.tv_sure).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (callback1 != null) {
                    callback1.execute(chooseBranch);
                }
                dismiss();
            }
        });
        // The request is asynchronous, so the RecyclerView is passed along and the success handler
        // can attach the adapter later.
        getBanksRequest(mRecyclerView);
    }

    private void initBranchView() {
        RecyclerView mRecyclerView = findViewById(R.id.rv_choose_branch);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        findViewById(R.id.iv_close).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.tv_sure).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (callback1 != null) {
                    callback1.execute(chooseBranch);
                }
                dismiss();
            }
        });
        getBranchRequest(mRecyclerView);
    }

    /**
     * Fetches the bank list with no arguments and fills the list from the reply.
     */
    private void getBanksRequest(RecyclerView mRecyclerView) {
        Api.getInstance().getApiService()
                .banksRequest()
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<List<BranchBean>>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<List<BranchBean>> listBaseHttpRespData) {
                        // A null body, null data or an empty list all return early. The list then
                        // keeps no adapter and chooseBranch keeps its previous value.
                        if (listBaseHttpRespData != null) {
                            if (listBaseHttpRespData.getData() == null) {
                                return;
                            }
                            if (listBaseHttpRespData.getData().size() == 0) {
                                return;
                            }
                            // Marks only the first entry as selected and clears the others. With
                            // three banks the flags become true, false, false, and chooseBranch is
                            // entry 0, which is what confirm sends if the user taps nothing.
                            for (int i = 0; i < listBaseHttpRespData.getData().size(); i++) {
                                listBaseHttpRespData.getData().get(i).setSelect(i == 0);
                            }
                            chooseBranch = listBaseHttpRespData.getData().get(0);
                            // The adapter reports the previous and the new index. The callback
                            // flips the selection flags on the reply's own list objects, points
                            // chooseBranch at the new entry and redraws only those two rows. For
                            // example, moving from 0 to 2 clears item 0, sets item 2 and notifies
                            // rows 0 and 2.
                            adapter = new ChooseBranchAdapter(new LinearLayoutHelper(), new Callback2<Integer, Integer>() {
                                @Override
                                public void execute(Integer id1, Integer id2) {
                                    // Tapping the row that is already selected changes nothing.
                                    if (id1 == id2) {
                                        return;
                                    }
                                    // An index outside the list makes get() throw. The exception
                                    // is caught and printed, and any steps before the failing one
                                    // stay applied.
                                    try {
                                        listBaseHttpRespData.getData().get(id1).setSelect(false);
                                        listBaseHttpRespData.getData().get(id2).setSelect(true);
                                        chooseBranch = listBaseHttpRespData.getData().get(id2);
                                        adapter.notifyItemChanged(id1);
                                        adapter.notifyItemChanged(id2);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            adapter.setData(listBaseHttpRespData.getData());
                            mRecyclerView.setAdapter(adapter);
                        }
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
    }

    /**
     * Follows the same flow as getBanksRequest but queries by bankCode and cityCode. It also hides
     * the empty-state image once a non-empty list arrives.
     */
    private void getBranchRequest(RecyclerView mRecyclerView) {
        Api.getInstance().getApiService()
                .branchRequest(bankCode, cityCode)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<List<BranchBean>>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<List<BranchBean>> listBaseHttpRespData) {
                        if (listBaseHttpRespData != null) {
                            if (listBaseHttpRespData.getData() == null) {
                                return;
                            }
                            if (listBaseHttpRespData.getData().size() == 0) {
                                return;
                            }
                            // This is the only place the image is hidden, so an empty or failed
                            // branch reply leaves the no-branch image showing.
                            noBranchImageView.setVisibility(View.GONE);
                            for (int i = 0; i < listBaseHttpRespData.getData().size(); i++) {
                                listBaseHttpRespData.getData().get(i).setSelect(i == 0);
                            }
                            chooseBranch = listBaseHttpRespData.getData().get(0);
                            adapter = new ChooseBranchAdapter(new LinearLayoutHelper(), new Callback2<Integer, Integer>() {
                                @Override
                                public void execute(Integer id1, Integer id2) {
                                    if (id1 == id2) {
                                        return;
                                    }
                                    try {
                                        listBaseHttpRespData.getData().get(id1).setSelect(false);
                                        listBaseHttpRespData.getData().get(id2).setSelect(true);
                                        chooseBranch = listBaseHttpRespData.getData().get(id2);
                                        adapter.notifyItemChanged(id1);
                                        adapter.notifyItemChanged(id2);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            adapter.setData(listBaseHttpRespData.getData());
                            mRecyclerView.setAdapter(adapter);
                        }
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_choose_branch;
    }
}
