package com.dalvanix.lhm.bean.response;

/**
 * Same step shape as EvaluaRequireResponse, but orderId and content are Strings, and it adds
 * number.
 */
public class FreeTaskResponse {
    /**
     * orderId : 20181226175158000001
     * status : 1
     * type : 1
     * title : 收货地址
     * description : 确认您的收货地址
     * priority : 0
     * stage : 1
     * metadata : {}
     * number : 2
     * content : {
     *             "action":"video",
     *             "keywords":"老信用卡"
     *             }
     */

    public String orderId;
    public int status;
    /**
     * 1待确认收货（待确认收货地址）
     * 2待填写订单号（待填写订单号）
     * 3待评价 （待填写评论）
     * 4待返现 （待确认评价）
     * 填写收货地址 4和5合一；
     */
    public int type;
    public String title;
    public String description;
    public int priority;
    public int stage;
    public String metadata;
    public int number;
    /**
     * A String even though the sample shows an object, so callers parse it themselves.
     */
    public String content;
}
