/*
 * Shows a rebate task screen for one order and lets the user finish the task or submit a picture
 * for it. Startup chains two requests: the order detail fills mData, then the task list fills
 * freeTaskResponseList, and only after both is the RecyclerView built. Picking an image starts a
 * second chain: fetch an upload token, upload the file under a generated key, then send the
 * resulting picture address with the order id. Tapping the confirm button completes the task and
 * hands the static callback0 to FreeResultActivity; finish() clears that callback.
 */
package com.dalvanix.lhm.ui.free;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.net.rxjava.Subscriber;
import com.dalvanix.common.utils.ClickUtil;
import com.dalvanix.common.utils.DPUtil;
import com.dalvanix.common.utils.DateUtil;
import com.dalvanix.common.utils.ToastUtil;
import com.dalvanix.common.view.LoadingPopupView;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.base.BaseActivity;
import com.dalvanix.lhm.base.Callback0;
import com.dalvanix.lhm.base.Callback1;
import com.dalvanix.lhm.bean.response.FreeTaskResponse;
import com.dalvanix.lhm.bean.response.OrdersResponse;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.ui.free.adapter.NewFreeTaskCommonAdapter;
import com.dalvanix.lhm.ui.free.adapter.NewFreeTaskTopAdapter;
import com.dalvanix.lhm.ui.order.OrderUpdateManage;
import com.dalvanix.lhm.ui.popup.ConfirmPopup;
import com.dalvanix.lhm.util.CustomerServiceUtil;
import com.dalvanix.lhm.util.ImageFileUtil;
import com.dalvanix.lhm.util.SPUtil;
import com.dalvanix.lhm.util.TbJumpUtil;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Description:返利任务界面
 */
