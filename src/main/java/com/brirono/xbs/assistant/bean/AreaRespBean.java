/*
 * Read-only holder for the area id under data; with no setters, values arrive only by reflection,
 * as Gson's fromJson sets them.
 */
package com.brirono.xbs.assistant.bean;

/**
 * Area lookup response: {"data": {"id": ...}}.
 */
public class AreaRespBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String id;

        public String getId() {
            return id;
        }
    }
}
