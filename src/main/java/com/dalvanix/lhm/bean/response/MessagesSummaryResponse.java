/*
 * Carries a single public unread count, which is 0 until assigned.
 */
package com.dalvanix.lhm.bean.response;

public class MessagesSummaryResponse {

    public int unread;

}
