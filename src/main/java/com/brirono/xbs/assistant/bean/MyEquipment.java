/*
 * A serializable record of one piece of equipment. It holds identity and catalogue text, lifetime
 * figures, location, contract and contact values, its class, its owning organisation and two image
 * lists. Every member is a bare field with a getter and setter, and no validation or conversion
 * happens anywhere. For Java serialization to succeed, every nested SysOrg, MyEquipmentClassify
 * and MyEquipmentImage object must also be serializable. MyEquipmentClassify is; the others are
 * declared elsewhere.
 */
package com.brirono.xbs.assistant.bean;

import java.io.Serializable;
import java.util.List;

public class MyEquipment implements Serializable{

    /**
     * The id is a String here, while serviceId and contact are longs, so the identifiers arrive in
     * different forms.
     */
    private String id;
    private String code;
    private String deviceName;
    private String deviceDescription;
    /**
     * Both lifetime figures are doubles and start at 0.0 until set, so an unset value reads as
     * zero rather than as missing.
     */
    private double serviceLife;
    private double averageLifeSpan;
    private String brand;
    private String specifications;
    private String model;
    private String company;
    private String technicalParameter;
    private int maintenanceTimes;
    private String deviceAddress;
    /**
     * Latitudes and longitudes are kept as two separate raw strings. No parsing or pairing happens
     * here; any caller that needs coordinates must convert them itself.
     */
    private String traceLatitudes;
    private String traceLongitudes;
    private String cityId;
    private String cityStr;
    /**
     * As primitive longs, serviceId and contact can never be null. An absent value reads as 0, so
     * 0 cannot be told apart from "not set".
     */
    private long serviceId;
    private String functionary;
    private long contact;
    private String operationCondition;
    private String propose;
    /**
     * This field holds a single class object, while DeviceQrRespBean carries a separate list of
     * classes next to its MyEquipment.
     */
    private MyEquipmentClassify myEquipmentClassify;
    /**
     * The contract dates and putInTime are plain strings; no date format is checked or enforced
     * anywhere.
     */
    private String contractStart;
    private String contractEnd;
    /**
     * This is shared by reference with whatever set it; it is not copied.
     */
    private SysOrg sysOrg;
    private String putInTime;
    private String remarks;
    private String search;
    /**
     * Both image lists use MyEquipmentImage and are stored as given. A null list stays null rather
     * than becoming empty.
     */
    private List<MyEquipmentImage> myEquipmentImages;
    private List<MyEquipmentImage> myEquipmentBluePrint;

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public SysOrg getSysOrg() {
        return sysOrg;
    }

    public void setSysOrg(SysOrg sysOrg) {
        this.sysOrg = sysOrg;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceDescription() {
        return deviceDescription;
    }

    public void setDeviceDescription(String deviceDescription) {
        this.deviceDescription = deviceDescription;
    }

    public double getServiceLife() {
        return serviceLife;
    }

    public void setServiceLife(double serviceLife) {
        this.serviceLife = serviceLife;
    }

    public double getAverageLifeSpan() {
        return averageLifeSpan;
    }

    public void setAverageLifeSpan(double averageLifeSpan) {
        this.averageLifeSpan = averageLifeSpan;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getSpecifications() {
        return specifications;
    }

    public void setSpecifications(String specifications) {
        this.specifications = specifications;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getTechnicalParameter() {
        return technicalParameter;
    }

    public void setTechnicalParameter(String technicalParameter) {
        this.technicalParameter = technicalParameter;
    }

    public int getMaintenanceTimes() {
        return maintenanceTimes;
    }

    public void setMaintenanceTimes(int maintenanceTimes) {
        this.maintenanceTimes = maintenanceTimes;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public String getTraceLongitudes() {
        return traceLongitudes;
    }

    public void setTraceLongitudes(String traceLongitudes) {
        this.traceLongitudes = traceLongitudes;
    }

    public String getTraceLatitudes() {
        return traceLatitudes;
    }

    public void setTraceLatitudes(String traceLatitudes) {
        this.traceLatitudes = traceLatitudes;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityStr() {
        return cityStr;
    }

    public void setCityStr(String cityStr) {
        this.cityStr = cityStr;
    }

    public long getServiceId() {
        return serviceId;
    }

    public void setServiceId(long serviceId) {
        this.serviceId = serviceId;
    }

    public String getFunctionary() {
        return functionary;
    }

    public void setFunctionary(String functionary) {
        this.functionary = functionary;
    }

    public long getContact() {
        return contact;
    }

    public void setContact(long contact) {
        this.contact = contact;
    }

    public String getOperationCondition() {
        return operationCondition;
    }

    public void setOperationCondition(String operationCondition) {
        this.operationCondition = operationCondition;
    }

    public String getPropose() {
        return propose;
    }

    public void setPropose(String propose) {
        this.propose = propose;
    }

    public MyEquipmentClassify getMyEquipmentClassify() {
        return myEquipmentClassify;
    }

    /**
     * Stores the reference itself, so changes made to the classify object afterwards show up
     * through this equipment too.
     */
    public void setMyEquipmentClassify(MyEquipmentClassify myEquipmentClassify) {
        this.myEquipmentClassify = myEquipmentClassify;
    }

    public String getContractStart() {
        return contractStart;
    }

    public void setContractStart(String contractStart) {
        this.contractStart = contractStart;
    }

    public String getContractEnd() {
        return contractEnd;
    }

    public void setContractEnd(String contractEnd) {
        this.contractEnd = contractEnd;
    }

    public String getPutInTime() {
        return putInTime;
    }

    public void setPutInTime(String putInTime) {
        this.putInTime = putInTime;
    }

    public List<MyEquipmentImage> getMyEquipmentImages() {
        return myEquipmentImages;
    }

    /**
     * The caller's list becomes this object's list, so adding to it later also changes what
     * getMyEquipmentImages returns.
     */
    public void setMyEquipmentImages(List<MyEquipmentImage> myEquipmentImages) {
        this.myEquipmentImages = myEquipmentImages;
    }

    public List<MyEquipmentImage> getMyEquipmentBluePrint() {
        return myEquipmentBluePrint;
    }

    public void setMyEquipmentBluePrint(List<MyEquipmentImage> myEquipmentBluePrint) {
        this.myEquipmentBluePrint = myEquipmentBluePrint;
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }
}
