/*
 * Holds one ticket's details, mostly read through getters, with times stored as long values and
 * the used time kept as an untyped Object.
 */
package com.dalvanix.lhm.bean.response;

public class MyTicketResponse {

    private int id;
    private String name;
    private String description;
    private long expire;
    private long createTime;
    private long modifyTime;
    private Object usedTime;
    private int source;
    private int status;
    private int statusForProduct;
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public long getExpire() {
        return expire;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public Object getUsedTime() {
        return usedTime;
    }

    public int getSource() {
        return source;
    }

    public int getStatus() {
        return status;
    }

    public int getStatusForProduct() {
        return statusForProduct;
    }

    /**
     * statusForProduct is the only field with a setter, so it is the one value callers can change
     * after the object is filled.
     */
    public void setStatusForProduct(int statusForProduct) {
        this.statusForProduct = statusForProduct;
    }
}
