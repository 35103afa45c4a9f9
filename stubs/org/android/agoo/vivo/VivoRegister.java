// Stand-in for Umeng's vivo push channel registrar (org.android.agoo.vivo), not served by any registry.
// The vendor push service is not here, so registering does nothing.
package org.android.agoo.vivo;

import android.content.Context;

public class VivoRegister {
    public static void register(Context context) {
    }
}
