/*
 * A serializable record of one equipment class: its id, owning SysOrg, classify label, an order
 * value and a count. The two longs read 0 until set. Serializing it also requires the nested
 * SysOrg to be serializable.
 */
package com.brirono.xbs.assistant.bean;

import java.io.Serializable;

public class MyEquipmentClassify implements Serializable{

    private String id;
    private SysOrg sysOrg;
    private String classify;
    /**
     * Nothing in this file sorts by this value; it is only stored and returned.
     */
    private long order;
    private long classifyCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public SysOrg getSysOrg() {
        return sysOrg;
    }

    public void setSysOrg(SysOrg sysOrg) {
        this.sysOrg = sysOrg;
    }

    public String getClassify() {
        return classify;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public long getOrder() {
        return order;
    }

    public void setOrder(long order) {
        this.order = order;
    }

    public long getClassifyCount() {
        return classifyCount;
    }

    public void setClassifyCount(long classifyCount) {
        this.classifyCount = classifyCount;
    }

}
