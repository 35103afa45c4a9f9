/*
 * Carries one public level number, which reads as 0 until assigned.
 */
package com.dalvanix.lhm.bean.response;

public class MemberEquitiesResponse {

    public int level;

}
