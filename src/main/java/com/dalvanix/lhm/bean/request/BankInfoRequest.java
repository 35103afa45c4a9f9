/*
 * Bank card request body; unset strings stay null and branchCode stays 0.
 */
package com.dalvanix.lhm.bean.request;

/**
 * 银行卡信息请求
 */
public class BankInfoRequest {
    public String name;
    public String bankName;
    public String bankCard;
    public String idCard;
    public String validateCode;
    public String branchName;
    public long branchCode;
}
