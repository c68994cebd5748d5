/*
 * Holds the reward amounts and level of one growth gift as boxed Integers with plain accessors.
 */
package com.tallatix.android.model.json.result;

/**
 * 成长等级礼包奖励；为 null 的项按 0 处理
 */
public class RankGrowthResultInfo {

    /**
     * Getters return the raw Integer; the null-as-0 rule is up to callers, e.g. tadou == null ? 0
     * : tadou.
     */
    private Integer tadou; // 塔豆
    private Integer point; // 积分
    private Integer growthLevel; // 礼包等级

    public Integer getTadou() {
        return tadou;
    }

    public void setTadou(Integer tadou) {
        this.tadou = tadou;
    }

    public Integer getPoint() {
        return point;
    }

    public void setPoint(Integer point) {
        this.point = point;
    }

    public Integer getGrowthLevel() {
        return growthLevel;
    }

    public void setGrowthLevel(Integer growthLevel) {
        this.growthLevel = growthLevel;
    }
}
