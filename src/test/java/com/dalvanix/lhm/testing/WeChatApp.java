package com.dalvanix.lhm.testing;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import static org.robolectric.Shadows.shadowOf;

/** Plays the WeChat app's part: sends a reply to the app's WXEntryActivity through the SDK's own message channel. */
public final class WeChatApp {
    private WeChatApp() {
    }

    /** The Intent WeChat would start WXEntryActivity with to deliver {@code resp}. */
    public static Intent reply(BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi.WXEntryActivity";
        args.token = "com.tencent.mm.openapi.token";
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        Intent intent = shadowOf(app).getNextStartedActivity();
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");   // WeChat marks its own messages so
        return intent;
    }
}
