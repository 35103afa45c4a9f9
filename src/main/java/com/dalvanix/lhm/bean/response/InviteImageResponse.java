package com.dalvanix.lhm.bean.response;

import java.util.List;

/**
 * Config "inviteBackPicConfig": poster backgrounds and the invite rule lines.
 */
public class InviteImageResponse {

    public String versionId;
    public ValueBean value;

    public ValueBean getValue() {
        return value;
    }

    public static class ValueBean {
        private List<String> imgs;
        private List<String> inviteRule;

        public List<String> getImgs() {
            return imgs;
        }

        public List<String> getInviteRule() {
            return inviteRule;
        }
    }
}
