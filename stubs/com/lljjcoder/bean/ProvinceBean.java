// Stand-in for the city picker (com.lljjcoder, citypickerview), not served by any registry: only the members this app calls, written from its callers.
package com.lljjcoder.bean;

/** A picked province of the built-in data set. */
public class ProvinceBean {
    private final String id;
    private final String name;

    public ProvinceBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
