// Stand-in for the city picker (com.lljjcoder, citypickerview), not served by any registry: only the members this app calls, written from its callers.
package com.lljjcoder.citywheel;

/**
 * The look and levels shared by CityConfig and CustomConfig, read by the picker dialog. The wheels
 * are the framework's NumberPicker, which draws its own rows, lines and shadows: visibleItemsCount,
 * drawShadows, line colour/height and a custom item layout are accepted but do not change them.
 */
public class WheelStyle {
    public String title = "选择地区";
    public int titleTextSize = 18;
    public String titleTextColor = "#585858";
    public String titleBackgroundColor = "#E9E9E9";
    public String confirmTextColor = "#0000FF";
    public String confirmText = "确定";
    public int confirmTextSize = 16;
    public String cancelTextColor = "#000000";
    public String cancelText = "取消";
    public int cancelTextSize = 16;
    public boolean showBackground = true;
    public boolean[] cyclic = {true, true, true};
    /** How many wheels: 1 province, 2 province and city, 3 also district. */
    public int levels = 3;

    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<B>> {
        final WheelStyle style;

        Builder(WheelStyle style) {
            this.style = style;
        }

        public B title(String title) {
            style.title = title;
            return (B) this;
        }

        public B titleTextSize(int size) {
            style.titleTextSize = size;
            return (B) this;
        }

        public B titleTextColor(String color) {
            style.titleTextColor = color;
            return (B) this;
        }

        public B titleBackgroundColor(String color) {
            style.titleBackgroundColor = color;
            return (B) this;
        }

        public B confirTextColor(String color) {
            style.confirmTextColor = color;
            return (B) this;
        }

        public B confirmText(String text) {
            style.confirmText = text;
            return (B) this;
        }

        public B confirmTextSize(int size) {
            style.confirmTextSize = size;
            return (B) this;
        }

        public B cancelTextColor(String color) {
            style.cancelTextColor = color;
            return (B) this;
        }

        public B cancelText(String text) {
            style.cancelText = text;
            return (B) this;
        }

        public B cancelTextSize(int size) {
            style.cancelTextSize = size;
            return (B) this;
        }

        public B showBackground(boolean show) {
            style.showBackground = show;
            return (B) this;
        }

        public B visibleItemsCount(int count) {
            return (B) this;
        }

        public B provinceCyclic(boolean cyclic) {
            style.cyclic[0] = cyclic;
            return (B) this;
        }

        public B cityCyclic(boolean cyclic) {
            style.cyclic[1] = cyclic;
            return (B) this;
        }

        public B districtCyclic(boolean cyclic) {
            style.cyclic[2] = cyclic;
            return (B) this;
        }

        public B drawShadows(boolean draw) {
            return (B) this;
        }

        public B setLineColor(String color) {
            return (B) this;
        }

        public B setLineHeigh(int height) {
            return (B) this;
        }
    }
}
