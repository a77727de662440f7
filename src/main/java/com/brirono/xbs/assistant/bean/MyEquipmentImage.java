package com.brirono.xbs.assistant.bean;

import java.io.Serializable;

/**
 * One device photo or floor plan; fileContent is its url.
 */
public class MyEquipmentImage implements Serializable {

    private String id;
    private String fileContent;

    public String getId() {
        return id;
    }

    public String getFileContent() {
        return fileContent;
    }
}
