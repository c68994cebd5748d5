/*
 * Holds a domain-switch flag, a flag for modifying a time interval, and the interval value itself,
 * each with a plain getter and setter.
 */
package com.tallatix.android.model.json.result;

public class DomainResult {

	private boolean isSwitchDomain;

	/**
	 * The modify flag and timeInterval are independent fields; nothing here requires the interval
	 * to be set when the flag is true.
	 */
	private boolean isModifyTimeInterval;

	private int timeInterval;

	public static final String SWITCH_DOMAIN = "switchDomain";

	public boolean isSwitchDomain() {
		return isSwitchDomain;
	}

	public void setSwitchDomain(boolean isSwitchDomain) {
		this.isSwitchDomain = isSwitchDomain;
	}

	public boolean isModifyTimeInterval() {
		return isModifyTimeInterval;
	}

	public void setModifyTimeInterval(boolean isModifyTimeInterval) {
		this.isModifyTimeInterval = isModifyTimeInterval;
	}

	public int getTimeInterval() {
		return timeInterval;
	}

	public void setTimeInterval(int timeInterval) {
		this.timeInterval = timeInterval;
	}

}
