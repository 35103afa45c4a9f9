/*
 * Callback with no arguments and no result; its single abstract method makes it a lambda target.
 */
package com.dalvanix.lhm.base;

public interface Callback0 {
    /**
     * 执行任务
     */
    void execute();
}
