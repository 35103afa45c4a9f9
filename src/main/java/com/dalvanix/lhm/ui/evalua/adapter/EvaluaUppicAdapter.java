/*
 * Binds the screenshot-upload row: its titles, and a sample image picked by simpleType together
 * with whether the order's platform is "2". Tapping the sample opens an EvaluaSimplePopup. Tapping
 * the add area calls the callback with true so the host can pick an image, and the host then
 * passes the chosen Uri to showImage. showImage swaps in the picture, disables the add area and
 * reveals the delete button. Delete calls the callback with false and restores the empty state.
 * The add and delete views of the row bound most recently are kept in fields, and that is the row
 * showImage changes.
 */
package com.dalvanix.lhm.ui.evalua.adapter;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.base.Callback1;
import com.dalvanix.lhm.bean.response.OrdersResponse;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.ui.popup.EvaluaSimplePopup;
import com.lxj.xpopup.XPopup;

public class EvaluaUppicAdapter extends BaseDelegateAdapter<String> {

    /**
     * Reassigned on every convert call, so they always point at the views of the row bound last.
     * Before any bind they are null, and showImage then does nothing.
     */
    private ImageView iv_add_image, deleteImageView;
    /**
     * Receives true for an add tap and false for a delete tap. If it is unset, taps change only
     * the local views.
     */
    private Callback1<Boolean> callback;

    public void setCallback0(Callback1<Boolean> callback) {
        this.callback = callback;
    }

    /**
     * Defaults to the content type, which falls to the final else branch below and shows the
     * content sample image.
     */
    private int simpleType = IuleConstant.CONTENT_SIMPLE;

    public void setSimpleType(int simpleType) {
        this.simpleType = simpleType;
    }

    private OrdersResponse ordersResponse;

    public void setOrdersResponse(OrdersResponse ordersResponse) {
        this.ordersResponse = ordersResponse;
    }

    public EvaluaUppicAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    @Override
    public void convert(ViewHolder holder, String evaluaUppic, int position) {
        // The order type has a fixed subtitle. Other types need the order to choose the platform
        // wording, and with no order the subtitle keeps its previous text.
        if (simpleType == IuleConstant.ORDER_SIMPLE) {
            holder.setText(R.id.tv_subtitle, "请确保商品已收货，交易已完成，再上传订单截图");
        } else {
            if (ordersResponse != null) {
                holder.setText(R.id.tv_subtitle, "2".equals(ordersResponse.platform) ? "请确保已在拼多多按要求完成评价，再上传评价截图" : "请确保已在淘宝按要求完成评价，再上传评价截图");
            }
        }
        holder.setText(R.id.tv_title, simpleType == IuleConstant.ORDER_SIMPLE ? "收货后请根据示例上传订单截图" : "上传评价截图");
        // Each type has a variant for platform "2" and a default one. A missing order selects the
        // default image.
        if (simpleType == IuleConstant.IMAGE_SIMPLE) {
            holder.setImageResource(R.id.iv_simple, ordersResponse != null && "2".equals(ordersResponse.platform) ? R.mipmap.evalua_image_simple_pdd : R.mipmap.evalua_image_simple);
        } else if (simpleType == IuleConstant.VIDEO_SIMPLE) {
            holder.setImageResource(R.id.iv_simple, ordersResponse != null && "2".equals(ordersResponse.platform) ? R.mipmap.evalua_video_simple_pdd : R.mipmap.evalua_video_simple);
        } else if (simpleType == IuleConstant.ORDER_SIMPLE) {
            holder.setImageResource(R.id.iv_simple, ordersResponse != null && "2".equals(ordersResponse.platform) ? R.mipmap.evalua_order_simple_pdd : R.mipmap.evalua_order_simple_tb);
        } else {
            holder.setImageResource(R.id.iv_simple, ordersResponse != null && "2".equals(ordersResponse.platform) ? R.mipmap.evalua_content_simple_pdd : R.mipmap.evalua_content_simple);
        }
        iv_add_image = holder.getView(R.id.iv_add_image);
        deleteImageView = holder.getView(R.id.iv_delete_image);
        holder.getView(R.id.iv_add_image).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (callback != null) {
                    callback.execute(true);
                }
            }
        });
        // The field keeps the last popup so that a second tap while it is showing does not stack
        // another one. Outside touches and the back key are turned off, so the popup has to be
        // closed from its own content.
        holder.getView(R.id.cv_simple).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (evaluaSimplePopup != null && evaluaSimplePopup.isShow()) {
                    return;
                }
                // When no order is set, "0" is passed as the platform.
                evaluaSimplePopup = new EvaluaSimplePopup(v.getContext(), simpleType, ordersResponse != null ? ordersResponse.platform : "0");
                new XPopup.Builder(v.getContext()).dismissOnTouchOutside(false).dismissOnBackPressed(false).asCustom(evaluaSimplePopup).show();
            }
        });
        // The callback runs before the views are reset, so the host learns of the removal first.
        // Re-enabling the add area lets it receive taps again after showImage disabled it.
        deleteImageView.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (callback != null) {
                    callback.execute(false);
                }
                deleteImageView.setVisibility(View.GONE);
                iv_add_image.setImageResource(R.mipmap.upload_image_add_pic);
                iv_add_image.setEnabled(true);
            }
        });
    }

    private EvaluaSimplePopup evaluaSimplePopup;

    /**
     * Disabling the add area stops further add taps until delete re-enables it. The delete button
     * is shown only when it has already been bound.
     */
    public void showImage(Uri uri) {
        if (iv_add_image != null) {
            iv_add_image.setImageURI(uri);
            iv_add_image.setEnabled(false);
            if (deleteImageView != null) {
                deleteImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int inflaterLayout() {
        return R.layout.item_evalua_up_pic;
    }


}
