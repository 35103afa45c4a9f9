package com.dalvanix.lhm.bean;

/**
 * An entry of the "me" page grids: icon, label and the order tab it opens (none for common items).
 */
public class OrderBean {

    private int imagePath;
    private String name;
    private int type;

    public OrderBean(int imagePath, String name) {
        this.imagePath = imagePath;
        this.name = name;
    }

    public OrderBean(int imagePath, String name, int type) {
        this(imagePath, name);
        this.type = type;
    }

    public int getImagePath() {
        return imagePath;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
