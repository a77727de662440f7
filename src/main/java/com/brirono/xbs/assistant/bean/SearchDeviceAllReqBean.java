package com.brirono.xbs.assistant.bean;

/**
 * Search request: the keyword, and the classify to search in (left out to search all devices).
 */
public class SearchDeviceAllReqBean {

    private String search;
    private myEquipmentClassify myEquipmentClassify;

    public void setSearch(String search) {
        this.search = search;
    }

    public void setMyEquipmentClassify(myEquipmentClassify myEquipmentClassify) {
        this.myEquipmentClassify = myEquipmentClassify;
    }

    public static class myEquipmentClassify {
        private String id;

        public void setId(String id) {
            this.id = id;
        }
    }
}
