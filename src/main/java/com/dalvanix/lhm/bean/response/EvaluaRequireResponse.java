/*
 * Read-only description of one required step for an order. It holds status, type, title,
 * description, priority and stage, plus metadata as a string and content as an untyped object.
 */
package com.dalvanix.lhm.bean.response;

public class EvaluaRequireResponse {
    /**
     * orderId : 20181226175158000001
     * status : 1
     * type : 1
     * title : 收货地址
     * description : 确认您的收货地址
     * priority : 0
     * stage : 1
     * metadata : {}
     * content : {}
     */

    private long orderId;
    private int status;
    /**
     * 1待填写收货地址
     * 2待填写订单号
     * 3待填写评价
     * 4待填写返现信息
     * 5待填写收货地址 audit 这个可以做到 4、5合一、2
     * 6：待平台审核
     * 7：待赠送评价
     */
    private int type;
    private String title;
    private String description;
    /**
     * priority and stage are plain ints, 0 when absent; nothing in this class orders or compares
     * them.
     */
    private int priority;
    private int stage;
    private String metadata;
    /**
     * Typed as Object, so its runtime class depends on whatever fills it; callers must check it
     * before casting.
     */
    private Object content;

    public long getOrderId() {
        return orderId;
    }

    public String getMetadata() {
        return metadata;
    }

    public Object getContent() {
        return content;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getPriority() {
        return priority;
    }

    public int getStage() {
        return stage;
    }
}
