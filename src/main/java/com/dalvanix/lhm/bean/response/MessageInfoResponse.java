package com.dalvanix.lhm.bean.response;

import java.util.List;

public class MessageInfoResponse {

    private List<MsgsBean> msgs;

    public List<MsgsBean> getMsgs() {
        return msgs;
    }

    public static class MsgsBean {
        private String id;
        private String title;
        /**
         * HTML text
         */
        private String content;
        /**
         * 2是待阅读，1是已读
         */
        private int status;
        /**
         * seconds
         */
        private long createTime;
        private MetaBean meta;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public long getCreateTime() {
            return createTime;
        }

        public MetaBean getMeta() {
            return meta;
        }
    }

    public static class MetaBean {
        /**
         * app action uri handed to ActionUtil
         */
        private String action;

        public String getAction() {
            return action;
        }
    }
}
