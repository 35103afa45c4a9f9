/*
 * Lets the user complete an evaluation task for one order: pick a screenshot from the gallery,
 * upload it to cloud storage and submit its key to the server. initView stacks four vlayout
 * sections (goods, requirements, picture upload, rules) in one RecyclerView and requests the order
 * detail, which fills them and the toolbar. Requirements are fetched separately, and only for the
 * non-screenshot type. Submitting runs getUserToken, the upload, then orderEvaluateTaskRequest,
 * which share imagePath, key and updataQiniuyun; on success it opens EvaluaSubmitActivity and
 * closes this screen.
 */
package com.dalvanix.lhm.ui.evalua;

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

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.dalvanix.common.base.adapter.ParentDelegateAdapter;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.net.rxjava.Subscriber;
import com.dalvanix.common.utils.DateUtil;
import com.dalvanix.common.utils.ToastUtil;
import com.dalvanix.common.view.LoadingPopupView;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.base.BaseBackActivity;
import com.dalvanix.lhm.base.Callback0;
import com.dalvanix.lhm.base.Callback1;
import com.dalvanix.lhm.bean.response.EvaluaRequireResponse;
import com.dalvanix.lhm.bean.response.OrdersResponse;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.ui.evalua.adapter.EvaluaGoodsAdapter;
import com.dalvanix.lhm.ui.evalua.adapter.EvaluaRequirementAdapter;
import com.dalvanix.lhm.ui.evalua.adapter.EvaluaRulesAdapter;
import com.dalvanix.lhm.ui.evalua.adapter.EvaluaUppicAdapter;
import com.dalvanix.lhm.ui.order.OrderUpdateManage;
import com.dalvanix.lhm.util.CustomerServiceUtil;
import com.dalvanix.lhm.util.ImageFileUtil;
import com.dalvanix.lhm.util.TbJumpUtil;
import com.lxj.xpopup.XPopup;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EvaluaTaskActivity extends BaseBackActivity {

    /**
     * Null until getOrderDetail succeeds; orderEvaluateTaskRequest reads orderId from it, and the
     * customer-service and platform buttons pass it on as it stands.
     */
    private OrdersResponse ordersResponse;
    private FrameLayout platformFrameLayout;
    private ImageView platformImageView;
    /**
     * Local file path of the picked image. Empty blocks submitting, and it is cleared again when
     * the upload adapter's callback passes false.
     */
    private String imagePath = "";
    /**
     * Ties onActivityResult back to the gallery picker started from the upload adapter's callback.
     */
    private int IMAGE_REQUEST_CODE = 100;
    private EvaluaUppicAdapter evaluaUppicAdapter;
    private LoadingPopupView loadingPopupView;
    /**
     * Set only after a successful upload and reset whenever a new image is picked, so a resubmit
     * after a failed server call reuses the uploaded key without uploading again.
     */
    private boolean updataQiniuyun = false; //是否上传七牛云成功

    /**
     * Public and static, so it is set from outside this class. It runs after a successful
     * submission and is cleared in finish, so one visit's callback is not kept for the next.
     */
    public static Callback0 callback0;

    /**
     * Created on the first successful token response and reused for later uploads from this
     * screen.
     */
    private UploadManager uploadManager;
    /**
     * Key of the latest upload; orderEvaluateTaskRequest builds the picture entry from it, so it
     * must hold the uploaded key before that call.
     */
    private String key = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        RecyclerView recyclerView = findViewById(R.id.rv_evalua_task);
        platformImageView = findViewById(R.id.iv_platform_logo);
        platformFrameLayout = findViewById(R.id.frame_tb_free_task);
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(this);
        layoutManager.setOrientation(VirtualLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Each addAdapter call appends a section, so goods, requirements, upload and rules appear
        // top to bottom in this order.
        DelegateAdapter adapter = new ParentDelegateAdapter(layoutManager);
        recyclerView.setAdapter(adapter);

        EvaluaGoodsAdapter evaluaGoodsAdapter = new EvaluaGoodsAdapter(new LinearLayoutHelper());
        adapter.addAdapter(evaluaGoodsAdapter);

        EvaluaRequirementAdapter evaluaRequirementAdapter = new EvaluaRequirementAdapter(new LinearLayoutHelper());
        adapter.addAdapter(evaluaRequirementAdapter);

        evaluaUppicAdapter = new EvaluaUppicAdapter(new LinearLayoutHelper());
        evaluaUppicAdapter.setCallback0(new Callback1<Boolean>() {
            @Override
            public void execute(Boolean aBoolean) {
                // true means pick an image: storage permission is requested if missing, then the
                // gallery picker is started with IMAGE_REQUEST_CODE. false clears the chosen path,
                // so submitting is blocked until a new pick.
                if(aBoolean){
                    if (ContextCompat.checkSelfPermission(EvaluaTaskActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(EvaluaTaskActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                1);
                    }
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, IMAGE_REQUEST_CODE);
                }else{
                    imagePath = "";
                }
            }
        });
        adapter.addAdapter(evaluaUppicAdapter);

        EvaluaRulesAdapter evaluaRulesAdapter = new EvaluaRulesAdapter(new LinearLayoutHelper());
        adapter.addAdapter(evaluaRulesAdapter);

        // The order id comes from the starting intent; the same extra is read again for the
        // requirement request and for the result screen.
        getOrderDetail(getIntent().getStringExtra(IuleConstant.ORDER_ID), evaluaGoodsAdapter, evaluaRequirementAdapter, evaluaRulesAdapter);
        initClickListener();
    }

    private void getOrderDetail(String orderId,
                                EvaluaGoodsAdapter evaluaGoodsAdapter,
                                EvaluaRequirementAdapter evaluaRequirementAdapter,
                                EvaluaRulesAdapter evaluaRulesAdapter) {
        Api.getInstance()
                .getApiService()
                .orderDetailRequest(orderId)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<OrdersResponse>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<OrdersResponse> data) {
                        if (data != null && data.getData() != null) {

                            //设置当前订单信息
                            ordersResponse = data.getData();
                            // The toolbar title is set only here, once the order type is known:
                            // EVALUA_TYPE gets the upload-screenshot title, any other type the
                            // evaluation-task title.
                            initToolBar(ordersResponse.evaluationType == IuleConstant.EVALUA_TYPE ? "上传订单截图" : "评价任务", true);
                            if (evaluaGoodsAdapter != null) {
                                evaluaGoodsAdapter.setData(ordersResponse);
                                evaluaGoodsAdapter.notifyDataSetChanged();
                            }
                            if (evaluaRulesAdapter != null) {
                                evaluaRulesAdapter.setData("");
                                evaluaRulesAdapter.setType(ordersResponse.evaluationType);
                                evaluaRulesAdapter.notifyDataSetChanged();
                            }
                            // Requirements are requested only for non-screenshot orders, and that
                            // response sets the upload section's picture type; for EVALUA_TYPE the
                            // type is set to ORDER_SIMPLE just below, so the two paths never both
                            // set it.
                            if (ordersResponse.evaluationType != IuleConstant.EVALUA_TYPE)
                                //获取任务要求
                                getEvaluaTask(getIntent().getStringExtra(IuleConstant.ORDER_ID), evaluaRequirementAdapter);
                            if (evaluaUppicAdapter != null) {
                                evaluaUppicAdapter.setData("");
                                evaluaUppicAdapter.setOrdersResponse(ordersResponse);
                                if (ordersResponse.evaluationType == IuleConstant.EVALUA_TYPE) {
                                    evaluaUppicAdapter.setSimpleType(IuleConstant.ORDER_SIMPLE);
                                }
                                evaluaUppicAdapter.notifyDataSetChanged();
                            }

                            // A platform of "2" shows the free_task_pdd_pic logo; any other value,
                            // null included, shows free_task_tb_pic. The frame is made visible
                            // only here, after an order has loaded.
                            platformImageView.setImageResource("2".equals(ordersResponse.platform) ? R.mipmap.free_task_pdd_pic : R.mipmap.free_task_tb_pic);
                            platformFrameLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
    }

    private void getEvaluaTask(String orderId, EvaluaRequirementAdapter evaluaRequirementAdapter) {
        Api.getInstance()
                .getApiService()
                .evaluaTaskRequest(orderId)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new Subscriber<BaseHttpRespData<EvaluaRequireResponse>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<EvaluaRequireResponse> data) {
                        if (data != null && data.getData() != null) {
                            //设置提交截图类型
                            if (evaluaUppicAdapter != null) {
                                evaluaUppicAdapter.setSimpleType(data.getData().getType());
                            }

                            if (evaluaRequirementAdapter != null) {
                                // The order is passed in before setData, so the section has both
                                // when notifyDataSetChanged rebinds it.
                                evaluaRequirementAdapter.setOrdersResponse(ordersResponse);
                                evaluaRequirementAdapter.setData(data.getData());
                                evaluaRequirementAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
    }

    private void initClickListener() {

        platformFrameLayout.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                TbJumpUtil tbJumpUtil = new TbJumpUtil();
                tbJumpUtil.showJumpPopup(EvaluaTaskActivity.this, ordersResponse, false);
            }
        });

        findViewById(R.id.tv_submit).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Submitting needs a picked image. The loading popup shown next is dismissed by
                // whichever later step ends the flow, on success or failure.
                if (TextUtils.isEmpty(imagePath)) {
                    ToastUtil.makeText(EvaluaTaskActivity.this, "请先上传评价截图").show();
                    return;
                }

                // Each tap creates a new popup and replaces the reference that the later dismiss
                // calls check.
                loadingPopupView = new LoadingPopupView(EvaluaTaskActivity.this);
                new XPopup.Builder(EvaluaTaskActivity.this)
                        .dismissOnBackPressed(true)
                        .dismissOnTouchOutside(true)
                        .hasShadowBg(false)
                        .asCustom(loadingPopupView).show();

                // If an upload succeeded but its submission failed, the flag is still set, so the
                // same key is submitted again without a new token or upload.
                if(updataQiniuyun){
                    orderEvaluateTaskRequest();
                }else{
                    getUserToken();
                }
            }
        });
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ordersResponse == null) {
                    CustomerServiceUtil.toCustomerServiceActivity(EvaluaTaskActivity.this, "");
                } else {
                    CustomerServiceUtil.toCustomerServiceActivity(
                            EvaluaTaskActivity.this,
                            ordersResponse.goodName,
                            ordersResponse.floatPrice,
                            ordersResponse.unitPrice+"",
                            ordersResponse.picUrl,
                            ordersResponse.platformLink,
                            ordersResponse.goodId
                    );
                }
            }
        });
    }



    /*
     *上传七牛云
     */

    private void getUserToken() {
        // Fetches an upload token, then uploads imagePath under a new key. Each failure point
        // closes the loading popup, and a successful upload hands over to
        // orderEvaluateTaskRequest.
        Api.getInstance().getApiService()
                .upTokenRequest()
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<String>>() {
                    @Override
                    public boolean onFailed(Throwable e) {
                        if (loadingPopupView != null && loadingPopupView.isShow()) {
                            loadingPopupView.dismiss();
                        }
                        return false;
                    }

                    @Override
                    public void onError(BaseHttpRespData<BaseHttpRespData<String>> data) {
                        if (loadingPopupView != null && loadingPopupView.isShow()) {
                            loadingPopupView.dismiss();
                        }
                        super.onError(data);
                    }

                    @Override
                    public void onSuccess(BaseHttpRespData<String> data) {
                        if (data != null && data.getData() != null) {
                            if (uploadManager == null) {
                                // Built only once, with the connect and response timeouts below,
                                // and reused for later uploads.
                                Configuration config = new Configuration.Builder().
                                        connectTimeout(10).           // 链接超时
                                        responseTimeout(60).          // 服务器响应超时
                                        build();
                                uploadManager = new UploadManager(config);
                            }

                            // The key joins the DateUtil text for the current time with the
                            // current epoch seconds; e.g. at 1,234,567 ms the seconds part is
                            // 1234, since integer division drops the remainder.
                            String keyData = DateUtil.getDataFromSecondToTime(System.currentTimeMillis());
                            long seconds = System.currentTimeMillis() / 1000;
                            key = keyData + seconds;

                            uploadManager.put(imagePath, key, data.getData(), new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject response) {
                                    // Only info.isOK() counts as success; otherwise the popup is
                                    // closed, a retry toast is shown and updataQiniuyun stays
                                    // false.
                                    if (info.isOK()) {
                                        // orderEvaluateTaskRequest() reads the field key, so it is
                                        // first set to this upload's key.
                                        EvaluaTaskActivity.this.key = key;
                                        updataQiniuyun = true;
                                        orderEvaluateTaskRequest();
                                    } else {
                                        if (loadingPopupView != null && loadingPopupView.isShow()) {
                                            loadingPopupView.dismiss();
                                        }
                                        ToastUtil.makeText(EvaluaTaskActivity.this, "上传失败，请重新上传").show();
                                    }
                                }
                            }, null);
                        } else {
                            // A token response without data ends the flow the same way as a failed
                            // upload.
                            if (loadingPopupView != null && loadingPopupView.isShow()) {
                                loadingPopupView.dismiss();
                            }
                            ToastUtil.makeText(EvaluaTaskActivity.this, "上传失败，请重新上传").show();
                        }
                    }
                });
    }

    private void orderEvaluateTaskRequest() {
        // content is sent as a JSON string with a single pic entry, the fixed prefix followed by
        // key; e.g. a key of ab1234 yields a pic value ending in ab1234.
        Map<String, Object> map = new HashMap<>();
        Map<String, String> imgMap = new HashMap<>();
        imgMap.put("pic", "images.example/" + key);
        map.put("content", new JSONObject(imgMap).toString());
        // Reads ordersResponse.orderId, so this relies on the order detail having loaded before
        // submit.
        map.put("orderId", ordersResponse.orderId);
        Api.getInstance().getApiService().orderEvaluateTaskRequest(map).compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<Boolean>>() {
                    @Override
                    public boolean onFailed(Throwable e) {
                        if (loadingPopupView != null && loadingPopupView.isShow()) {
                            loadingPopupView.dismiss();
                        }
                        return false;
                    }

                    @Override
                    public void onError(BaseHttpRespData<BaseHttpRespData<Boolean>> data) {
                        if (loadingPopupView != null && loadingPopupView.isShow()) {
                            loadingPopupView.dismiss();
                        }
                        super.onError(data);
                    }

                    @Override
                    public void onSuccess(BaseHttpRespData<Boolean> data) {
                        // Refreshes all orders on any successful response, including one whose
                        // data is false or missing.
                        OrderUpdateManage.getInstance().updateAllOrder();
                        if (loadingPopupView != null && loadingPopupView.isShow()) {
                            loadingPopupView.dismiss();
                        }
                        if (data != null && data.getData() != null) {
                            // Only a true result runs the static callback, opens
                            // EvaluaSubmitActivity with the same ORDER_ID extra and finishes this
                            // screen; false or missing data keeps the user here with a retry
                            // toast.
                            if (data.getData()) {
                                if(callback0!=null){
                                    callback0.execute();
                                }
                                Intent intent = new Intent(EvaluaTaskActivity.this, EvaluaSubmitActivity.class);
                                intent.putExtra(IuleConstant.ORDER_ID, getIntent().getStringExtra(IuleConstant.ORDER_ID));
                                startActivity(intent);
                                finish();
                            } else {
                                ToastUtil.makeText(EvaluaTaskActivity.this, "上传失败，请重新上传!").show();
                            }
                        } else {
                            ToastUtil.makeText(EvaluaTaskActivity.this, "上传失败，请重新上传!").show();
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new image clears updataQiniuyun, so the next submit fetches a token and uploads again
        // instead of resubmitting the old key; ImageFileUtil turns the returned content URI into
        // the file path.
        if (requestCode == IMAGE_REQUEST_CODE && resultCode == RESULT_OK) {
            Uri selectedImageUri = data.getData();
            // 处理选中的照片
            if (selectedImageUri != null) {
                imagePath = ImageFileUtil.getPath(this, selectedImageUri);
                updataQiniuyun = false;
                if (evaluaUppicAdapter != null) {
                    evaluaUppicAdapter.showImage(selectedImageUri);
                }
            }


        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_evalua_task;
    }

    @Override
    public void finish() {
        // Clears the static callback on every finish, including the one after a successful
        // submission, which has already run it.
        callback0 = null;
        super.finish();
    }
}
