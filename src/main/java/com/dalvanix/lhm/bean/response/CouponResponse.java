package com.dalvanix.lhm.bean.response;

/**
 * A coupon handed out by receiveCouponRequest / purchasedCouponsRequest; expire is in seconds.
 */
public class CouponResponse {

    private String name;
    private String description;
    private long expire;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public long getExpire() {
        return expire;
    }
}
