/*
 * Serializable address record, so it can go into an Intent or Bundle as an extra.
 */
package com.dalvanix.lhm.bean.response;

import java.io.Serializable;

public class AddressResponse implements Serializable{
    public String orderId;
    public String realName;
    public String phone;
    public String province;
    public String city;
    public String county;
    public String village;
    public String detail;
    public boolean isDefault;
    public long addressId;
}
