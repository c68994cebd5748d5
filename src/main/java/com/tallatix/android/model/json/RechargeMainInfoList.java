/*
 * Lists the recharge methods on offer, each a RechargeType that pairs an int chooseType with
 * display text. typeList stays null until set, which is different from an empty list.
 */
package com.tallatix.android.model.json;

import java.util.List;

/**
 * 充值方式列表；每种方式的 chooseType 用于查询其金额选项
 */
public class RechargeMainInfoList {

    private List<RechargeType> typeList;

    public List<RechargeType> getTypeList() {
        return typeList;
    }

    public void setTypeList(List<RechargeType> typeList) {
        this.typeList = typeList;
    }

    /**
     * One recharge method. chooseType defaults to 0 when unset, and name and desc are plain text
     * that nothing here checks.
     */
    public static class RechargeType {
        private int chooseType; // 充值方式
        private String name; // 显示名称
        private String desc; // 说明

        public int getChooseType() {
            return chooseType;
        }

        public void setChooseType(int chooseType) {
            this.chooseType = chooseType;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }
}
