/*
 * Goods list item with public fields; prices are kept as text except discount, which is a
 * BigDecimal.
 */
package com.dalvanix.lhm.bean.response;

import java.math.BigDecimal;

public class GoodsResponse {
    /**
     * id : 72
     * name : 商品名称
     * picUrl : xxxx
     * type : 5
     * platform : 2
     * unitPrice : 555.00
     */
    public String floatPrice;
    public long endTime;
    public String id;
    public String name;
    public String picUrl;
    public String unitPrice;
    public int type;
    public String platform;
    public String returnPrice;
    public int orderStatus;
    public int userAmount;
    public int virtualAmount;//虚拟数量
    public int totalAmount;//已领取数量
    public BigDecimal discount;
    public int tag;
    public long startTime;
    /**
     * GoodsDetailsResponse reuses this JoinReq type for its own joinReq field.
     */
    public JoinReq joinReq; //等级字段, 可用于命中分组
    /**
     * 是否有阶段
     */
    public int isPhase;
    /**
     * 当前阶段
     */
    public int phase;

    /**
     * Inner class, so constructing it directly needs a GoodsResponse instance.
     */
    public class JoinReq {
        public String umsLevel;
    }
}
