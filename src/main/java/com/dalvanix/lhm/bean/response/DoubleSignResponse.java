/*
 * Response holding an int totalCoin and a title; unlike most beans here, it also has setters for
 * both.
 */
package com.dalvanix.lhm.bean.response;

import com.dalvanix.common.net.bean.BaseHttpRespData;

public class DoubleSignResponse extends BaseHttpRespData {
    private int totalCoin;
    private   String  title;

    public int getTotalCoin() {
        return totalCoin;
    }

    public void setTotalCoin(int totalCoin) {
        this.totalCoin = totalCoin;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
