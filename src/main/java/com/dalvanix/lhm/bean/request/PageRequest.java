/*
 * Paging request that starts at offset 0 with 10 items per page.
 */
package com.dalvanix.lhm.bean.request;

/**
 * 翻页的请求
 */
public class PageRequest {
    public String type;

    public int offset = 0;
    public int limit = 10;
}
