/*
 * Config request prefilled with the app channel and version.
 */
package com.dalvanix.lhm.bean.request;

import com.dalvanix.common.utils.DeviceInfoUtil;
import com.dalvanix.lhm.App;

public class ConfigRequset {
    /**
     * version 版本号
     * channel 渠道号
     */
    public String channel;
    public String version;

    public ConfigRequset() {
        channel = DeviceInfoUtil.getInstance().getChannel(App.getContext());
        // A literal, not read from the package info.
        version = "2.1.0";
    }
}
