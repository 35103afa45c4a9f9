package com.dalvanix.ad_core.base;

/**
 * One-argument callback used for every ad result and event.
 */
public interface Function1<T> {
    void invoke(T t);
}
