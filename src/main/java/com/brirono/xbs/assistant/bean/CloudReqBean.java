/*
 * A plain mutable holder of three int codes and one string target id, each read and written only
 * through its getter and setter. Until they are set, the ints hold 0 and targetId holds null, so a
 * caller cannot tell an unset code from an explicit 0.
 */
package com.brirono.xbs.assistant.bean;

public class CloudReqBean {

    private int visableType;
    private int bussinessType;
    private int dicType;
    private String targetId;

    public int getVisableType() {
        return visableType;
    }

    public void setVisableType(int visableType) {
        this.visableType = visableType;
    }

    public int getBussinessType() {
        return bussinessType;
    }

    public void setBussinessType(int bussinessType) {
        this.bussinessType = bussinessType;
    }

    public int getDicType() {
        return dicType;
    }

    public void setDicType(int dicType) {
        this.dicType = dicType;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }
}
