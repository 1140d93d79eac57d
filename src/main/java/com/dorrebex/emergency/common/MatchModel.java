/*
 * Mutable result record for a contact search. It stores whether the query was Chinese, whether it
 * matched and whether wholly, a match position and index array, the matched contacts, and per-name
 * Chinese and pinyin match tables. Nothing in it links these values, so whoever fills it keeps
 * them consistent.
 */
package com.dorrebex.emergency.common;

import com.dorrebex.emergency.models.ContactsInfo;

import java.util.List;

/**
 * 联系人匹配结果模型
 */
public class MatchModel {
    /**
     * Booleans start false, matchPos starts 0 and every reference starts null until a setter runs.
     * A caller cannot tell an unset position from a match at 0.
     */
    private boolean isChinese;
    private boolean isMatch;
    private boolean isWholeMatch;

    private int matchPos;
    /**
     * The setters store these arrays and the list by reference, and the getters return that same
     * reference. Edits a caller makes to a returned array change the model.
     */
    private int[] matchIndex;
    private List<ContactsInfo> infos;

    private String[][] cnMatchArr;
    private String[][] pinYinMatchArr;
    private String[] nameArr;

    public int[] getMatchIndex() {
        return matchIndex;
    }

    public void setMatchIndex(int[] matchIndex) {
        this.matchIndex = matchIndex;
    }

    public boolean isMatch() {
        return isMatch;
    }

    public void setMatch(boolean match) {
        isMatch = match;
    }

    public boolean isChinese() {
        return isChinese;
    }

    public void setChinese(boolean chinese) {
        isChinese = chinese;
    }

    public boolean isWholeMatch() {
        return isWholeMatch;
    }

    public void setWholeMatch(boolean wholeMatch) {
        isWholeMatch = wholeMatch;
    }

    public int getMatchPos() {
        return matchPos;
    }

    public void setMatchPos(int matchPos) {
        this.matchPos = matchPos;
    }

    public String[][] getCnMatchArr() {
        return cnMatchArr;
    }

    public void setCnMatchArr(String[][] cnMatchArr) {
        this.cnMatchArr = cnMatchArr;
    }

    public String[][] getPinYinMatchArr() {
        return pinYinMatchArr;
    }

    public void setPinYinMatchArr(String[][] pinYinMatchArr) {
        this.pinYinMatchArr = pinYinMatchArr;
    }

    public String[] getNameArr() {
        return nameArr;
    }

    public void setNameArr(String[] nameArr) {
        this.nameArr = nameArr;
    }

    public List<ContactsInfo> getInfos() {
        return infos;
    }

    public void setInfos(List<ContactsInfo> infos) {
        this.infos = infos;
    }
}
