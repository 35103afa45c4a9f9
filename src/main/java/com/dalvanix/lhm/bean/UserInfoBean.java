/*
 * Holds the signed-in user's profile and account figures: money as BigDecimal, counters as int or
 * long, and status codes as int. It has no logic. Every field has a getter, but only phone,
 * headImgUrl, nickName, taobaoId, balance, waitBalance, signStatus, level and applyRemain have
 * setters, so the other fields can't be changed through this class's methods.
 */
package com.dalvanix.lhm.bean;

import java.math.BigDecimal;

public class UserInfoBean {
    /**
     * BigDecimal keeps the amount exact; it is null rather than zero until set, so callers
     * comparing or adding must handle null.
     */
    private BigDecimal balance;
    /**
     * Follows the same null-until-set rule as balance.
     */
    private BigDecimal waitBalance;
    /**
     * A long, so it defaults to 0 rather than null.
     */
    private long coin;
    /**
     * ÊòµÁß∞
     */
    private String nickName;
    /**
     * Â§¥ÂÉè
     */
    private String headImgUrl;
    /**
     * ÊâãÊú∫Âè∑
     */
    private String phone;
    /**
     * ÈÇÄËØ∑Á†Å
     */
    private String inviteCode;

    /**
     * =0,Êú™ÁªëÂÆöÂæÆ‰ø°ÔºåÂè™ÊòæÁ§∫ÁªëÂÆöÔºõ
     * =1ÔºåÁªëÂÆö‰∫ÜÂæÆ‰ø°Êú™È¢ÜÂèñÂ•ñÂä±ÔºåÁªëÂÆöÂπ∂ÊòæÁ§∫ÂæÖÈ¢ÜÂèñ
     * =2ÔºåÁªëÂÆö‰∫ÜÂæÆ‰ø°Âπ∂È¢ÜÂèñÂ•ñÂä±ÔºåÊòæÁ§∫‰∏äÊ¨°È¢ÜÂèñÁé∞Èáë
     */
    private int wechatStatus;
    /**
     * ÈÇÄËØ∑ÂÖ≥Á≥ªÔºâ
     */
    private String inviterCode;

    /**
     * A plain int defaulting to 0, and one of the few fields that local code can change, through
     * setSignStatus.
     */
    private int signStatus;
    /**
     * ÈöêËóèÁ∫¢ÂåÖÁöÑÁä∂ÊÄÅÔºöÊòæÁ§∫ 0 ÈöêËóè 1Ôºõ
     */
    private int newRewardStatus;
    /**
     * ÁîüÊàêÊó∂Èó¥
     */
    private long createTime;

    /**
     * Ê∑òÂÆùID
     */
    private String taobaoId;


    /**
     * ÁßØÂàÜ
     */
    private int score;

    /**
     * ‰∏ã‰∏ÄÊãõÂãüÁßØÂàÜÊï∞
     */
    private int nextScore;


    /**
     * Defaults to false and is read through isUpByScore rather than a get-prefixed getter.
     */
    private boolean upByScore;

    /**
     * ‰ªäÊó•Ââ©‰ΩôÁî≥ËØ∑Ê¨°Êï∞
     */
    private int applyRemain;


    /**
     * ‰ªäÊó•Ââ©‰ΩôÁî≥ËØ∑‰ªªÂä°Ê¨°Êï∞
     */
    private int taskApplyRemain;

    /**
     * ÈÇÄËØ∑Ê∑òÂÆùÂ•ΩÂèãÈ¢ÜÂèñ‰ºòÊÉ†Âà∏‰øÉÈîÄ
     */
    private int coupons;

    /**
     * ÊòØÂê¶ÊòØÂ§¥Êù°ÈÇÄËØ∑Ôºö1ÊòØ 0Âê¶
     */
    private int isCoupon;

    /**
     * Read-only here; getUmengToken is the only access.
     */
    private String umengToken;
    /**
     * Ëæì Âá∫ Êé¢ Á¥¢¬∑ ÁúãÂ§ö Â∞ë
     */
    private float detailRatio;

    /**
     * ÈÇÄËØ∑Â•ΩÂèãÊï∞
     */
    private int invitees;

    /**
     * ÊòØÂê¶ÊòØh5È°µÈù¢ÁôªÂΩïÔºö1ÊòØ 0Âê¶
     */
    private int fromH5;

    public int getSignStatus() {
        return signStatus;
    }

    public void setSignStatus(int signStatus) {
        this.signStatus = signStatus;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getNewRewardStatus() {
        return newRewardStatus;
    }

    public long getCoin() {
        return coin;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public String getNickName() {
        return nickName;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public BigDecimal getWaitBalance() {
        return waitBalance;
    }

    public String getTaobaoId() {
        return taobaoId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setTaobaoId(String taobaoId) {
        this.taobaoId = taobaoId;
    }

    public void setWaitBalance(BigDecimal waitBalance) {
        this.waitBalance = waitBalance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public int getWechatStatus() {
        return wechatStatus;
    }

    public String getInviterCode() {
        return inviterCode;
    }

    public String getUmengToken() {
        return umengToken;
    }

    public float getDetailRatio() {
        return detailRatio;
    }

    /**
     * Returns level, which is declared further down; inside a method, Java fields can be used
     * before their textual declaration.
     */
    public int getLevel() {
        return level;
    }

    public int getFromH5() {
        return fromH5;
    }

    public int getScore() {
        return score;
    }

    public int getNextScore() {
        return nextScore;
    }

    public boolean isUpByScore() {
        return upByScore;
    }

    public int getApplyRemain() {
        return applyRemain;
    }

    public int getTaskApplyRemain() {
        return taskApplyRemain;
    }

    public int getInvitees() {
        return invitees;
    }

    public int getCoupons() {
        return coupons;
    }

    /**
     * withdrawStatus is declared below this getter and has no setter.
     */
    public int getWithdrawStatus() {
        return withdrawStatus;
    }

    public int getIsCoupon() {
        return isCoupon;
    }

    private int withdrawStatus;


    /**
     * ÊãõÂãüÁ≠âÁ∫ß
     */
    private int level;

    /**
     * level and applyRemain get setters, unlike score, nextScore and taskApplyRemain.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    public void setApplyRemain(int applyRemain) {
        this.applyRemain = applyRemain;
    }
}
