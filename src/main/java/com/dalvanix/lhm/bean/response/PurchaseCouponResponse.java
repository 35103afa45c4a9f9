/*
 * Returns coupon data split into two lists, one named for purchased coupons and one for those not
 * purchased, both holding the same nested coupon type. Everything is read through getters only, so
 * fields are filled from outside by reflection. A list absent from the source stays null rather
 * than empty. Both the outer class and the nested type implement Serializable.
 */
package com.dalvanix.lhm.bean.response;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class PurchaseCouponResponse implements Serializable {

    private List<PurchaseCouponsBean> purchaseCoupons;

    private List<PurchaseCouponsBean> unPurchaseCoupons;

    public List<PurchaseCouponsBean> getPurchaseCoupons() {
        return purchaseCoupons;
    }

    public List<PurchaseCouponsBean> getUnPurchaseCoupons() {
        return unPurchaseCoupons;
    }

    /**
     * Static nested class, so a coupon can exist without an outer response object.
     */
    public static class PurchaseCouponsBean implements Serializable {

        private int id;
        private int type;
        private String name;
        private String description;
        private String remark;
        private long validExpire;
        /**
         * The price bounds and the price use BigDecimal, which keeps decimal amounts exact; any of
         * them may be null if unset.
         */
        private BigDecimal priceMin;
        private BigDecimal priceMax;
        private int status;
        /**
         * remain, purchaseNumber and totalNumber are stored as given; nothing here checks that
         * they agree.
         */
        private int remain;
        private int level;
        private int purchaseNumber;
        private BigDecimal price;
        private int totalNumber;
        private boolean isBuy;

        public int getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getRemark() {
            return remark;
        }

        public long getValidExpire() {
            return validExpire;
        }

        public BigDecimal getPriceMin() {
            return priceMin;
        }

        public BigDecimal getPriceMax() {
            return priceMax;
        }

        public int getStatus() {
            return status;
        }

        public int getRemain() {
            return remain;
        }

        public int getLevel() {
            return level;
        }

        public int getPurchaseNumber() {
            return purchaseNumber;
        }

        public BigDecimal getPrice() {
            return price;
        }

        public int getTotalNumber() {
            return totalNumber;
        }

        public boolean isBuy() {
            return isBuy;
        }
    }

}
