// Stand-in for the pinyin helper library, which is not served here (see the comment below).
package com.github.promeg.pinyinhelper;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Stand-in for the pinyin helper library, which is not served here: a small replacement with only
 * the members this app calls, handing the conversion on to pinyin4j.
 */
public class Pinyin {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * 汉字转为大写、无声调的拼音（多音字取第一个读音，ü写作V），非汉字原样返回
     */
    public static String toPinyin(char c) {
        String[] pinyins = readings(c);
        return pinyins == null ? String.valueOf(c) : pinyins[0];
    }

    /**
     * 是否为有拼音的汉字
     */
    public static boolean isChinese(char c) {
        return readings(c) != null;
    }

    private static String[] readings(char c) {
        try {
            String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            return pinyins == null || pinyins.length == 0 ? null : pinyins;
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }
}
