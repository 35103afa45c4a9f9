package com.dalvanix.lhm.bean;

/**
 * Latest tracking entry of an order, parsed with fastjson from its deliveryDetail.
 */
public class OrderLogisticsBean {

    private String ftime;
    private String context;

    public String getFtime() {
        return ftime;
    }

    public void setFtime(String ftime) {
        this.ftime = ftime;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }
}
