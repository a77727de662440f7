/*
 * Json page of organisations: each row reuses SysOrg's id and shortName and adds the full orgName
 * through getData().
 */
package com.brirono.xbs.assistant.bean;

import java.util.List;

/**
 * One page of organisations: {"data": [{id, shortName, orgName}, ...]}.
 */
public class DeviceOrgRespBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean extends SysOrg {
        private String orgName;

        public String getOrgName() {
            return orgName;
        }
    }
}
