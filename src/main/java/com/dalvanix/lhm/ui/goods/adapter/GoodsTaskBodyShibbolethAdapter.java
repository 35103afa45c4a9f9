/*
 * Binds the token-based task body, where the user copies a value taken from taskType.value and
 * then opens the shopping app. convert fills the account id and step wording by data.type, shows
 * the first value of taskType.value, and wires the open-link button to that value. showJumpPopup
 * either copies the value and jumps straight away when data is null, or shows a JumpPopup titled
 * with the text from setTitle and does the copy and jump when that popup is dismissed. In both
 * paths a non-null mConfirmListener is notified afterwards.
 */
package com.dalvanix.lhm.ui.goods.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.UserInfoBean;
import com.dalvanix.lhm.bean.response.GoodsDetailsResponse;
import com.dalvanix.lhm.ui.popup.JumpPopup;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.IntentUtil;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.XPopupCallback;

import java.util.Iterator;
import java.util.Map;

public class GoodsTaskBodyShibbolethAdapter extends BaseDelegateAdapter<GoodsDetailsResponse> {
    private static final String TAG = "GoodsTaskBodyShibboleth";
    /**
     * Passed to JumpPopup. It stays null, and null is what the popup receives, unless setTitle is
     * called before the tap.
     */
    private String title;

    public void setConfirmListener(OnConfirmListener confirmListener) {
        mConfirmListener = confirmListener;
    }

    public OnConfirmListener mConfirmListener;
    public GoodsTaskBodyShibbolethAdapter(LayoutHelper helper) {
        super(helper);
    }

    @Override
    public int inflaterLayout() {
        return R.layout.goods_task_body_shibboleth_item;
    }

    public void setTitle(String title){
        this.title = title;
    }
    @Override
    public void convert(ViewHolder holder, GoodsDetailsResponse data, int position) {
        //淘宝id
        UserInfoBean userInfoBean = ApiRequestUtil.getInstance().getUserInfoBean();
        if (userInfoBean != null) {
            holder.setText(R.id.tv_taobao_name, userInfoBean.getTaobaoId() + "");
        }
        //任务标题
        holder.setText(R.id.tv_task, "1".equals(data.type) ? "申请流程" : "试用流程");
        holder.setText(R.id.tv_content2_title, "1".equals(data.type) ? "复制淘口令并打开淘宝" : "复制淘口令并打开淘宝，然后下单购买");
        holder.setText(R.id.tv_content3_title, "1".equals(data.type) ? "将商品添加至购物车" : "下单购买后，回到本页面并点击下方按钮");
        // A missing taskType ends binding here, so tv_taobao_link and the button listener keep
        // whatever an earlier bind of the recycled view left.
        GoodsDetailsResponse.TaskType taskType =data.taskType;
        if (taskType==null){
            return ;
        }
        if (taskType.value != null)  {
            Iterator<Map.Entry<String, Object>> entryIterator = taskType.value.entrySet().iterator();
            // The loop body ends with break, so only the first entry in iteration order is used.
            // An empty map leaves the link text and the click listener untouched.
            while (entryIterator.hasNext()){
                // Declared final so the click listener can read this same entry's value when
                // tapped later.
                final Map.Entry<String, Object> value1 = entryIterator.next();
                holder.setText(R.id.tv_taobao_link,value1.getValue().toString());
                holder.getView(R.id.tv_open_link).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showJumpPopup(v.getContext(),value1.getValue().toString(),data);
                    }
                });
                break;
            }
        }
    }

    private void showJumpPopup(Context mContext, final String pwd, GoodsDetailsResponse data) {
        if (data == null) {
            // Null data skips the popup. The value goes straight to the clipboard, where pwd + ""
            // turns a null into the text "null"; the app jump then starts, and the listener fires
            // after a 1000 ms delay on a Handler tied to the current thread's looper.
            ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(pwd + "");
            new IntentUtil().jumpTaoBaoGoods(mContext, null);
            if(mConfirmListener!=null) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mConfirmListener.onConfirm();
                    }
                },1000);

            }
            return;
        }
        JumpPopup jumpPopup = new JumpPopup(mContext,title);
        jumpPopup.setMessage(data.unitPrice,data.name,data.picUrl,data.id,data.fuzzyStoreName,data.platform);
        // Back presses and outside touches cannot close the popup. Whenever it is dismissed,
        // onDismiss copies the value, starts the jump and notifies the listener, with no delay.
        new XPopup.Builder(mContext)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .setPopupCallback(new XPopupCallback() {
                    @Override
                    public void beforeShow() {

                    }

                    @Override
                    public void onCreated() {

                    }

                    @Override
                    public void onShow() {

                    }

                    @Override
                    public void onDismiss() {
                        ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(pwd + "");
                        IntentUtil intentUtil = new IntentUtil();
                        intentUtil.jumpTaoBaoGoods(mContext, null);
                        if (mConfirmListener!=null){
                            mConfirmListener.onConfirm();
                        }

                    }

                    @Override
                    public boolean onBackPressed() {
                        return false;
                    }
                })
                .asCustom(jumpPopup)
                .show();
    }
}
