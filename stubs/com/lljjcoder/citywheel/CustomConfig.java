// Stand-in for the city picker (com.lljjcoder, citypickerview), not served by any registry: only the members this app calls, written from its callers.
package com.lljjcoder.citywheel;

import com.lljjcoder.bean.CustomCityData;

import java.util.ArrayList;
import java.util.List;

/** Settings of CustomCityPicker: the caller's own data and the wheels. */
public class CustomConfig extends WheelStyle {
    public List<CustomCityData> cityData = new ArrayList<>();

    public enum WheelType {
        PRO, PRO_CITY, PRO_CITY_DIS
    }

    public static class Builder extends WheelStyle.Builder<Builder> {
        public Builder() {
            super(new CustomConfig());
        }

        public Builder setCityData(List<CustomCityData> data) {
            ((CustomConfig) style).cityData = data;
            return this;
        }

        public Builder setCityWheelType(WheelType type) {
            style.levels = type.ordinal() + 1;
            return this;
        }

        public CustomConfig build() {
            return (CustomConfig) style;
        }
    }
}
