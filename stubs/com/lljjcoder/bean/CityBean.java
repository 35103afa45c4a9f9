// Stand-in for the city picker (com.lljjcoder, citypickerview), not served by any registry: only the members this app calls, written from its callers.
package com.lljjcoder.bean;

/** A picked city of the built-in data set. */
public class CityBean {
    private final String id;
    private final String name;

    public CityBean(String id, String name) {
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
