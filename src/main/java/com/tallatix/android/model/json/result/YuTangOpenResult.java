/*
 * One int flag; unset reads 0, the same as not joined.
 */
package com.tallatix.android.model.json.result;

/**
 * 鱼塘社区资格：0 未加入，1 已具备资格
 */
public class YuTangOpenResult {

    private int qualified;

    public int getQualified() {
        return qualified;
    }

    public void setQualified(int qualified) {
        this.qualified = qualified;
    }
}
