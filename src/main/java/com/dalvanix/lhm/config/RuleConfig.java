/*
 * Groups ten named rule lists, each a list of strings, inside a nested object reached through the
 * public value field.
 */
package com.dalvanix.lhm.config;

import java.util.List;

public class RuleConfig {


    public Vlaue value;

    /**
     * Non-static inner class, so each instance is bound to an enclosing RuleConfig.
     */
    public class Vlaue{
        public List<String> cashWithdrawRule;
        public List<String> coinWithdrawRule;
        public List<String> freeActivityRule;
        public List<String> rebateRule;
        public List<String> rebateExplain;
        public List<String> tyrOutRule;
        public List<String> orderAsk;
        public List<String> freeRule;
        public List<String> newFreeSendRule;
        public List<String> inviteRule;

    }

}
