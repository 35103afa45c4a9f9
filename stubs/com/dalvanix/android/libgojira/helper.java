// Stand-in for the native "libgojira" helper (com.dalvanix.android.libgojira.helper), whose code is not in the project:
// it prepares the device report HomeActivity uploads. No encoding is invented: the device JSON is handed on as it is.
package com.dalvanix.android.libgojira;

public class helper {
    public static String assembleLoginData(String json, String dir) {
        return json;
    }
}
