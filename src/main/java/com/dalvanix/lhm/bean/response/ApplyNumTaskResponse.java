package com.dalvanix.lhm.bean.response;

/**
 * Public fields only; leftNum is 0 until set.
 */
public class ApplyNumTaskResponse {
    /**
     * type 1
     * name 每日签到
     * action null
     * leftNum 0
     */

    public int type;
    public String name;
    public String action;
    public int leftNum;
}
