/*
 * Adds nothing to BaseHttpRespData; IuleNmsSubscriber casts every emitted item to this type.
 */
package com.dalvanix.lhm.bean;

import com.dalvanix.common.net.bean.BaseHttpRespData;

public class NmsBaseHttpRespData<T> extends BaseHttpRespData<T> {
}
