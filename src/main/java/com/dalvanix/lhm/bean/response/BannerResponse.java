/*
 * Banner response: a versionId plus a value that holds a show flag and a list of banner entries.
 * Each entry carries image, title, action, ad and timing fields, exposed through getters only.
 */
package com.dalvanix.lhm.bean.response;

import com.dalvanix.common.net.bean.BaseHttpRespData;

import java.util.List;

public class BannerResponse extends BaseHttpRespData {

    public String versionId;
    public BannerValue value;

    /**
     * Inner, non-static class: constructing it directly needs a BannerResponse instance, unlike
     * the static nested beans in HomeFunctionResponse.
     */
    public class BannerValue {
        /**
         * isShow is a plain int flag, 0 when absent.
         */
        private int isShow;
        private List<BannersBean> banners;

        public int getIsShow() {
            return isShow;
        }

        public List<BannersBean> getBanners() {
            return banners;
        }

        /**
         * Also an inner class, so constructing it needs a BannerValue instance; nothing here has
         * setters.
         */
        public class BannersBean {
            /**
             * title
             * imgUrl
             * action
             * adID
             * appName
             * sdkType
             * intervalTime 倒计时时间
             */
            private String title;
            private String imgUrl;
            private int adType;//1-插屏,2-banner图
            private String adID;
            private String appName;
            private String action;
            private String goodsId;
            private String packageName;

            public String getGoodsId() {
                return goodsId;
            }

            public String getImgUrl() {
                return imgUrl;
            }

            public int getAdType() {
                return adType;
            }

            public String getAdID() {
                return adID;
            }

            public String getAppName() {
                return appName;
            }

            public String getAction() {
                return action;
            }

            /**
             * sdkType and intervalTime are declared below their getters, which Java allows.
             */
            public String getSdkType() {
                return sdkType;
            }

            /**
             * intervalTime is an int, 0 when unset.
             */
            public int getIntervalTime() {
                return intervalTime;
            }

            private String sdkType;
            private int intervalTime;

            public String getTitle() {
                return title;
            }

            public String getPackageName() {
                return packageName;
            }
        }
    }
}
