// Stand-in for the city picker (com.lljjcoder, citypickerview), not served by any registry: only the members this app calls, written from its callers.
package com.lljjcoder.utils;

import com.lljjcoder.bean.CustomCityData;

import java.util.ArrayList;
import java.util.List;

/**
 * The small built-in data set of the stand-in (a few provinces, not all of China): one entry per
 * province, "province|city=district,district|city=...". Ids are positional: province 11, its first
 * city 1101, that city's first district 110101. Entries marked GAT are Hong Kong, Macao, Taiwan.
 */
public class CityData {
    private static final String[] DATA = {
            "北京市|北京市=东城区,西城区,朝阳区,丰台区,石景山区,海淀区",
            "天津市|天津市=和平区,河东区,河西区,南开区",
            "上海市|上海市=黄浦区,徐汇区,长宁区,静安区,普陀区,浦东新区",
            "江苏省|南京市=玄武区,秦淮区,鼓楼区,建邺区|苏州市=姑苏区,虎丘区,吴中区,相城区",
            "浙江省|杭州市=上城区,拱墅区,西湖区,滨江区|宁波市=海曙区,江北区,鄞州区",
            "湖北省|武汉市=江岸区,江汉区,硚口区,武昌区",
            "广东省|广州市=越秀区,海珠区,天河区,白云区|深圳市=罗湖区,福田区,南山区,宝安区|东莞市=莞城街道,南城街道,东城街道",
            "四川省|成都市=锦江区,青羊区,金牛区,武侯区",
            "GAT香港特别行政区|香港岛=中西区,湾仔区,东区|九龙=油尖旺区,深水埗区",
            "GAT澳门特别行政区|澳门半岛=花地玛堂区,大堂区",
            "GAT台湾省|台北市=中正区,大安区,信义区",
    };

    /** Provinces with their cities and districts; Hong Kong, Macao and Taiwan only if showGAT. */
    public static List<CustomCityData> provinces(boolean showGAT) {
        List<CustomCityData> provinces = new ArrayList<>();
        for (int p = 0; p < DATA.length; p++) {
            String entry = DATA[p];
            if (entry.startsWith("GAT")) {
                if (!showGAT) {
                    continue;
                }
                entry = entry.substring(3);
            }
            String[] parts = entry.split("\\|");
            String pid = String.valueOf(11 + p);
            CustomCityData province = new CustomCityData(pid, parts[0]);
            for (int c = 1; c < parts.length; c++) {
                String[] cityAndDistricts = parts[c].split("=");
                String cid = pid + String.format("%02d", c);
                CustomCityData city = new CustomCityData(cid, cityAndDistricts[0]);
                String[] districts = cityAndDistricts[1].split(",");
                for (int d = 0; d < districts.length; d++) {
                    city.getList().add(new CustomCityData(cid + String.format("%02d", d + 1), districts[d]));
                }
                province.getList().add(city);
            }
            provinces.add(province);
        }
        return provinces;
    }
}
