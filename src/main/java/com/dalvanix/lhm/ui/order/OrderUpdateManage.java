/*
 * Keeps one lazily created shared instance that triggers order-list refreshes by invoking the
 * FunctionManager functions keyed by the OrderFragment class name plus each entry of mType.
 */
package com.dalvanix.lhm.ui.order;

import com.dalvanix.common.function.FunctionManager;
import com.dalvanix.lhm.ui.order.fragment.OrderFragment;

public class OrderUpdateManage {

    /**
     * The null entry is concatenated as the text "null", giving its own key.
     */
    private String[] mType = new String[]{"1", "2", "3", null};
    public static OrderUpdateManage orderUpdateManage;

    public static OrderUpdateManage getInstance() {
        if (orderUpdateManage == null) {
            orderUpdateManage = new OrderUpdateManage();
        }
        return orderUpdateManage;
    }

    public void updateAllOrder(){
        for(String type : mType){
            FunctionManager.getInstance().invokeFunction(OrderFragment.class.getName() + type);
        }
    }
}
