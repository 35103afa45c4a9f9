package com.dalvanix.lhm;

import android.app.Application;
import android.content.Context;

import com.dalvanix.common.net.NetWork;
import com.dalvanix.lhm.push.PushService;
import com.dalvanix.lhm.util.SPUtil;

/**
 * Process-wide setup: the store behind SPUtil, the network client, and Umeng push (register must
 * run before any PushService.onAppStart).
 */
public class App extends Application {

    /**
     * Set to 0 by the launcher screen (MainActivity) when it starts.
     */
    public static int flag = -1;

    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        SPUtil.init(this);
        NetWork.init(this);
        PushService.register(this);
    }
}
