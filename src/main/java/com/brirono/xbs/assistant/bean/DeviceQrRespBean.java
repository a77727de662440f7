/*
 * A serializable response holder that pairs one MyEquipment with a list of MyEquipmentClassify
 * entries and two boolean permission flags. The flags default to false, and the equipment and list
 * stay null until set. Both nested types implement Serializable, so an instance can be written out
 * whole, provided the objects nested inside MyEquipment serialize as well.
 */
package com.brirono.xbs.assistant.bean;

import java.io.Serializable;
import java.util.List;

public class DeviceQrRespBean implements Serializable {

    private boolean addAble;
    private boolean editAble;
    private MyEquipment myEquipment;
    /**
     * The list is stored as passed, with no copy and no null check, so readers must handle null
     * and will see any later changes the caller makes.
     */
    private List<MyEquipmentClassify> myEquipmentClassifies;

    public boolean isAddAble() {
        return addAble;
    }

    public void setAddAble(boolean addAble) {
        this.addAble = addAble;
    }

    public boolean isEditAble() {
        return editAble;
    }

    public void setEditAble(boolean editAble) {
        this.editAble = editAble;
    }

    public MyEquipment getMyEquipment() {
        return myEquipment;
    }

    public void setMyEquipment(MyEquipment myEquipment) {
        this.myEquipment = myEquipment;
    }

    public List<MyEquipmentClassify> getMyEquipmentClassifies() {
        return myEquipmentClassifies;
    }

    public void setMyEquipmentClassifies(List<MyEquipmentClassify> myEquipmentClassifies) {
        this.myEquipmentClassifies = myEquipmentClassifies;
    }

}
