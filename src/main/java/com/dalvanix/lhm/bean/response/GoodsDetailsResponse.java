package com.dalvanix.lhm.bean.response;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Serializable, so it can be put into an Intent or Bundle.
 */
public class GoodsDetailsResponse implements Serializable {
    /**
     * "name": 商品名称
     * "picUrl": 商品图片
     * "specification": "50g",
     * "type": " 9.9", //类型, 例: ×19, 后台可操作
     * "platform": "淘宝",//有可能不是固定平台, 所以增加了platform字段
     * "unitPrice": "99.90元",//单价
     * "id":1,
     * "status": "NONE" ,//buylist接口返回的order状态,NONE表示无订单, 正常情况应该取不到
     * "orderId": "20181217160238000001" //当前有效订单, 没有则返回null
     */
    public int leftAmount;
    public int totalAmount;
    public String userAmount;
    public int tag;
    public String id;
    /**
     * LinkedHashMap keeps the tips in the order they were put in.
     */
    public LinkedHashMap<String, String> requireTips;
    public String name;
    public String picUrl;
    public String specification;
    /**
     * A String here, but an int in GoodsResponse and HomeCardGoodsResponse.
     */
    public String type;
    public String unitPrice;
    public String floatPrice; //返现金额；10表示10三级分润
    public String platform;
    public String status;
    public String orderId;
    /**
     * An array, while bannerUrl is a List.
     */
    public String[] detailPicUrl;
    public String orderStatus;
    public String haveOrder;
    public String fuzzyStoreName;
    /**
     * 获客类任务id
     */
    public String platformLink;
    public TaskType taskType;
    public List<String> bannerUrl;
    public long startTime;
    public long failTime;
    public String returnPrice;
    public int needInviteAmount;
    public long auditEndTime;
    /**
     * 当前阶段，异常剔除 = -23，未开始 = 0，已抢光 = 1，报名中 = 2，报名中&倒计时= 4，已抢光&倒计时 = 5，核单中 = 7
     */
    public int originStatus;
    /**
     * 是否有阶段
     */
    public int isPhase;
    public int phase;
    public int evaluationType;//1.评报名时间,2:审核通过时间
    public GoodsResponse.JoinReq joinReq; //等级字段, 可用于命中分组
    public boolean isCoupon;//简易版 1 全新版 0
    public int pddOrderType;
    /**
     * 是否展示视频查看教程按钮
     */
    public int showVideo;

    public class JoinReq {
        public String umsLevel;
    }


    /**
     * type names the action, and value holds its parameters in insertion order.
     */
    public class TaskType implements Serializable {
        /**
         * {
         * "type": "GotoH5",
         * "value": {   //动作参数
         * "url": 跳转地址
         * }
         * }
         */
        public String type;
        public LinkedHashMap<String, Object> value;  //目前就这里,直接串行化了
    }

}
