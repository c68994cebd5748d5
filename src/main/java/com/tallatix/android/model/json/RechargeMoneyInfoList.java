/*
 * Pairs the list of recharge amount options with a flag for whether a phone is bound; all members
 * are plain accessors, and the flag's setter is setBindPhone.
 */
package com.tallatix.android.model.json;

import java.util.List;

public class RechargeMoneyInfoList {

    private List<RechargeMoneyInfo> amountList;
    private boolean isBindPhone;

    public List<RechargeMoneyInfo> getAmountList() {
        return amountList;
    }

    public void setAmountList(List<RechargeMoneyInfo> amountList) {
        this.amountList = amountList;
    }

    public boolean isBindPhone() {
        return isBindPhone;
    }

    public void setBindPhone(boolean bindPhone) {
        isBindPhone = bindPhone;
    }
}
