package com.brirono.xbs.assistant.bean;

import java.util.List;

/**
 * One page of classifies: {"data": [classify, ...]}.
 */
public class DeviceSortRespBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean extends MyEquipmentClassify {
    }
}
