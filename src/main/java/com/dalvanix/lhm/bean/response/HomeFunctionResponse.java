/*
 * Home module response: a version id and a value that bundles a show flag with three lists: cards,
 * function entries and banners. All nested beans are static and expose getters only, so their
 * contents come from whatever populates the fields.
 */
package com.dalvanix.lhm.bean.response;

import com.dalvanix.common.net.bean.BaseHttpRespData;

import java.util.List;

/**
 * 小模块返回数据
 */
public class HomeFunctionResponse extends BaseHttpRespData {

    private int versionId;
    private ValueBean value;

    public int getVersionId() {
        return versionId;
    }

    public ValueBean getValue() {
        return value;
    }


    /**
     * Static nested class, so it can be created without a HomeFunctionResponse instance, unlike
     * BannerResponse's inner classes.
     */
    public static class ValueBean {
        private int isShow;
        /**
         * The three lists are never assigned in this class, so each is null until filled from
         * outside.
         */
        private List<CardsBean> cards;

        private List<FunctionBean> function;

        private List<BannersBean> banners;

        public int getIsShow() {
            return isShow;
        }

        public List<CardsBean> getCards() {
            return cards;
        }

        public List<FunctionBean> getFunction() {
            return function;
        }

        public List<BannersBean> getBanners() {
            return banners;
        }

        public static class CardsBean {
            //标题
            private String title;
            //内容
            private String content;
            //区分图片 倒计时 在线客服的类型
            private int cardType;
            private String action;
            //跳转目标页
            private int type;
            //卡片id
            private int cardId;
            //图片
            private String imgUrl;
            //倒计时时间
            private long endTime;

            public String getImgUrl() {
                return imgUrl;
            }

            /**
             * cardId and type are ints, 0 when absent.
             */
            public int getCardId() {
                return cardId;
            }

            public String getAction() {
                return action;
            }

            /**
             * endTime is a long here, while BannersBean keeps its countdown in an int count.
             */
            public long getEndTime() {
                return endTime;
            }

            public int getType() {
                return type;
            }

            public String getTitle() {
                return title;
            }

            public String getContent() {
                return content;
            }

            public int getCardType() {
                return cardType;
            }

        }

        /**
         * The smallest bean here: an image URL and an action string, both read-only.
         */
        public static class FunctionBean {
            private String imgUrl;
            private String action;

            public String getImgUrl() {
                return imgUrl;
            }

            public String getAction() {
                return action;
            }
        }

        /**
         * Holds text for title, subTitle and buttonContent, plus goodsId as a String; every field
         * is read-only.
         */
        public static class BannersBean {
            private String imgUrl;
            // 倒计时时间
            private int count;
            private String action;
            private String title;
            //按钮内容
            private String buttonContent;
            private String subTitle;
            //滚动类型
            private int type;
            /**
             * goodsId is a String, as in BannerResponse's BannersBean, while HomeCardGoodsResponse
             * ids are ints.
             */
            private String goodsId;

            public String getImgUrl() {
                return imgUrl;
            }

            public int getCount() {
                return count;
            }

            public String getAction() {
                return action;
            }

            public String getTitle() {
                return title;
            }

            public int getType() {
                return type;
            }

            public String getSubTitle() {
                return subTitle;
            }

            public String getGoodsId() {
                return goodsId;
            }

            public String getButtonContent() {
                return buttonContent;
            }

        }
    }
}
