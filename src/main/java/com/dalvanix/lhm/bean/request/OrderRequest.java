/*
 * Order request by goods id; the one-argument constructor leaves cpId null.
 */
package com.dalvanix.lhm.bean.request;

public class OrderRequest {
    public String goodId;
    public String cpId;

    public OrderRequest(String goodId) {
        this.goodId = goodId;
    }

    public OrderRequest(String goodId, String cpId) {
        this.goodId = goodId;
        this.cpId = cpId;
    }
}
