/*
 * Collects a device save body through setters alone. With no getters, its values leave the object
 * only by reflective serialisation such as JsonUtil.toJson, whose default Gson also skips unset
 * strings. Related records are referenced by id through the small nested beans. Photos and floor
 * plans go as two lists of the same entry shape.
 */
package com.brirono.xbs.assistant.bean;

import java.util.List;

/**
 * Save request for a new or edited device. Boxed numbers stay null, and so out of the json, until set;
 * image entries carry fileStatus "add" or "delete".
 */
public class SaveEditDeviceReqBean {

    private String id;
    private String code;
    private String deviceName;
    private String remarks;
    private String brand;
    private String model;
    private String specifications;
    private String company;
    private String deviceAddress;
    private String cityId;
    private String deviceDescription;
    private String functionary;
    private Double averageLifeSpan;
    /**
     * Contract dates travel as plain text, so no date format is checked here; whatever string the
     * caller sets is sent unchanged.
     */
    private String contractStart;
    private String contractEnd;
    private String operationCondition;
    private String propose;
    private String technicalParameter;
    /**
     * Coordinates are strings too, so their precision and digits are exactly the text the caller
     * puts in.
     */
    private String traceLatitudes;
    private String traceLongitudes;
    private String putInTime;
    /**
     * A Long because an 11-digit value exceeds int's maximum of 2147483647. A leading zero would
     * not survive the conversion to a number.
     */
    private Long contact;
    /**
     * Only an id is sent for the classify and the organisation, so the body refers to existing
     * records as {"id": ...} rather than carrying their names.
     */
    private MyEquipmentClassifyBean myEquipmentClassify;
    private SysOrgBean sysOrg;
    private List<MyEquipmentImagesBean> myEquipmentImages;
    private List<MyEquipmentBluePrintBean> myEquipmentBluePrint;

    public void setId(String id) {
        this.id = id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setSpecifications(String specifications) {
        this.specifications = specifications;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setDeviceDescription(String deviceDescription) {
        this.deviceDescription = deviceDescription;
    }

    public void setFunctionary(String functionary) {
        this.functionary = functionary;
    }

    public void setAverageLifeSpan(Double averageLifeSpan) {
        this.averageLifeSpan = averageLifeSpan;
    }

    public void setContractStart(String contractStart) {
        this.contractStart = contractStart;
    }

    public void setContractEnd(String contractEnd) {
        this.contractEnd = contractEnd;
    }

    public void setOperationCondition(String operationCondition) {
        this.operationCondition = operationCondition;
    }

    public void setPropose(String propose) {
        this.propose = propose;
    }

    public void setTechnicalParameter(String technicalParameter) {
        this.technicalParameter = technicalParameter;
    }

    public void setTraceLatitudes(String traceLatitudes) {
        this.traceLatitudes = traceLatitudes;
    }

    public void setTraceLongitudes(String traceLongitudes) {
        this.traceLongitudes = traceLongitudes;
    }

    public void setPutInTime(String putInTime) {
        this.putInTime = putInTime;
    }

    public void setContact(Long contact) {
        this.contact = contact;
    }

    public void setMyEquipmentClassify(MyEquipmentClassifyBean myEquipmentClassify) {
        this.myEquipmentClassify = myEquipmentClassify;
    }

    public void setSysOrg(SysOrgBean sysOrg) {
        this.sysOrg = sysOrg;
    }

    public void setMyEquipmentImages(List<MyEquipmentImagesBean> myEquipmentImages) {
        this.myEquipmentImages = myEquipmentImages;
    }

    public void setMyEquipmentBluePrint(List<MyEquipmentBluePrintBean> myEquipmentBluePrint) {
        this.myEquipmentBluePrint = myEquipmentBluePrint;
    }

    public static class MyEquipmentClassifyBean {
        private String id;

        public void setId(String id) {
            this.id = id;
        }
    }

    public static class SysOrgBean {
        private String id;

        public void setId(String id) {
            this.id = id;
        }
    }

    /**
     * One image change: fileContent holds the url, and fileStatus picks adding or deleting. Any
     * field left null is dropped from the json by a default Gson.
     */
    public static class MyEquipmentImagesBean {
        private String id;
        private String fileContent;
        private String fileStatus;
        private String oldFileContent;

        public void setId(String id) {
            this.id = id;
        }

        public void setFileContent(String fileContent) {
            this.fileContent = fileContent;
        }

        public void setFileStatus(String fileStatus) {
            this.fileStatus = fileStatus;
        }

        public void setOldFileContent(String oldFileContent) {
            this.oldFileContent = oldFileContent;
        }
    }

    /**
     * Floor plans share the image entry's four fields. Gson serialises inherited fields, so this
     * subclass writes the same json and only gives the second list its own element type.
     */
    public static class MyEquipmentBluePrintBean extends MyEquipmentImagesBean {
    }
}
