package com.dalvanix.lhm.bean.response;

/**
 * A pending member level change; type 1 is a level up, coin the bonus paid with it.
 */
public class LevelChangeResponse {

    private int type;
    private String fromLevel;
    private String toLevel;
    private long coin;

    public int getType() {
        return type;
    }

    public String getFromLevel() {
        return fromLevel;
    }

    public String getToLevel() {
        return toLevel;
    }

    public long getCoin() {
        return coin;
    }
}
