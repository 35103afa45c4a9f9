/*
 * Public holder for an order number and a content string.
 */
package com.dalvanix.lhm.bean.response;

public class PayResponse {

    public String orderNum;
    public String content;

}
