/*
 * Callback pair: success passes the loaded UserInfoBean, failure passes nothing.
 */
package com.dalvanix.lhm.commoninterface;

import com.dalvanix.lhm.bean.UserInfoBean;

public interface UserInfoInterface {

    /**
     * 获取用户信息成功
     */
    void userInfoSuccess(UserInfoBean userInfoBean);

    /**
     * 获取用户信息失败
     */
    void userInfoFail();

}
