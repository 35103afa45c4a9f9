package com.dalvanix.lhm.bean.request;

/**
 * Single-value request body; value is null until set.
 */
public class KeyValueRequest {
    public String value;
}
