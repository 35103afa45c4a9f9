/*
 * Declares WeChat authorization as one method that reports through a callback, plus integer codes
 * for commands and errors. The callback receives a WeChatResponse, and its error code and command
 * can be compared with these constants.
 */
package com.dalvanix.lhm.commoninterface;

import android.content.Context;

import com.dalvanix.lhm.base.Callback1;

public interface WeChatService {
    int COMMAND_SENDAUTH = 1;
    int COMMAND_SHARE_TEXT = 2;
    int COMMAND_SHARE_IMAGE = 3;
    int COMMAND_SHARE_WEBPAGE = 4;

    /**
     * Among these constants ERR_OK is 0 and every error code is negative.
     */
    int ERR_OK = 0;
    int ERR_COMM = -1;
    int ERR_USER_CANCEL = -2;
    int ERR_SENT_FAILED = -3;
    int ERR_AUTH_DENIED = -4;
    int ERR_UNSUPPORT = -5;
    int ERR_BAN = -6;

    int ERR_NOWECHAT = -7;

    int ERR_WECHAT_NOT_EXISTS = -100;//未安装微信

    void authorize(Context context, final Callback1<WeChatResponse> authCallback);


    /**
     * app授权之后的回调包装
     */
    interface WeChatResponse {
        String getAuthorizeCode();

        int getErrorCode();

        int getCommand();
    }

}
