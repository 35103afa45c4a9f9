// Stand-in for Umeng's Xiaomi push channel registrar (org.android.agoo.xiaomi), not served by any registry.
// The vendor push service is not here, so registering does nothing.
package org.android.agoo.xiaomi;

import android.content.Context;

public class MiPushRegistar {
    public static void register(Context context, String appId, String appKey) {
    }
}
