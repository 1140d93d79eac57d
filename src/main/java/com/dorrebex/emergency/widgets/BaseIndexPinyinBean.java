/*
 * Base for list items that IndexBar and TitleItemDecoration group by letter. A subclass supplies
 * only the text through getTarget. The pinyin and tag fields stay null until IndexBar fills them,
 * and the class is Serializable so items can be passed with Java serialization.
 */
package com.dorrebex.emergency.widgets;

import java.io.Serializable;

/**
 * 可按拼音索引的数据基类。IndexBar.setSourceDatas 填入拼音和索引标签并排序，
 * TitleItemDecoration 按标签绘制分组标题。
 */
public abstract class BaseIndexPinyinBean implements Serializable {

    private String baseIndexPinyin;     //目标文字的拼音
    private String baseIndexTag;        //索引标签：拼音首字母A-Z，其他为"#"

    /**
     * @return 需要转为拼音的文字
     */
    public abstract String getTarget();

    public String getBaseIndexPinyin() {
        return baseIndexPinyin;
    }

    public void setBaseIndexPinyin(String baseIndexPinyin) {
        this.baseIndexPinyin = baseIndexPinyin;
    }

    public String getBaseIndexTag() {
        return baseIndexTag;
    }

    public void setBaseIndexTag(String baseIndexTag) {
        this.baseIndexTag = baseIndexTag;
    }
}
