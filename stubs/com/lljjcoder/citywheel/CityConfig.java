// Stand-in for the city picker (com.lljjcoder, citypickerview), not served by any registry: only the members this app calls, written from its callers.
package com.lljjcoder.citywheel;

/** Settings of CityPickerView (the built-in data set): wheels, preselected names, GAT. */
public class CityConfig extends WheelStyle {
    public String defaultProvince = "";
    public String defaultCity = "";
    public boolean showGAT;

    public enum WheelType {
        PRO, PRO_CITY, PRO_CITY_DIS
    }

    public static class Builder extends WheelStyle.Builder<Builder> {
        public Builder() {
            super(new CityConfig());
        }

        private CityConfig config() {
            return (CityConfig) style;
        }

        public Builder setCityWheelType(WheelType type) {
            style.levels = type.ordinal() + 1;
            return this;
        }

        public Builder province(String province) {
            config().defaultProvince = province;
            return this;
        }

        public Builder city(String city) {
            config().defaultCity = city;
            return this;
        }

        /** The wheels' rows are the framework's own; see WheelStyle. */
        public Builder setCustomItemLayout(int layoutId) {
            return this;
        }

        public Builder setCustomItemTextViewId(int textViewId) {
            return this;
        }

        public Builder setShowGAT(boolean showGAT) {
            config().showGAT = showGAT;
            return this;
        }

        public CityConfig build() {
            return config();
        }
    }
}
