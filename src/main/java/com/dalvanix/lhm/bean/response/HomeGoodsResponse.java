/*
 * Holds one goods entry as public fields, with prices as BigDecimal and ids and counts as long.
 */
package com.dalvanix.lhm.bean.response;

import java.math.BigDecimal;

public class HomeGoodsResponse {

    public long id;
    public String name;
    public BigDecimal unitPrice;
    public BigDecimal  floatPrice;
    public long userAmount;
    public int type;
    public int platform;
    public int tag;
    public String endTime;
    public String picUrl;
}
