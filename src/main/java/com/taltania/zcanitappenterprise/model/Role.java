package com.taltania.zcanitappenterprise.model;

import java.io.Serializable;

/**
 * The roleId stays null until set. A value of 4 (Constants.USER_ENTERPRISE_ADMIN) marks an
 * enterprise admin; any other value is a regular user.
 */
public class Role implements Serializable {

    private Integer roleId;

    public Integer getRoleId() {
        return roleId;
    }

    public void setRoleId(Integer roleId) {
        this.roleId = roleId;
    }
}
