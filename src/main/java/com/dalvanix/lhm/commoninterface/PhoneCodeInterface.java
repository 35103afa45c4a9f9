/*
 * Callback pair that reports whether requesting a verification code succeeded or failed, passing
 * no data.
 */
package com.dalvanix.lhm.commoninterface;

public interface PhoneCodeInterface {


    /**
     * 获取验证码成功
     */
    void phoneCodeSuccess();

    /**
     * 获取验证码失败
     */
    void phoneCodeFail();

}
