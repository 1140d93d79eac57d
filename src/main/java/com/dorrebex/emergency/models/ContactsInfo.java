/*
 * Holds one contact or expert entry, extending BaseIndexPinyinBean, and gives each entry a display
 * color from the first letter of its name. Each constructor stores its fields, converts the first
 * character of contactName with Pinyin.toPinyin, upper-cases the result and takes its first
 * letter. It then maps that letter through colorForKey into ownColor. The contact constructor
 * fills phone, fax, role and remarks, the expert one fills gender, profession and specialty, and
 * the name-only one fills just the name; any field a constructor does not take stays null.
 * getTarget hands contactName to the base class.
 */
package com.dorrebex.emergency.models;

import android.util.Log;

import com.github.promeg.pinyinhelper.Pinyin;
import com.dorrebex.emergency.widgets.BaseIndexPinyinBean;

import java.io.Serializable;

public class ContactsInfo extends BaseIndexPinyinBean implements Serializable{


    public static final String CONTACTS_INFO_EXTRA = "contactInfo";
    /**
     * Packed ARGB ints, one per initial letter A to Z, plus COLOR_OTHER for the "#" key.
     * colorForKey picks one by that letter.
     */
    private final int COLOR_A = -11750169;
    private final int COLOR_B = -16225;
    private final int COLOR_C = -4461;
    private final int COLOR_D = -1909826;
    private final int COLOR_E = -6052992;
    private final int COLOR_F = -6433806;
    private final int COLOR_G = -14717003;
    private final int COLOR_H = -207214;
    private final int COLOR_I = -8214795;
    private final int COLOR_J = -1380280;
    private final int COLOR_K = -6295480;
    private final int COLOR_L = -14003712;
    private final int COLOR_M = -15919294;
    private final int COLOR_N = -15326116;
    private final int COLOR_O = -6053997;
    private final int COLOR_P = -1454162;
    private final int COLOR_Q = -1186937;
    private final int COLOR_R = -12902388;
    private final int COLOR_S = -2195200;
    private final int COLOR_T = -3343262;
    private final int COLOR_U = -1388798;
    private final int COLOR_V = -9664245;
    private final int COLOR_W = -5520601;
    private final int COLOR_X = -2116169;
    private final int COLOR_Y = -8447884;
    private final int COLOR_Z = -13145770;
    private final int COLOR_OTHER = -951193;
    private String contactId;
    private String contactName;
    private String company;
    private String role;
    private int ownColor;
    private String remarks;
    /**
     * 联系人相关属性
     */
    private String cellphone;//手机
    private String telephone;//电话
    private String faxNum;//传真
    /**
     *  专家相关属性
     */
    private String gender;
    private String profession;
    private String specialty;


    /**
     * contactName must be non-empty: charAt(0) throws StringIndexOutOfBoundsException on "" and
     * NullPointerException on null, so no entry is built.
     */
    public ContactsInfo(String contactId, String contactName, String cellphone, String telephone,String faxNum, String company, String role,String remarks){
        this.contactId = contactId;
        this.contactName = contactName;
        this.cellphone = cellphone;
        this.telephone = telephone;
        this.faxNum =faxNum;
        this.company = company;
        this.role = role;
        this.remarks =remarks;

        //拼音的首字母
        String headerString = String.valueOf(Pinyin.toPinyin(contactName.charAt(0)).toUpperCase().charAt(0));
        // Example: a name starting with "z" upper-cases to "Z" and gets COLOR_Z; a name starting
        // with "7" keeps "7", which colorForKey does not match, so ownColor becomes 0.
        ownColor = colorForKey(headerString);
    }
    /**
     * Expert constructor; its argument order differs from the contact one, with gender before
     * contactName, and cellphone, faxNum, role and remarks stay null.
     */
    public ContactsInfo(String contactId,String gender, String contactName, String telephone, String company, String profession,String specialty){
        this.contactId = contactId;
        this.gender = gender;
        this.contactName = contactName;
        this.telephone = telephone;
        this.company = company;
        this.profession = profession;
        this.specialty = specialty;

        //拼音的首字母
        String headerString = String.valueOf(Pinyin.toPinyin(contactName.charAt(0)).toUpperCase().charAt(0));
        ownColor = colorForKey(headerString);
    }

    /**
     * Name-only constructor; every other text field stays null, and the same non-empty name rule
     * applies.
     */
    public ContactsInfo(String contactName){
        this.contactName = contactName;
        String headerString = String.valueOf(Pinyin.toPinyin(contactName.charAt(0)).toUpperCase().charAt(0));
        ownColor = colorForKey(headerString);
        Log.i("ContactsInfo", "ContactsInfo: "+headerString.charAt(0));

    }
    public String getContactName() {
        return contactName;
    }

    /**
     * ownColor is computed only in the constructors, so renaming here keeps the color chosen from
     * the old first letter.
     */
    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public int getOwnColor() {
        return ownColor;
    }

    public void setOwnColor(int ownColor) {
        this.ownColor = ownColor;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getFaxNum() {
        return faxNum;
    }

    public void setFaxNum(String faxNum) {
        this.faxNum = faxNum;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getSpecialty() {
        return specialty;
    }

    public void setSpecialty(String specialty) {
        this.specialty = specialty;
    }

    @Override
    public String getTarget() {
        return contactName;
    }


    /**
     * Exact, case-sensitive match on a one-character key: "A" to "Z" each pick their own color,
     * "#" picks COLOR_OTHER, and any other key, such as a digit or a lowercase letter, returns 0.
     */
    private int colorForKey(String key){
        switch (key){
            case "A":
                return COLOR_A;
            case "B":
                return COLOR_B;
            case "C":
                return COLOR_C;
            case "D":
                return COLOR_D;
            case "E":
                return COLOR_E;
            case "F":
                return COLOR_F;
            case "G":
                return COLOR_G;
            case "H":
                return COLOR_H;
            case "I":
                return COLOR_I;
            case "J":
                return COLOR_J;
            case "K":
                return COLOR_K;
            case "L":
                return COLOR_L;
            case "M":
                return COLOR_M;
            case "N":
                return COLOR_N;
            case "O":
                return COLOR_O;
            case "P":
                return COLOR_P;
            case "Q":
                return COLOR_Q;
            case "R":
                return COLOR_R;
            case "S":
                return COLOR_S;
            case "T":
                return COLOR_T;
            case "U":
                return COLOR_U;
            case "V":
                return COLOR_V;
            case "W":
                return COLOR_W;
            case "X":
                return COLOR_X;
            case "Y":
                return COLOR_Y;
            case "Z":
                return COLOR_Z;
            case "#":
                return COLOR_OTHER;
        }
        return 0;
    }
    @Override
    public String toString() {
        // Lists every text field; ownColor and the color constants are left out of the string.
        return "ContactsInfo{" +
                "contactId='" + contactId + '\'' +
                ", contactName='" + contactName + '\'' +
                ", cellphone='" + cellphone + '\'' +
                ", telephone='" + telephone + '\'' +
                ", faxNum='" + faxNum + '\'' +
                ", company='" + company + '\'' +
                ", role='" + role + '\'' +
                ", remarks='" + remarks + '\'' +
                ", gender='" + gender + '\'' +
                ", profession='" + profession + '\'' +
                ", specialty='" + specialty + '\'' +
                '}';
    }
}
