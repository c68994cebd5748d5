/*
 * Holds task reward data: a list of incentive video rewards, a view role and a date string.
 */
package com.tallatix.android.model.json.result;

import java.io.Serializable;
import java.util.List;

/**
 * Serializing an instance also serializes the list and its elements, so TaskData.Reward must be
 * serializable as well.
 */
public class TaskReward implements Serializable{

	/**
	 * 激励视频信息
	 */
	private List<TaskData.Reward> incentiveVedioList;

	public List<TaskData.Reward> getIncentiveVedioList() {
		return incentiveVedioList;
	}

	public void setIncentiveVedioList(List<TaskData.Reward> list) {
		incentiveVedioList = list;
	}

	/**
	 * 用户视图身份
	 */
	private String viewRole;

	public void setViewRole(String viewRole) {
		this.viewRole = viewRole;
	}

	public String getViewRole() {
		return viewRole;
	}

	/**
	 * 日期
	 */
	private String datestr;

	public String getDatestr() {
		return datestr;
	}

	public void setDatestr(String datestr) {
		this.datestr = datestr;
	}

}
