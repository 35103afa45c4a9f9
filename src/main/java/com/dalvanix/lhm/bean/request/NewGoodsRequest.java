/*
 * Request type for new goods that adds nothing to PageRequest.
 */
package com.dalvanix.lhm.bean.request;

public class NewGoodsRequest extends PageRequest {

}
