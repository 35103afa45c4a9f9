package com.dalvanix.lhm.bean.response;

import java.util.List;

/**
 * Config "market": which app store package serves each phone brand.
 */
public class MarketResponse {

    public String versionId;
    public List<ValueBean> value;

    public List<ValueBean> getValue() {
        return value;
    }

    public static class ValueBean {
        public String market;
        public String marketPackage;
    }
}
