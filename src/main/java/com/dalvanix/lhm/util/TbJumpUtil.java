/*
 * Shows a product confirmation popup and, once it closes, tries to open the product in a shopping
 * app through IntentUtil. A platform value of 2 routes to the Pdd variant, and every other value,
 * null included, routes to the Tb variant. One overload takes an OrdersResponse and may pick the
 * link from it; the other takes the fields directly. A toast is shown when IntentUtil reports that
 * the jump failed.
 */
package com.dalvanix.lhm.util;

import android.content.Context;
import android.text.TextUtils;

import com.dalvanix.common.utils.ToastUtil;
import com.dalvanix.lhm.bean.response.OrdersResponse;
import com.dalvanix.lhm.ui.popup.JumpPopup;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.XPopupCallback;

import java.util.Map;

public class TbJumpUtil {
    /**
     * Kept on the instance between calls. It is refreshed only when toTbDetail is true and is read
     * only in that case, so a value left from an earlier call is never passed on.
     */
    private String linkUrl = null;

    public void showJumpPopup(Context context, OrdersResponse ordersResponse, boolean toTbDetail) {
        if (ordersResponse == null) {
            return;
        }
        if (toTbDetail) {
            // platformLink is the default link, replaced by the value of the first task entry
            // keyed 商品链接 if that value's text is non-empty; for example, platformLink X with an
            // entry 商品链接→Y gives Y, while an empty entry keeps X.
            linkUrl = ordersResponse.platformLink;
            if (ordersResponse.taskType != null && ordersResponse.taskType.value != null) {
                for (Map.Entry<String, Object> item : ordersResponse.taskType.value.entrySet()) {
                    if ("商品链接".equals(item.getKey())) {
                        String toGoLink = item.getValue().toString();
                        if (!TextUtils.isEmpty(toGoLink)) {
                            linkUrl = toGoLink;
                        }
                        // The loop stops at the first matching key even when that key's value was
                        // empty.
                        break;
                    }
                }
            }
        }

        // The constant comes first in equals, so a null platform falls through to the Tb popup.
        if ("2".equals(ordersResponse.platform)) {
            showPddPopup(context,ordersResponse.unitPrice,
                    ordersResponse.goodName,
                    ordersResponse.picUrl,
                    ordersResponse.goodId,
                    ordersResponse.fuzzyStoreName,linkUrl, toTbDetail);
            return;
        }
        showTbPopup(context,ordersResponse.unitPrice,
                ordersResponse.goodName,
                ordersResponse.picUrl,
                ordersResponse.goodId,
                ordersResponse.fuzzyStoreName,linkUrl, toTbDetail);
    }

    public void showJumpPopup(Context context,
                              String platform,
                              String unitPrice,
                              String goodName,
                              String picUrl,
                              String goodId,
                              String fuzzyStoreName,
                              String toTbUrl,
                              boolean toTbDetail) {
        if ("2".equals(platform)) {
            showPddPopup(context,unitPrice,goodName,picUrl,goodId,fuzzyStoreName,toTbUrl, toTbDetail);
            return;
        }
        showTbPopup(context,unitPrice,goodName,picUrl,goodId,fuzzyStoreName,toTbUrl, toTbDetail);
    }


    private void showTbPopup(Context context,
                             String unitPrice,
                             String goodName,
                             String picUrl,
                             String goodId,
                             String fuzzyStoreName,
                             String toTbUrl,
                             boolean toTbDetail) {
        // The last setMessage argument marks the variant: 1 here and 2 in showPddPopup.
        JumpPopup jumpPopup = new JumpPopup(context,"");
        jumpPopup.setMessage(unitPrice,
                goodName,
                picUrl,
                goodId,
                fuzzyStoreName, "1");

        // Back press and outside taps do not close the popup, so dismissal, and with it the jump,
        // cannot come from a stray tap or back press.
        new XPopup.Builder(context)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .setPopupCallback(new XPopupCallback() {
                    @Override
                    public void onCreated() {
                    }

                    @Override
                    public void beforeShow() {
                    }

                    @Override
                    public void onShow() {
                    }

                    @Override
                    public void onDismiss() {
                        // The jump runs on dismiss, after the popup closes. With toTbDetail false,
                        // null is passed instead of the url.
                        boolean canJump = new IntentUtil().jumpTaoBaoGoods(context, toTbDetail ? toTbUrl : null);
                        if (!canJump) {
                            ToastUtil.makeText(context,"未安装淘宝").show();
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



    private void showPddPopup(Context context,
                             String unitPrice,
                             String goodName,
                             String picUrl,
                             String goodId,
                             String fuzzyStoreName,
                              String toTbUrl,
                              boolean toTbDetail) {

        JumpPopup jumpPopup = new JumpPopup(context,"");
        jumpPopup.setMessage(unitPrice,goodName,picUrl,goodId,fuzzyStoreName,"2");
        new XPopup.Builder(context)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .setPopupCallback(new XPopupCallback() {
                    @Override
                    public void onCreated() {
                    }

                    @Override
                    public void beforeShow() {
                    }

                    @Override
                    public void onShow() {
                    }

                    @Override
                    public void onDismiss() {
                        // Mirrors the Tb path but calls jumpPddGoods and shows its own message
                        // when that call returns false.
                        boolean canJump = new IntentUtil().jumpPddGoods(context, toTbDetail ? toTbUrl : null);
                        if (!canJump) {
                            ToastUtil.makeText(context,"未安装拼多多").show();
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
