/*
 * Remote configuration payload: a versionId plus a value object of public string settings, most
 * named as links or agreement entries, and a bank string list. Fields are plain public data with
 * no logic, so a missing key leaves its field null.
 */
package com.dalvanix.lhm.bean.response;

import java.util.List;

public class ConfigResponse {
    /**
     * versionId : demo_0001
     * value : {"questionCenter":"JTQ4NDkyMDYA","freeTrial":"JTQ4NDkyMTIA","coupleFree":"JTQ4NDkyMjQA","askUrl":"JTQ4NDkyMjUA","shareUrl":"JTQ4NDkyMzEA"}
     */

    public String versionId;
    /**
     * Null until populated; ConfigValue is an inner class, so creating one directly needs a
     * ConfigResponse instance.
     */
    public ConfigValue value;

    public class ConfigValue {

        /**
         * freeTrial : JTQ4NDkyMTIA
         * coupleFree : JTQ4NDkyMjQA
         * askUrl : JTQ4NDkyMjUA
         * pddcopylink : JTQ4NDkyMjUA  拼多多one_click_copy_link
         * pddcopyorder : JTQ4NDkyMjUA  拼多多
         * shareUrl : JTQ4NDkyMzEA
         * bank : [" "," "]
         * newFreeSendUrl （新）立即获取免单
         * userProtocol 用户协议
         * userPrivate 隐私协议
         * vipRuleUrl 晋升规则
         * rebateagreement  返利协议
         * trialagreement 试用协议
         */
        public String customer;
        public String invite_title;
        public String invite_title_nocode;
        public String questionCenter;
        public String freeTrial;
        public String coupleFree;
        public String newFreeSendUrl;
        public String askUrl;
        public String auditquestionCenter;
        public String shareUrl;
        public String inviteNew;
        public String inviteFriends;
        public String collect_url;
        public String invite_url;
        public String qrcode_url;
        public String copyLink;
        public String copyOrder;
        public String pddCopyLink;
        public String pddCopyOrder;
        public String groupQRcode;
        public String userPrivate;
        public String vipRuleUrl;
        public String rebateagreement;
        public String trialagreement;
        public String userProtocol;
        public String superRebate;
        public String videoHelpUrl;
        /**
         * The only list-typed setting; every other field in ConfigValue is a single string.
         */
        public List<String> bank;
        public String txOfficialAccounts;
        public String feedback;
    }
}
