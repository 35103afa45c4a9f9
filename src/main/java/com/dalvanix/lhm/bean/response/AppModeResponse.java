/*
 * Mode flag response; value is a boxed Boolean, so it can hold null.
 */
package com.dalvanix.lhm.bean.response;

import com.dalvanix.common.net.bean.BaseHttpRespData;

public class AppModeResponse extends BaseHttpRespData {
    /**
     * versionId : demo_0001
     * value : true
     */

    public String versionId;
    public Boolean value;
}
