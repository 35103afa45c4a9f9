/*
 * Holds two public strings, action and itemType, both null until assigned.
 */
package com.dalvanix.lhm.bean;

public class SuggestResponse {
    public String action;
    public String itemType;
}
