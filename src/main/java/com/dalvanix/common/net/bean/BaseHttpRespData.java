/*
 * Holds the envelope that Gson fills from each response by field name. The type of data comes from
 * the generic argument of the service method.
 */
package com.dalvanix.common.net.bean;

import java.io.Serializable;

/**
 * Response envelope {code, msg, data} of every backend call.
 */
public class BaseHttpRespData<T> implements Serializable {

    private String code;
    private String msg;
    /**
     * Stays null when the response has no data field.
     */
    private T data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
