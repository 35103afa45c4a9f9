/*
 * Public holder for one notice's title and head picture URL.
 */
package com.dalvanix.lhm.bean.response;

public class NoticesResponse {

    public String title;
    public String headPicUrl;

}
