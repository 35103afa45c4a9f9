/*
 * Mirrors a tracking answer as a data list of DataBean steps. Each step holds a time text, a
 * description and a status, all kept as the strings received.
 */
package com.dalvanix.lhm.bean;

import java.util.List;

/**
 * Tracking of a delivery, parsed with fastjson; position is set locally for drawing the time line.
 */
public class LogisticsBean {

    /**
     * Null when the answer carries no data field.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String ftime;
        private String context;
        private String status;
        /**
         * Defaults to 0 when never set, so every step reads as the first until positions are
         * assigned.
         */
        private int position;

        public String getFtime() {
            return ftime;
        }

        public void setFtime(String ftime) {
            this.ftime = ftime;
        }

        public String getContext() {
            return context;
        }

        public void setContext(String context) {
            this.context = context;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }
}
