/*
 * Maps integer status codes from the server to IuleConstant values, one for how an order is shown
 * and one for whether goods can be applied for. Both methods use ordered range and equality checks
 * in which the first matching branch wins.
 */
package com.dalvanix.lhm.ui.order.util;

import com.dalvanix.lhm.config.IuleConstant;

public class OrderTypeUtil {

    /**
     * 根据订单状态码返回订单展示类型
     */
    public static int getOrderType(int orderStatus){
        // Ranges: below 10 gives audit; 10–19 gives operate-task; 20–29 gives write; 30–31 gives
        // send-goods; 32, 33, 34 and 35 each have their own type. Codes 36–49 give rebated, 53
        // gives refused, 50–52 and 54–69 give failed, and 70 or above falls back to audit.
        // Negative codes also give audit. For example, 45 maps to HAVE_REBATE_ORDER_TYPE.
        if (orderStatus < 10 ) {
            return IuleConstant.AUDIT_ORDER_TYPE;
        }else if (orderStatus < 20){
            return IuleConstant.OPERATE_TASK_ORDER_TYPE;
        }else if (orderStatus < 30){
            return IuleConstant.OPERATE_WRITE_ORDER_TYPE;
        }else if (orderStatus < 32){
            return IuleConstant.REBATE_SEND_GOODS_ORDER_TYPE;
        }else if(orderStatus==32){
            return IuleConstant.REBATE_SHIPPED_ORDER_TYPE;
        }else if(orderStatus==33){
            return IuleConstant.REBATE_HAVE_GOODS_ORDER_TYPE;
        }else if(orderStatus==34){
            return IuleConstant.EVALUA_ORDER_TYPE;
        }else if(orderStatus==35){
            return IuleConstant.HAVE_EVALUA_ORDER_TYPE;
        }else if (orderStatus < 50){
            return IuleConstant.HAVE_REBATE_ORDER_TYPE;
        }else if(orderStatus==53){
            return IuleConstant.HAVE_REFUSE_ORDER_TYPE;
        }else if (orderStatus < 70){
            return IuleConstant.HAVE_FAIL_ORDER_TYPE;
        }else {
            return IuleConstant.AUDIT_ORDER_TYPE;
        }

    }

    /**
     * 根据状态码返回商品是否可申请
     */
    public static int getGoodType(int sourceStatus){
        // Only codes 30–49 return ALREADY_APPLY, because 34 and 35 fall into the below-50 branch.
        // Every other code, including zero, negatives, 50–69 and 70 or above, returns CAN_APPLY.
        if (sourceStatus > 0){
            if (sourceStatus < 10 ) {
                return IuleConstant.CAN_APPLY;
            }else if (sourceStatus < 20){
                return IuleConstant.CAN_APPLY;
            }else if (sourceStatus < 30){
                return IuleConstant.CAN_APPLY;
            }else if (sourceStatus < 32){
                return IuleConstant.ALREADY_APPLY;
            }else if(sourceStatus==32){
                return IuleConstant.ALREADY_APPLY;
            }else if(sourceStatus==33){
                return IuleConstant.ALREADY_APPLY;
            }else if (sourceStatus < 50){
                return IuleConstant.ALREADY_APPLY;
            }else if(sourceStatus==53){
                return IuleConstant.CAN_APPLY;
            }else if (sourceStatus < 70){
                return IuleConstant.CAN_APPLY;
            }
        }
        return IuleConstant.CAN_APPLY;
    }
}
