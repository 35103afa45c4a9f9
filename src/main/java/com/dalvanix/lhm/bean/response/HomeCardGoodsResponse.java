/*
 * Home card goods item with private fields and getters. Most fields also have setters, but
 * unitPrice, floatPrice and returnPrice are read-only here. Prices are kept as strings, so any
 * arithmetic must parse them first.
 */
package com.dalvanix.lhm.bean.response;

public class HomeCardGoodsResponse {

    /**
     * id is an int here, while GoodsResponse keeps id as a String, so matching items across the
     * two needs a conversion.
     */
    private int id;
    private String name;// null,                  //商品名称

    private String picUrl;//longtext,                                 null,                  //商品图片, 这里有多个图片,用逗号(,)隔开,后台处理,前端只需展示即可

    private int tag;//int(8),                  //标签:   0: 无 其他,比如限时,小i好货等标签用来客户端做显示逻辑

    private String unitPrice;

    private String floatPrice;//decimal(11,2) ,                               null,                  //销售价格 这里使用浮动价格还是静态价格

    private int type;//tinyint(4),                                 null,                  //商品类型: 0:通用优惠券类  1:品信卷类  2 拼多多类    3:秒京东类     4:淘宝淘抢购类

    /**
     * platform is an int code here but a String in GoodsResponse.
     */
    private int platform;// int(8),                               null,                  //平台类型:1:淘宝 2:京东 3:拼多多

    /**
     * Stored as an int, so it holds values only up to 2147483647; GoodsResponse keeps its endTime
     * as a long.
     */
    private int endTime;//.bigint(11)                                     null,                  //结束时间 当商品类型为淘抢购、京东秒杀、品信卷时该字段才有定义

    /**
     * userAmount, totalAmount and virtualAmount are separate ints; nothing in this class combines
     * them.
     */
    private int userAmount;//int(11),                                 null,                  //剩余数量 库存, 所有商品类型都有库存概念

    private String returnPrice;//decimal(11,2),                               null, 返现金额

    private int totalAmount;//已领取数量int

    private int virtualAmount;//虚拟数量int

    /**
     * isPhase and phase default to 0 and, like the counts, can be changed through setters.
     */
    private int isPhase;//是否有阶段

    private int phase;//阶段

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public String getFloatPrice() {
        return floatPrice;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getUserAmount() {
        return userAmount;
    }

    public void setUserAmount(int userAmount) {
        this.userAmount = userAmount;
    }

    public String getReturnPrice() {
        return returnPrice;
    }

    public int getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(int totalAmount) {
        this.totalAmount = totalAmount;
    }

    public int getVirtualAmount() {
        return virtualAmount;
    }

    public void setVirtualAmount(int virtualAmount) {
        this.virtualAmount = virtualAmount;
    }

    public int getIsPhase() {
        return isPhase;
    }

    public void setIsPhase(int isPhase) {
        this.isPhase = isPhase;
    }

    public int getPhase() {
        return phase;
    }

    public void setPhase(int phase) {
        this.phase = phase;
    }
}
