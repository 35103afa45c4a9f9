/*
 * Checks whether an order number fits the pattern configured for its order type. checkOrder
 * rejects empty input and reads the view configuration cached by the ApiRequestUtil singleton,
 * asking it to reload when absent. It then looks up the regex stored under "lhm" plus the type and
 * requires the whole order string to match.
 */
package com.dalvanix.lhm.ui.order;

import android.text.TextUtils;
import android.util.Log;

import com.dalvanix.lhm.bean.response.ViewConfigResponse;
import com.dalvanix.lhm.util.ApiRequestUtil;

import java.util.Map;
import java.util.regex.Pattern;

public class OrderCheckUtil {

    public boolean checkOrder(String type, String order) {
        if (TextUtils.isEmpty(order) || TextUtils.isEmpty(type)) {
            Log.e("领惠猫项目", "领惠猫项目:" + TextUtils.isEmpty(order) + "  " + TextUtils.isEmpty(type) + "   " + order + "  " + type);
            return false;
        }

        ViewConfigResponse configResponse = ApiRequestUtil.getInstance().getViewConfigResponse();
        if (configResponse == null || configResponse.value == null || configResponse.value.orderRegexp == null) {
            // The reload is only started here and this call still returns false, so a later check
            // can pass once loading has finished.
            ApiRequestUtil.getInstance().loadViewConfig();
            Log.e("领惠猫项目", "领惠猫项目:获取不到配置");
            return false;
        }
        Map<String, String> map = configResponse.value.orderRegexp;
        // For type "2" the key is "lhm2"; a type with no entry or an empty pattern ends in false.
        String orderRegexp = map.get(String.format("lhm%s", type));
        if (TextUtils.isEmpty(orderRegexp)) {
            Log.e("领惠猫项目", "领惠猫项目:获取不到配置内容");
            return false;
        }
        Pattern pattern = Pattern.compile(orderRegexp);

        // matches() needs the entire order string to fit the pattern, not just a part of it.
        if (pattern.matcher(order).matches()) {
            return true;
        }
        Log.e("领惠猫项目", "领惠猫项目:配置不包含当前订单");

        return false;
    }
}
