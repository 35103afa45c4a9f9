package com.dalvanix.lhm.bean.response;

/**
 * One coin record; type 0 is income, 1 and 2 are deductions.
 */
public class CoinDetailResponse {

    private int type;
    private String title;
    private String createTime;
    private long uCoin;

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getCreateTime() {
        return createTime;
    }

    public long getuCoin() {
        return uCoin;
    }
}
