/*
 * Read-only holder of an applicant's nickName and headImgUrl; it has no setters.
 */
package com.dalvanix.lhm.bean.response;

public class ApplySuccessUserResponse {
    private String nickName;
    private String headImgUrl;

    public String getNickName() {
        return nickName;
    }


    public String getHeadImgUrl() {
        return headImgUrl;
    }

}
