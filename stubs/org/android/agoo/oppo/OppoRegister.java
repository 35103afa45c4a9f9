// Stand-in for Umeng's OPPO push channel registrar (org.android.agoo.oppo), not served by any registry.
// The vendor push service is not here, so registering does nothing.
package org.android.agoo.oppo;

import android.content.Context;

public class OppoRegister {
    public static void register(Context context, String appKey, String appSecret) {
    }
}
