package com.brirono.xbs.assistant.bean;

import java.io.Serializable;

/**
 * Organisation a device or classify belongs to. Serializable, since it travels inside MyEquipment.
 */
public class SysOrg implements Serializable {

    private String id;
    private String shortName;

    public String getId() {
        return id;
    }

    public String getShortName() {
        return shortName;
    }
}
