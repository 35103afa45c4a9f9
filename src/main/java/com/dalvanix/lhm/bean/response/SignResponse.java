package com.dalvanix.lhm.bean.response;

/**
 * One day of the sign-in week; num is the day index.
 */
public class SignResponse {

    private int status;
    private long coin;
    private int num;

    public int getStatus() {
        return status;
    }

    public long getCoin() {
        return coin;
    }

    public int getNum() {
        return num;
    }
}
