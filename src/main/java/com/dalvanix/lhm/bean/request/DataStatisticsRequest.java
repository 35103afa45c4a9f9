/*
 * Statistics event request. The constructor fills in channel, a fixed version and the device
 * number, and leaves eventId and the four content fields null for the caller to set.
 */
package com.dalvanix.lhm.bean.request;

import android.content.Context;

import com.dalvanix.common.utils.DeviceInfoUtil;

public class DataStatisticsRequest {
    public String version;
    public String channel;
    public String deviceId;
    public String eventId;
    public String content1;
    public String content2;
    public String content3;
    public String content4;

    public DataStatisticsRequest(Context context) {
        channel = DeviceInfoUtil.getInstance().getChannel(context);
        version = "2.1.0";
        deviceId = DeviceInfoUtil.getInstance().getDeviceNo(context);
    }
}
