package com.yalantis.ucrop.entity;

import java.io.Serializable;

/**
 * Stand-in for the photo picker's media entry: a picked image (local file path or network url)
 * with the id it has on the server, if any.
 */
public class LocalMedia implements Serializable {

    private String id;
    private String path;
    private String compressPath;
    private int type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public void setType(int type) {
        this.type = type;
    }
}
