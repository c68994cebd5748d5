/*
 * Holds a membership discount and two links, one to a member center and one to open membership,
 * all as plain strings.
 */
package com.tallatix.android.model.json.result;

public class MemberRelation {
    /**
     * discount is kept as text, so any numeric use must parse it first.
     */
    private  String discount;
    private  String memberCenterUrl;
    private  String memberOpenUrl;

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getMemberCenterUrl() {
        return memberCenterUrl;
    }

    public void setMemberCenterUrl(String memberCenterUrl) {
        this.memberCenterUrl = memberCenterUrl;
    }

    public String getMemberOpenUrl() {
        return memberOpenUrl;
    }

    public void setMemberOpenUrl(String memberOpenUrl) {
        this.memberOpenUrl = memberOpenUrl;
    }
}
