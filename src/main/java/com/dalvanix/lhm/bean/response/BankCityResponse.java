package com.dalvanix.lhm.bean.response;

import java.util.List;

public class BankCityResponse {

    private String province;
    private List<CityVosBean> cityVos;

    public String getProvince() {
        return province;
    }

    public List<CityVosBean> getCityVos() {
        return cityVos;
    }

    public static class CityVosBean {
        private String city;
        private int cityCode;

        public String getCity() {
            return city;
        }

        public int getCityCode() {
            return cityCode;
        }
    }
}
