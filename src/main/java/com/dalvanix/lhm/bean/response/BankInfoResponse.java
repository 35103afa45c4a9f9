/*
 * Bank card details response; it has the same fields as BankInfoRequest except validateCode.
 */
package com.dalvanix.lhm.bean.response;

import com.dalvanix.common.net.bean.BaseHttpRespData;

public class BankInfoResponse extends BaseHttpRespData {
    public String name;
    public String bankName;
    public String bankCard;
    public String idCard;
    public String branchName;
    public long branchCode;
}
