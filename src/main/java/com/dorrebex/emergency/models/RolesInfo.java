/*
 * Pairs a role's rolesName with its rolesCNName as a plain holder; the no-argument constructor
 * leaves both null until the setters fill them.
 */
package com.dorrebex.emergency.models;

public class RolesInfo {

    private String rolesName;
    private String rolesCNName;

    public RolesInfo(String rolesName,String rolesCNName) {
        this.rolesName = rolesName;
        this.rolesCNName = rolesCNName;
    }

    public RolesInfo() {
    }

    public String getRolesName() {
        return rolesName;
    }

    public void setRolesName(String rolesName) {
        this.rolesName = rolesName;
    }

    public String getRolesCNName() {
        return rolesCNName;
    }

    public void setRolesCNName(String rolesCNName) {
        this.rolesCNName = rolesCNName;
    }


}
