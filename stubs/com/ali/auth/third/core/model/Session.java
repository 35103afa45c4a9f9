// Stand-in for the Alibaba Baichuan (Taobao sign-in) Session, com.ali.auth.third.core.model.Session, not served by any
// registry: the signed-in Taobao user as the app reads it (public fields only).
package com.ali.auth.third.core.model;

public class Session {
    public String avatarUrl;
    public String nick;
    public String openId;
}
