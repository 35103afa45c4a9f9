/*
 * Holds one sign-in task's display and progress data, read through getters. Only score has a
 * setter, so it is the one value callers can change after the object is filled.
 */
package com.dalvanix.lhm.bean.response;

/**
 * 签到任务 实体类
 */
public class SignTaskInfoResponse {

    private String code;
    private String taskTitle;
    /**
     * remain, targetNumber and currentNumber are independent ints; no code here derives one from
     * the others.
     */
    private int remain;
    private int targetNumber;
    private int currentNumber;
    private int coin;
    private String buttonContent;
    private String action;
    private int tag;
    /**
     * Progress is kept as a separate string and is not computed from the numeric counts.
     */
    private String progress;
    private int status;
    private int score;
    private int type;
    private String subTitle;

    public String getCode() {
        return code;
    }

    public String getTaskTitle() {
        return taskTitle;
    }

    public int getTargetNumber() {
        return targetNumber;
    }

    public int getCurrentNumber() {
        return currentNumber;
    }

    public int getCoin() {
        return coin;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public int getRemain() {
        return remain;
    }


    public String getButtonContent() {
        return buttonContent;
    }

    public String getAction() {
        return action;
    }

    public String getProgress() {
        return progress;
    }

    public int getScore() {
        return score;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public int getTag() {
        return tag;
    }

    public void setScore(int score) {
        this.score = score;
    }


}
