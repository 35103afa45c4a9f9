/*
 * Public holder for a friend's creation time, nickname and head image URL.
 */
package com.dalvanix.lhm.bean.response;

public class MyFriendResponse {

    public long createTime;
    public String nickName;
    public String headImgUrl;

}