public class FreeTaskActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView mRecyclerView;
    private TextView sureTextView;
    private FrameLayout tbFrameLayout;
    private LinearLayout guideLinearLayout;
    private ImageView triangleImageView;
    /**
     * goodsId and orderId both come from the launching intent. orderId drives the detail and
     * task-list requests; goodsId drives the finish request and the customer service call.
     */
    private String goodsId;
    private String orderId;
    private ImageView platformLogoImageView;
    private NewFreeTaskCommonAdapter adapter;
    private ConfirmPopup confirmPopup;
    /**
     * Static, so it can be passed on to FreeResultActivity. It runs on some task error codes
     * before this screen closes, and finish() sets it to null, so it lives only as long as this
     * screen unless it has been handed on.
     */
    public static Callback0 callback0;
    private OrdersResponse mData;
    /**
     * Starts empty and is replaced only when the task request returns non-null data, so an empty
     * or failed response still leaves a non-null list.
     */
    List<FreeTaskResponse> freeTaskResponseList = new ArrayList<>();
    /**
     * Created in initData() only once the order detail has arrived; it stays null before that.
     */
    private DelegateAdapter mDelegateAdapter;

    private static final int IMAGE_REQUEST_CODE = 100;
    private LoadingPopupView loadingPopupView;
    private UploadManager uploadManager;
    /**
     * Holds the key of the latest successful upload; orderEvaluateTaskRequest() builds the picture
     * address from it.
     */
    private String key = "";
    /**
     * Set by the adapter's boolean callback and passed to TbJumpUtil when the platform frame is
     * clicked; it stays false until the adapter reports otherwise.
     */
    private boolean toDetail = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        mRecyclerView = findViewById(R.id.rv_rebate_task);
        sureTextView = findViewById(R.id.tv_sure);
        tbFrameLayout = findViewById(R.id.frame_tb_free_task);
        guideLinearLayout = findViewById(R.id.ll_tb_guide_content);
        triangleImageView = findViewById(R.id.iv_triangle);
        platformLogoImageView = findViewById(R.id.iv_platform_logo);
        goodsId = getIntent().getStringExtra(IuleConstant.GOODS_ID);
        orderId = getIntent().getStringExtra(IuleConstant.ORDER_ID);

        // Starts the request chain asynchronously, so the RecyclerView has no adapter until both
        // the detail and task requests return.
        getOrderDetail();
        initClickListener();

        // The guide bubble appears only on the first visit: the flag is stored immediately, so
        // later launches hide it even if the user never tapped it.
        if (!SPUtil.get().getShowTbGuide()) {
            guideLinearLayout.setVisibility(View.VISIBLE);
            triangleImageView.setVisibility(View.VISIBLE);
            SPUtil.get().setShowTbGuide();
        } else {
            guideLinearLayout.setVisibility(View.GONE);
            triangleImageView.setVisibility(View.GONE);
        }
    }

    /**
     * 订单详情
     */
    private void getOrderDetail() {
        // On success this stores the detail and then requests the task list, even when the body is
        // empty. On failure nothing further is requested, so no list is built.
        Api.getInstance().getApiService().orderDetailRequest(orderId)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<OrdersResponse>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<OrdersResponse> ordersResponseBaseHttpRespData) {
                        if (ordersResponseBaseHttpRespData != null && ordersResponseBaseHttpRespData.getData() != null) {
                            mData = ordersResponseBaseHttpRespData.getData();
                            // Platform "2" selects free_task_pdd_pic; any other value, including
                            // null, selects free_task_tb_pic.
                            platformLogoImageView.setImageResource("2".equals(mData.platform) ? R.mipmap.free_task_pdd_pic : R.mipmap.free_task_tb_pic);
                        }
                        // Called outside the null check, so the task request goes out whatever the
                        // detail body held; initData() later decides whether anything is shown.
                        getOrderTask();
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
    }

    /**
     * 任务列表
     */
    private void getOrderTask() {
        Api.getInstance().getApiService().orderTaskRequest(orderId)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<List<FreeTaskResponse>>>() {
                    @Override
                    public void onError(BaseHttpRespData<BaseHttpRespData<List<FreeTaskResponse>>> baseHttpRespDataBaseHttpRespData) {
                        // Code "10077" opens the blocking update popup instead of the superclass's
                        // default error handling; every other code falls through to super.onError.
                        if ("10077".equals(baseHttpRespDataBaseHttpRespData.getCode())) {
                            showUpdatePopup();
                            return;
                        }
                        super.onError(baseHttpRespDataBaseHttpRespData);
                    }

                    @Override
                    public void onSuccess(BaseHttpRespData<List<FreeTaskResponse>> listBaseHttpRespData) {
                        if (listBaseHttpRespData != null && listBaseHttpRespData.getData() != null) {
                            freeTaskResponseList = listBaseHttpRespData.getData();
                        }
                        // Runs even when no tasks came back, so the header and an empty task
                        // section still appear as long as mData was set.
                        initData();
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
    }


    private void initData() {
        // Without the order detail nothing is built, because both adapters read fields of mData.
        if (mData == null) {
            return;
        }
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(this);
        mDelegateAdapter = new DelegateAdapter(layoutManager);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mDelegateAdapter);
        loadNewCommonTask();
    }

    private void loadNewCommonTask() {
        // The header adapter is added first so it is laid out above the task section;
        // DelegateAdapter stacks sections in the order of addAdapter calls.
        NewFreeTaskTopAdapter topAdapter = new NewFreeTaskTopAdapter(new LinearLayoutHelper());
        topAdapter.setUseCoupon(mData.isUsedCoupon);
        mDelegateAdapter.addAdapter(topAdapter);

        LinearLayoutHelper linearLayoutHelper = new LinearLayoutHelper();
        // The negative top margin pulls the task section up by 190dp, so it overlaps the lower
        // part of the header.
        linearLayoutHelper.setMarginTop(-DPUtil.dip2px(this, 190));
        adapter = new NewFreeTaskCommonAdapter(linearLayoutHelper, this);

        // setData is skipped for an empty list, leaving whatever the adapter holds by default.
        if (freeTaskResponseList != null && freeTaskResponseList.size() > 0) {
            adapter.setData(freeTaskResponseList);
        }
        adapter.setOrdersResponse(mData);
        // The adapter reports true to ask for a picture; false is ignored.
        adapter.setCallback1(new Callback1<Boolean>() {
            @Override
            public void execute(Boolean data) {
                if (data) {
                    // The picker launch that follows runs whether or not the permission has
                    // already been granted.
                    if (ContextCompat.checkSelfPermission(FreeTaskActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(FreeTaskActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // The chosen image comes back in onActivityResult() under IMAGE_REQUEST_CODE.
                    startActivityForResult(intent, IMAGE_REQUEST_CODE);
                }
            }
        });
        adapter.setBooleanCallback1(new Callback1<Boolean>() {
            @Override
            public void execute(Boolean data) {
                // Stored only for the platform jump in onClick().
                toDetail = data;
            }
        });
        mDelegateAdapter.addAdapter(adapter);
    }

    private void initClickListener() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_customer_service).setOnClickListener(this);
        sureTextView.setOnClickListener(this);
        tbFrameLayout.setOnClickListener(this);
        guideLinearLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Returns early whenever ClickUtil.notFastClick() reports false, so every button in the
        // switch shares this one gate.
        if (!ClickUtil.notFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.frame_tb_free_task:
                // Passes the current mData, which stays null until the detail request succeeds,
                // along with the latest toDetail flag.
                new TbJumpUtil().showJumpPopup(this, mData, toDetail);
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_customer_service:
                // Without order detail only an empty string is sent. Otherwise each value is
                // turned into a string by concatenation, so a null field arrives as text: a null
                // picUrl gives "" + null = "null".
                if (mData == null) {
                    CustomerServiceUtil.toCustomerServiceActivity(this, "");
                    return;
                }
                CustomerServiceUtil.toCustomerServiceActivity(this, mData.goodName + "", "0", "" + mData.unitPrice, "" + mData.picUrl, "" + mData.platformLink, goodsId + "");
                break;
            case R.id.ll_tb_guide_content:
                guideLinearLayout.setVisibility(View.GONE);
                triangleImageView.setVisibility(View.GONE);
                break;
            case R.id.tv_sure:
                task();
                break;
        }
    }

    private void task() {
        // Completion is requested by goodsId, while the detail and task-list requests use orderId.
        Api.getInstance().getApiService().orderTaskFinishRequest(goodsId)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new Subscriber<BaseHttpRespData<Integer>>(true) {
                    @Override
                    public void onSuccess(BaseHttpRespData<Integer> data) {
                        // Order matters here: callback0 is copied to FreeResultActivity before
                        // finish() runs, because finish() sets the field to null.
                        OrderUpdateManage.getInstance().updateAllOrder();
                        FreeResultActivity.callback0 = callback0;
                        Intent intent = new Intent(FreeTaskActivity.this, FreeResultActivity.class);
                        intent.putExtra(IuleConstant.GOODS_ID, goodsId);
                        if (mData != null) {
                            intent.putExtra(IuleConstant.ORDER_ID, mData.orderId);
                            // The order type is "2" when a coupon was used and "0" otherwise; both
                            // ids are added only if the detail is present.
                            intent.putExtra(IuleConstant.ORDER_TYPE, mData.isUsedCoupon ? "2" : "0");
                        }
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onError(BaseHttpRespData<BaseHttpRespData<Integer>> data) {
                        // Code 10077 shows the update popup and skips the toast and the closing
                        // logic below.
                        if ("10077".equals(data.getCode())) {
                            showUpdatePopup();
                            return;
                        }
                        if (!TextUtils.isEmpty(data.getMsg())) {
                            ToastUtil.makeText(FreeTaskActivity.this, data.getMsg()).show();
                        }
                        // For codes 10076, 10023 and 10084, the toast is followed by running the
                        // callback, refreshing all orders and closing the screen. Other codes only
                        // show the message.
                        if ("10076".equals(data.getCode()) || "10023".equals(data.getCode()) || "10084".equals(data.getCode())) {
                            if (callback0 != null) {
                                callback0.execute();
                            }
                            OrderUpdateManage.getInstance().updateAllOrder();
                            finish();
                        }
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
    }

    private void showUpdatePopup() {
        // Prevents stacking a second update popup when one is already visible, for example when
        // both the task-list and finish requests return 10077.
        if (confirmPopup != null && confirmPopup.isShow()) {
            return;
        }
        confirmPopup = new ConfirmPopup(FreeTaskActivity.this);
        confirmPopup.setUpdate(true);
        confirmPopup.setConfirmListener(new OnConfirmListener() {
            @Override
            public void onConfirm() {
                finish();
            }
        });
        // Back presses and outside touches cannot dismiss it, so the only way out is the confirm
        // button, which closes the activity.
        new XPopup.Builder(this).dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asCustom(confirmPopup).show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_free_task;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick under IMAGE_REQUEST_CODE is handled; any other request code or
        // result code is ignored here.
        if (requestCode == IMAGE_REQUEST_CODE && resultCode == RESULT_OK) {
            final Uri imageData = data.getData();
            if (imageData != null) {
                if (adapter != null) {
                    // The preview is shown before the upload starts and stays regardless of how
                    // the upload ends.
                    adapter.showImage(imageData);
                }
                // ImageFileUtil.getPath turns the content Uri into the file path that
                // uploadManager.put reads.
                getUserToken(ImageFileUtil.getPath(this, imageData));
            }
        }
    }

    private void getUserToken(String imageUrl) {
        // A new loading popup is created for each pick. The field always points to the latest one,
        // and every failure branch below dismisses it.
        loadingPopupView = new LoadingPopupView(this);
        new XPopup.Builder(this).dismissOnBackPressed(true).dismissOnTouchOutside(true)
                .hasShadowBg(false)
                .asCustom(loadingPopupView)
                .show();
        Api.getInstance().getApiService().upTokenRequest()
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<String>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<String> data) {
                        if (data != null && data.getData() != null) {
                            // The upload manager is built on the first pick and reused afterwards,
                            // with a connect timeout of 10 and a response timeout of 60.
                            if (uploadManager == null) {
                                Configuration config = new Configuration.Builder()
                                        .connectTimeout(10)
                                        .responseTimeout(60)
                                        .build();
                                uploadManager = new UploadManager(config);
                            }
                            // The key is the DateUtil string followed by the epoch seconds. For
                            // example, a time of 5000123 ms gives second = 5000, so the key ends
                            // in "5000".
                            String dateFromSecondToTime = DateUtil.getDataFromSecondToTime(System.currentTimeMillis());
                            long second = System.currentTimeMillis() / 1000;
                            key = dateFromSecondToTime + second;//动态key
                            // The token from the server authorizes this put, and no extra upload
                            // options are passed.
                            uploadManager.put(imageUrl, key, data.getData(), new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject response) {
                                    if (info.isOK()) {
                                        // orderEvaluateTaskRequest() reads the field key, so it is
                                        // first set to this upload's key.
                                        FreeTaskActivity.this.key = key;
                                        orderEvaluateTaskRequest();
                                    } else {
                                        if (loadingPopupView != null) {
                                            if (loadingPopupView.isShow()) {
                                                loadingPopupView.dismiss();
                                            }
                                        }
                                        ToastUtil.makeText(FreeTaskActivity.this, "上传失败，请重新上传").show();
                                    }
                                }
                            }, null);
                        } else {
                            // A missing token body is treated like a failed upload: the loader
                            // closes and the retry toast appears.
                            if (loadingPopupView != null && loadingPopupView.isShow()) {
                                loadingPopupView.dismiss();
                            }
                            ToastUtil.makeText(FreeTaskActivity.this, "上传失败，请重新上传").show();
                        }
                    }

                    @Override
                    public void onError(BaseHttpRespData<BaseHttpRespData<String>> baseHttpRespDataBaseHttpRespData) {
                        if (loadingPopupView != null) {
                            if (loadingPopupView.isShow()) {
                                loadingPopupView.dismiss();
                            }
                        }
                        // Dismisses the loader first, then defers to the superclass's default
                        // error handling.
                        super.onError(baseHttpRespDataBaseHttpRespData);
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        if (loadingPopupView != null) {
                            if (loadingPopupView.isShow()) {
                                loadingPopupView.dismiss();
                            }
                        }
                        ToastUtil.makeText(FreeTaskActivity.this, "上传失败，请重新上传").show();
                        return false;
                    }
                });
    }

    private void orderEvaluateTaskRequest() {
        Map<String, Object> map = new HashMap<>();
        Map<String, Object> mapData = new HashMap<>();
        // The picture address is a fixed prefix plus the upload key. It is wrapped as the JSON
        // text {"pic": address} and sent in the content field.
        mapData.put("pic", "http://cdn.example/" + key);
        JSONObject jsonObject = new JSONObject(mapData);
        map.put("content", jsonObject.toString());
        // Reads mData.orderId rather than the intent's orderId. mData is always set here, because
        // the picker is reachable only through the adapter, which is created only after mData is
        // non-null.
        map.put("orderId", mData.orderId);
        Api.getInstance().getApiService().orderAskRequest(map)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<Boolean>>() {
                    @Override
                    public void onError(BaseHttpRespData<BaseHttpRespData<Boolean>> baseHttpRespDataBaseHttpRespData) {
                        if (loadingPopupView != null) {
                            if (loadingPopupView.isShow()) {
                                loadingPopupView.dismiss();
                            }
                        }
                        super.onError(baseHttpRespDataBaseHttpRespData);
                    }

                    @Override
                    public void onSuccess(BaseHttpRespData<Boolean> booleanBaseHttpRespData) {
                        if (loadingPopupView != null) {
                            if (loadingPopupView.isShow()) {
                                loadingPopupView.dismiss();
                            }
                        }
                        // A true result only closes the loader; false or missing data also shows
                        // the retry toast.
                        if (booleanBaseHttpRespData != null && booleanBaseHttpRespData.getData() != null && booleanBaseHttpRespData.getData()) {

                        } else {
                            ToastUtil.makeText(FreeTaskActivity.this, "上传失败，请重新上传!").show();
                        }
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        if (loadingPopupView != null) {
                            if (loadingPopupView.isShow()) {
                                loadingPopupView.dismiss();
                            }
                        }
                        ToastUtil.makeText(FreeTaskActivity.this, "上传失败，请重新上传!").show();
                        return false;
                    }
                });
    }

    @Override
    public void finish() {
        // Clearing the static callback drops the reference when this screen closes; anything that
        // must reach FreeResultActivity has to be copied before this runs.
        callback0 = null;
        super.finish();
    }
}
