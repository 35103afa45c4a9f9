/*
 * Mutable value object that carries a command, an error code and an authorization code through the
 * WeChatService.WeChatResponse interface. Each setter returns the same instance, so a caller can
 * chain them before passing the object on.
 */
package com.dalvanix.lhm.ui.login;

import com.dalvanix.lhm.commoninterface.WeChatService;

public class WeChatResponseAdapter implements WeChatService.WeChatResponse {

    String authorizeCode;
    int errorCode;

    /**
     * Read back by getCommand.
     */
    int commond;

    @Override
    public int getCommand() {
        return commond;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getAuthorizeCode() {
        return authorizeCode;
    }

    public WeChatResponseAdapter setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public WeChatResponseAdapter setAuthorizeCode(String authorizeCode) {
        this.authorizeCode = authorizeCode;
        return this;
    }

    public WeChatResponseAdapter setCommond(int commond) {
        this.commond = commond;
        return this;
    }
}
