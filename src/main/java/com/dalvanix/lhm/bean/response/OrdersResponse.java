/*
 * Holds one order's details in public fields with no methods, so any code may read or change them
 * directly. Prices and amounts are kept as strings and times as long values. A nested task type
 * pairs a type string with an ordered map of extra values, and the class is Serializable.
 */
package com.dalvanix.lhm.bean.response;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class OrdersResponse implements Serializable {

    public boolean isUsedCoupon;
    public boolean isApplyFail;
    public int showVideo;
    public String fuzzyStoreName;
    public String orderId;
    public String status;
    public String failReason;
    public String failDetail;
    public String basePrice;
    public String floatPrice;
    public String refundDays;
    public int deliveryStatus;
    public String deliveryId;
    public String deliveryDetail;
    public String province;
    public String specification;
    public int originStatus;
    public String city;
    public String county;
    public String village;
    public String userOrderId;
    public long createTime;
    public long modifyTime;
    public long failTime;
    public String returnPrice;
    public String unitPrice;
    public String goodName;
    public String storeName;
    public String goodId;
    public String platform;
    public String userAmount;
    public int pddOrderType;
    public String platformLink;
    public String picUrl;
    public String phone;
    public String realName;
    public long refundTime;
    public TaskType taskType;
    public String detail;
    public String orderType;
    public int evaluationType;
    public long auditEndTime;
    public long commitTime;
    public long auditDeadline;
    public int needInviteAmount;

    /**
     * As a non-static inner class, each instance holds a hidden reference to an enclosing
     * OrdersResponse, which is serialized along with it.
     */
    public class TaskType implements Serializable{
        public String type;
        public LinkedHashMap<String,Object> value;
    }


}
