/*
 * Carries check-in reward text and a reward multiple for members, substituting built-in defaults
 * whenever the stored fields are empty.
 */
package com.tallatix.android.model.json.result;

import android.text.TextUtils;

public class CheckInMemberRelation {
	private String tipContent;
	private String jumpUrl;
	private String multiple;

	/**
	 * A null or empty multiple reads as "2"; the default is not written back, so a later
	 * setMultiple still takes effect.
	 */
	public String getMultiple() {
		if (TextUtils.isEmpty(multiple)) {
			return "2";
		}
		return multiple;
	}

	public String getJumpUrl() {
		return jumpUrl;
	}

	public void setJumpUrl(String jumpUrl) {
		this.jumpUrl = jumpUrl;
	}

	public void setTipContent(String tipContent) {
		this.tipContent = tipContent;
	}

	public void setMultiple(String multiple) {
		this.multiple = multiple;
	}

	public String getTipContent(boolean isMember) {
		// The default is returned but not stored, so each call follows the current
		// isMember.
		if (TextUtils.isEmpty(tipContent)) {
			return isMember ? "尊敬的会员，今日签到奖励翻倍" : "会员签到奖励翻倍";
		}
		return tipContent;
	}
}
