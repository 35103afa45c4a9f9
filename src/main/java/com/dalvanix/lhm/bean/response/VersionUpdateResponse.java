/*
 * Extends a shared response base with a nested version record and a versionId of its own; the
 * outer and inner versionId are separate fields.
 */
package com.dalvanix.lhm.bean.response;

import com.dalvanix.common.net.bean.BaseHttpRespData;

public class VersionUpdateResponse extends BaseHttpRespData {

    public VersionInfo value;
    public String versionId;

    public class VersionInfo{
        public int code;
        public String versionId;
        public String downloadUrl;
        public String content;
        public int isForce;
    }
}
