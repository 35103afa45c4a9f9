/*
 * One cash balance entry, with an exact BigDecimal amount and a createTime stored as a long.
 */
package com.dalvanix.lhm.bean.response;

import com.dalvanix.common.net.bean.BaseHttpRespData;

import java.math.BigDecimal;

public class CashBalanceResponse extends BaseHttpRespData {
    /**
     * 明细id
     */
    public String orderId;
    public long createTime;
    public String title;
    public String detail;
    public BigDecimal amount;
    /**
     * 类型： 0 收入， 1 支出
     */
    public int type;
}
