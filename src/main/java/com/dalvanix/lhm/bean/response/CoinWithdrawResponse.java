package com.dalvanix.lhm.bean.response;

import java.math.BigDecimal;

/**
 * One coin withdrawal option; choose is client state only.
 */
public class CoinWithdrawResponse {

    private int id;
    private long coin;
    private BigDecimal money;
    private int delayTime;
    private int withdrawType;
    private boolean choose;

    public int getId() {
        return id;
    }

    public long getCoin() {
        return coin;
    }

    public BigDecimal getMoney() {
        return money;
    }

    public int getDelayTime() {
        return delayTime;
    }

    public int getWithdrawType() {
        return withdrawType;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }
}
