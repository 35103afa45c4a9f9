/*
 * Taobao account request made of three public strings, each null until set.
 */
package com.dalvanix.lhm.bean.request;

public class TaoBaoRequset {
    public String taobaoOpenId;
    public String taobaoId;
    public String taobaoAva;
}
