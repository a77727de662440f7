package com.brirono.xbs.assistant.bean;

import java.util.List;

/**
 * One page of devices: {"data": [device, ...]}; data is null when a search finds nothing.
 */
public class DeviceListRespBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * A device row, with the url of its first photo.
     */
    public static class DataBean extends MyEquipment {
        private String imageUrl;

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
