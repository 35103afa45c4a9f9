/*
 * Base activity for screens opened from a tapped push notification. Creation reports an app start
 * to the push agent. onMessage reads the "body" string extra, unwraps its inner "body" object into
 * a PushMessage with Gson, and passes the result to the subclass hook onPushMessageReceived. The
 * hook receives null when the extra is empty or parsing fails.
 */
package com.dalvanix.lhm.push;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.umeng.message.UmengNotifyClickActivity;

public abstract class BasePushActivity extends UmengNotifyClickActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushService.onAppStart();
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);

        String body = intent.getStringExtra("body");

        if (TextUtils.isEmpty(body)) {

            onPushMessageReceived(null);

        } else {

            PushMessage pm;
            try {
                // The payload must nest the message under a "body" key. If that key is missing, pm
                // is null, the log line throws, and the catch turns the result into null.
                PushMessageBody pab = new Gson().fromJson(body, PushMessageBody.class);
                pm = pab.body;
                Log.v("push-tag", "body " + pm.getCustom());
            } catch (Exception e) {
                pm = null;
            }
            onPushMessageReceived(pm);
        }
    }

    protected abstract void onPushMessageReceived(PushMessage pm);

    class PushMessageBody {

        PushMessage body;
    }
}
