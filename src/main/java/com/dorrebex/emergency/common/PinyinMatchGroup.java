/*
 * Mutable pair of an outer and an inner index.
 */
package com.dorrebex.emergency.common;

public class PinyinMatchGroup {
    /** 外层索引 */
    private int matchOutsideIndex;
    /** 内层索引 */
    private int matchInsideIndex;

    public PinyinMatchGroup() {
        // Both start at -1 rather than 0, so an unset group is distinct from index 0.
        matchOutsideIndex = -1;
        matchInsideIndex = -1;
    }

    public PinyinMatchGroup(int matchOutsideIndex, int matchInsideIndex) {
        // No range check: any int, including a negative one, is stored as given.
        this.matchOutsideIndex = matchOutsideIndex;
        this.matchInsideIndex = matchInsideIndex;
    }

    public int getMatchOutsideIndex() {
        return matchOutsideIndex;
    }

    public void setMatchOutsideIndex(int matchOutsideIndex) {
        this.matchOutsideIndex = matchOutsideIndex;
    }

    public int getMatchInsideIndex() {
        return matchInsideIndex;
    }

    public void setMatchInsideIndex(int matchInsideIndex) {
        this.matchInsideIndex = matchInsideIndex;
    }
}
