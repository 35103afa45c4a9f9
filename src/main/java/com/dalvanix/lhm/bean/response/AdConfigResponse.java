/*
 * Ad configuration response: a version id plus the list of ad slots, read through getters only.
 */
package com.dalvanix.lhm.bean.response;

import com.dalvanix.ad_core.base.AdSlotModel;
import com.dalvanix.common.net.bean.BaseHttpRespData;

import java.util.List;

/**
 * 广告接口
 */
public class AdConfigResponse extends BaseHttpRespData {
    /**
     * versionId 标识
     * value 广告
     */
    private int versionId;
    /**
     * Null until populated; this class never assigns it.
     */
    private List<AdSlotModel> value;

    public int getVersionId() {
        return versionId;
    }

    public List<AdSlotModel> getValue() {
        return value;
    }
}
