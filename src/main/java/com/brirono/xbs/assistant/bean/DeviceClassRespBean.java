package com.brirono.xbs.assistant.bean;

/**
 * One page of an organisation's classifies, in the same shape as DeviceSortRespBean.
 */
public class DeviceClassRespBean extends DeviceSortRespBean {
}
