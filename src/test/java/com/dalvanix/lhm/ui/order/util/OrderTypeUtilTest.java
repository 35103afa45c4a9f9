/*
 * Checks that the mapping from raw order states to display types gives each band its type, testing
 * the values at both edges of each band.
 */
package com.dalvanix.lhm.ui.order.util;

import org.junit.Test;

import static com.dalvanix.lhm.config.IuleConstant.*;
import static org.junit.Assert.assertEquals;

public class OrderTypeUtilTest {

    @Test
    public void eachStateBandMapsToItsDisplayType() {
        // Pairs of raw state and expected type; -1 and 70, both outside every band, are expected
        // to fall back to the same type as 0 to 9.
        int[][] cases = {
                {-1, AUDIT_ORDER_TYPE}, {9, AUDIT_ORDER_TYPE}, {10, OPERATE_TASK_ORDER_TYPE}, {19, OPERATE_TASK_ORDER_TYPE},
                {20, OPERATE_WRITE_ORDER_TYPE}, {31, REBATE_SEND_GOODS_ORDER_TYPE}, {32, REBATE_SHIPPED_ORDER_TYPE},
                {33, REBATE_HAVE_GOODS_ORDER_TYPE}, {34, EVALUA_ORDER_TYPE}, {35, HAVE_EVALUA_ORDER_TYPE},
                {36, HAVE_REBATE_ORDER_TYPE}, {49, HAVE_REBATE_ORDER_TYPE}, {50, HAVE_FAIL_ORDER_TYPE},
                {53, HAVE_REFUSE_ORDER_TYPE}, {69, HAVE_FAIL_ORDER_TYPE}, {70, AUDIT_ORDER_TYPE}};
        for (int[] c : cases) {
            assertEquals("state " + c[0], c[1], OrderTypeUtil.getOrderType(c[0]));
        }
    }
}
