/*
 * Read-only share and video counts, both 0 until populated.
 */
package com.dalvanix.lhm.bean.response;

public class ApplyTaskResponse {
    /**
     * share : 5
     * video : 5
     */

    private int share;
    private int video;

    public int getShare() {
        return share;
    }


    public int getVideo() {
        return video;
    }

}
