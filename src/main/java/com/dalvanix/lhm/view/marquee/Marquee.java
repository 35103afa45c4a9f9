package com.dalvanix.lhm.view.marquee;

/**
 * One line of a MarqueeView: an avatar picture and a text.
 */
public class Marquee {
    private String imgUrl;
    private String title;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
