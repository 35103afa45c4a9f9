/*
 * Wraps view settings in a nested value: two int switches, a button title and a string-to-string
 * map.
 */
package com.dalvanix.lhm.bean.response;

import java.util.HashMap;

public class ViewConfigResponse {

    public Value value;

    public class Value {

        public int videoSwitch;
        public int splashSwitch;
        public String newPersonFreeButtonTitle;
        public HashMap<String,String> orderRegexp;
    }


}
