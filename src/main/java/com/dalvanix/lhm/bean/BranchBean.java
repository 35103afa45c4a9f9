package com.dalvanix.lhm.bean;

/**
 * A bank or a bank branch; select is a UI-only flag.
 */
public class BranchBean {

    private long code;
    private String name;
    private boolean select;

    public long getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
