/*
 * Splits an action URI into a handler name (its host), the full URI text and a Session of decoded
 * query parameters. Builder does all the parsing. ModuleUri has a private constructor and is
 * filled in only by Builder.build.
 */
package com.dalvanix.lhm.util.action;

import android.net.Uri;
import android.text.TextUtils;

public class ModuleUri {
    private Session mSession;
    private String methodName;
    private String paramers;

    public Session getSession() {
        return mSession;
    }

    public String getMethodName() {
        return methodName;
    }

    public String getParamers() {
        return paramers;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ModuleUri{");
        sb.append(", methodName='").append(methodName).append('\'');
        sb.append(", paramers='").append(paramers).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * True when a host was found, the same test that Builder.verify makes.
     */
    public boolean verify() {
        return !TextUtils.isEmpty(methodName);
    }

    public static Builder build(Uri uri) {
        return new Builder(uri);
    }

    public static Builder build(String uri) {
        return build(Uri.parse(uri));
    }

    private ModuleUri() {
    }

    public static class Builder {
        private String mMethodName;
        private String mParamers;
        private Uri uri;

        /**
         * Only the host and the full string are read here; the query is parsed later, in build.
         */
        public Builder(Uri uri) {
            this.uri = uri;
            mMethodName = uri.getHost();
            mParamers = uri.toString();
        }

        public boolean verify() {
            return !TextUtils.isEmpty(mMethodName);
        }

        public ModuleUri build() {
            Session session = null;
            ModuleUri moduleUri = new ModuleUri();
            String query = uri.getEncodedQuery();
            if (!TextUtils.isEmpty(query)) {
                // The encoded query is split before decoding, so a %26 or %3D inside a value stays
                // part of that value.
                String[] split = query.split("&");
                if (null != split && split.length != 0) {
                    session = new Session();
                    for (String s : split) {
                        String[] ks = s.split("=");
                        // A pair with no '=' or with an empty value is dropped: "k=".split("=")
                        // gives only ["k"] because trailing empty strings are removed. A repeated
                        // key keeps its last value.
                        if (null != ks && ks.length == 2) {
                            session.put(Uri.decode(ks[0]), Uri.decode(ks[1]));
                        } else if (null != ks && ks.length > 2) {
                            // value itself contains '=', join the remaining parts back together
                            StringBuilder sb = new StringBuilder();
                            // Example: raw b=c=d splits into [b, c, d] and is joined back to the
                            // value c=d.
                            for (int i = 1; i < ks.length; i++) {
                                if (i > 1) {
                                    sb.append('=');
                                }
                                sb.append(ks[i]);
                            }
                            session.put(Uri.decode(ks[0]), Uri.decode(sb.toString()));
                        }
                    }
                }
            }
            // The Session stays null when the query is empty.
            moduleUri.mSession = session;
            moduleUri.methodName = mMethodName;
            moduleUri.paramers = mParamers;
            return moduleUri;
        }
    }
}
