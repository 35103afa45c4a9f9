package com.dalvanix.lhm.api;

import java.util.HashSet;
import java.util.Set;

/**
 * Ids of the goods whose view the server has accepted in this process.
 */
public class GoodViewMap {
    private static final GoodViewMap ourInstance = new GoodViewMap();
    private final Set<String> goodsIds = new HashSet<>();

    public static GoodViewMap getInstance() {
        return ourInstance;
    }

    private GoodViewMap() {
    }

    public synchronized void put(String goodsId) {
        goodsIds.add(goodsId);
    }
}
