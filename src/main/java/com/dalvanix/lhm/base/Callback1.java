/*
 * Callback that receives one value of type T and returns nothing.
 */
package com.dalvanix.lhm.base;

public interface Callback1<T> {
    /**
     * 执行任务
     */
    void execute(T t1);
}
