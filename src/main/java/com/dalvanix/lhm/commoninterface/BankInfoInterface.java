/*
 * Callback with one method that hands over bank card information on success; it declares no
 * failure method.
 */
package com.dalvanix.lhm.commoninterface;

import com.dalvanix.lhm.bean.response.BankInfoResponse;

public interface BankInfoInterface {

    /**
     * 获取银行卡信息成功
     */
    void onBankInfoSuccess(BankInfoResponse bankInfoResponse);

}
