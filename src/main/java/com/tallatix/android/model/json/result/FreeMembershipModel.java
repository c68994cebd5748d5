/*
 * Holds a single message string through a plain getter and setter.
 */
package com.tallatix.android.model.json.result;

public class FreeMembershipModel {
	String msg;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

}
