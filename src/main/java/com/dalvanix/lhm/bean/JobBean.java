/*
 * One job option for a choice list: fixed text, plus a selection flag that only setSelect changes
 * after construction.
 */
package com.dalvanix.lhm.bean;

public class JobBean {

    private String content;
    private boolean select;

    public JobBean(String content, boolean select) {
        this.content = content;
        this.select = select;
    }

    public String getContent() {
        return content;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
