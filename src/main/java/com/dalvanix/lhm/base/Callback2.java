/*
 * Callback that receives two values, of types T and V, and returns nothing.
 */
package com.dalvanix.lhm.base;

public interface Callback2<T, V> {
    /**
     * 执行任务
     */
    void execute(T t1, V t2);
}
