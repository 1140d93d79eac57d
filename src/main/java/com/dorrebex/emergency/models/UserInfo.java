/*
 * Holds the logged-in session in a single lazily created instance: the token, the operator field,
 * the display name, the role list with a comma-joined copy of it, and two function lists. The
 * private constructor forces every caller through getUserInstance, so all screens share the same
 * object. rolesString is only derived when buildRolesString runs, so it goes stale if rolesList
 * changes afterwards.
 */
package com.dorrebex.emergency.models;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前登录用户的会话信息（单例）。三个列表从不为 null，退出登录时原地清空。
 */
public class UserInfo {

    private static UserInfo userInstance;

    private String token;
    private String userOpera;
    private String cnName;
    private String rolesString;
    private List<RolesInfo> rolesList = new ArrayList<>();
    private List<FuncInfo> generalFuncList = new ArrayList<>();
    private List<FuncInfo> specialFuncList = new ArrayList<>();

    private UserInfo() {
    }

    /**
     * The instance is created on the first call and returned unchanged on every later call.
     */
    public static UserInfo getUserInstance() {
        if (userInstance == null) {
            userInstance = new UserInfo();
        }
        return userInstance;
    }

    /**
     * 由 rolesList 生成 rolesString：角色名以逗号连接，例如 "admin,leader"；没有角色时为 ""。
     */
    public void buildRolesString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rolesList.size(); i++) {
            // The comma goes before every name except the first, so the result never has a leading
            // or trailing comma.
            if (i > 0) {
                sb.append(",");
            }
            sb.append(rolesList.get(i).getRolesName());
        }
        rolesString = sb.toString();
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserOpera() {
        return userOpera;
    }

    public void setUserOpera(String userOpera) {
        this.userOpera = userOpera;
    }

    public String getCnName() {
        return cnName;
    }

    public void setCnName(String cnName) {
        this.cnName = cnName;
    }

    public String getRolesString() {
        return rolesString;
    }

    /**
     * This overwrites the derived string directly, and a later buildRolesString call replaces it
     * again.
     */
    public void setRolesString(String rolesString) {
        this.rolesString = rolesString;
    }

    /**
     * This returns the held list itself, so anything added to it changes the session.
     */
    public List<RolesInfo> getRolesList() {
        return rolesList;
    }

    public void setRolesList(List<RolesInfo> rolesList) {
        this.rolesList = rolesList;
    }

    public List<FuncInfo> getGeneralFuncList() {
        return generalFuncList;
    }

    public void setGeneralFuncList(List<FuncInfo> generalFuncList) {
        this.generalFuncList = generalFuncList;
    }

    public List<FuncInfo> getSpecialFuncList() {
        return specialFuncList;
    }

    public void setSpecialFuncList(List<FuncInfo> specialFuncList) {
        this.specialFuncList = specialFuncList;
    }
}
