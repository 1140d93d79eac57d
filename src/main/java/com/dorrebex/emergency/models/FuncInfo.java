/*
 * Describes one function entry: its display name, image reference, numeric id or English name, and
 * its count of unprocessed items. It also collects string constants for function names and count
 * keys. The first constructor sets funId and leaves funcEnName null, while the second sets
 * funcEnName and leaves funId at 0. The unprocessed flag and count start at false and 0 and change
 * only through their setters.
 */
package com.dorrebex.emergency.models;

import java.io.Serializable;

public class FuncInfo implements Serializable {

    /**
     * English function names kept as constants so callers share one spelling; none of them is
     * referenced inside this class.
     */
    public static final String NAME_ALARM = "Alarm";
    public static final String NAME_SPECIAL_TREATMENT = "SpecialTreatment";
    public static final String NAME_ATAM_WARNING = "ATAMWarning";
    public static final String NAME_EMERGENCY_DOC = "EmergencyDoc";
    public static final String NAME_ER_CONTACT = "ERContact";
    public static final String NAME_ACCIDENT_REPORT = "AccidentReport";
    public static final String NAME_ACCIDENT_RECORD = "AccidentRecord";
    public static final String NAME_ENVIRREPORT = "EnvirReport";
    public static final String NAME_EMERGENCY_TASK = "EmergencyTask";
    public static final String NAME_SAFELEARN = "SafeLearn";
    public static final String NAME_SAFE_NOTICE = "SafeNotice";
    public static final String NAME_MESSAGE_ALARM = "message_alert";
    public static final String NAME_DANGER_IDENTITY = "DangerIdentity";
    public static final String NAME_INTELBRAS_ISIC = "IntelbrasISIC";
    public static final String NAME_MYMESSAGE = "My_Message";
    public static final String NAME_REPORT_STATISTICS = "ReportStatistics";
    public static final String NAME_STAFF_STATISTICS = "StaffStatistics";
    public static final String NAME_MYTASK = "MyTask";
    public static final String NAME_EMERGENCYREPO = "EmergencyRepo";

    /**
     * Returns null for entries built with the numeric-id constructor unless it was set later
     * through the setter.
     */
    public String getFuncEnName() {
        return funcEnName;
    }

    public void setFuncEnName(String funcEnName) {
        this.funcEnName = funcEnName;
    }

    private String funcName;
    private String funcImg;
    private int funId;
    private String funcEnName;

    /**
     * Flag and count are independent fields: setting the count does not set the flag, and nothing
     * in this class keeps the two in step.
     */
    private boolean isHaveUnProcess;//该功能是否有未处理信息
    private int unProcessCount;//该功能未处理信息总数

    /**
     * 首页功能具体info key 值
     */
    public static final String COUNT_WORK = "workCount";//工作
    public static final String COUNT_DANGER = "dangerCount";//隐患
    public static final String COUNT_REPORT = "reportCount";//待办
    public static final String COUNT_DEPT = "deptTask";//通知
    public static final String COUNT_MESSAGE = "messageCount";//消息
    public static final String COUNT_MYTASK = "myTask";//我的任务

    public FuncInfo(String funcName, String funcImg, int funId) {
        this.funcName = funcName;
        this.funcImg = funcImg;
        this.funId = funId;
    }

    public FuncInfo(String funcName, String funcImg, String funcEnName) {
        this.funcName = funcName;
        this.funcImg = funcImg;
        this.funcEnName = funcEnName;
    }

    public String getFuncName() {
        return funcName;
    }

    public void setFuncName(String funcName) {
        this.funcName = funcName;
    }

    public String getFuncImg() {
        return funcImg;
    }

    public void setFuncImg(String funcImg) {
        this.funcImg = funcImg;
    }

    public int getFunId() {
        return funId;
    }

    public void setFunId(int funId) {
        this.funId = funId;
    }

    public boolean isHaveUnProcess() {
        return isHaveUnProcess;
    }

    /**
     * Writes the isHaveUnProcess field; the setter name drops the "is" prefix in JavaBean style.
     */
    public void setHaveUnProcess(boolean haveUnProcess) {
        isHaveUnProcess = haveUnProcess;
    }


    public int getUnProcessCount() {
        return unProcessCount;
    }

    public void setUnProcessCount(int unProcessCount) {
        this.unProcessCount = unProcessCount;
    }
}
