// Stand-in for Alibaba Baichuan's AlibcLogin (com.alibaba.baichuan.trade.biz.login), not served by any registry.
// Taobao is an outside app: whoever plays it (a run or a test) hands over the signed-in user with setTaobaoSession;
// showLogin then succeeds with that session, and fails through the callback while none is set.
package com.alibaba.baichuan.trade.biz.login;

import com.ali.auth.third.core.model.Session;

public class AlibcLogin {
    private static final AlibcLogin INSTANCE = new AlibcLogin();
    private static Session taobaoSession;
    private Session session;

    public static AlibcLogin getInstance() {
        return INSTANCE;
    }

    /**
     * The reply the Taobao app would give to the next sign-in; null means the user cannot sign in.
     */
    public static void setTaobaoSession(Session s) {
        taobaoSession = s;
    }

    public void showLogin(AlibcLoginCallback callback) {
        if (taobaoSession == null) {
            if (callback != null) callback.onFailure(-1, "taobao login unavailable");
            return;
        }
        session = taobaoSession;
        if (callback != null) callback.onSuccess(0, session.openId, session.nick);
    }

    public void logout(AlibcLoginCallback callback) {
        session = null;
        if (callback != null) callback.onSuccess(0, null, null);
    }

    public Session getSession() {
        return session;
    }
}
