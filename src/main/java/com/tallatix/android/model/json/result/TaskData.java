/*
 * Holds two kinds of task under one object: a list of Task and one IncentiveVedioTasks block whose
 * incentiveVedioList is a list of Reward, one per viewing. Every class here implements
 * Serializable with its own serialVersionUID, since Java serialization walks the whole graph and
 * fails with NotSerializableException on any field value whose class does not.
 */
package com.tallatix.android.model.json.result;

import java.io.Serializable;
import java.util.List;

/**
 * 任务列表（/ci/user/task/getTaskList）：普通任务及激励视频任务
 */
public class TaskData implements Serializable {

    /**
     * A fixed UID keeps earlier serialized forms readable after fields are added or removed.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Null until set; the list's own class must be serializable as well, which ArrayList is.
     */
    private List<Task> taskList; // 普通任务
    /**
     * Null when there is no video block.
     */
    private IncentiveVedioTasks incentiveVedioTasks; // 激励视频任务

    public List<Task> getTaskList() {
        return taskList;
    }

    public void setTaskList(List<Task> taskList) {
        this.taskList = taskList;
    }

    public IncentiveVedioTasks getIncentiveVedioTasks() {
        return incentiveVedioTasks;
    }

    public void setIncentiveVedioTasks(IncentiveVedioTasks incentiveVedioTasks) {
        this.incentiveVedioTasks = incentiveVedioTasks;
    }

    /**
     * 一个任务
     */
    public static class Task implements Serializable {
        /**
         * Fixed UID, for the same reason as the outer class.
         */
        private static final long serialVersionUID = 1L;

        private String taskId; // 任务id
        private String taskName; // 任务名
        private String finishCondition; // 完成条件
        private String rewardDesc; // 奖励说明
        /**
         * Primitive int, so an unset status reads 0, the value for not completed.
         */
        private int status; // 0 未完成，1 可领取，2 已领取

        public String getTaskId() {
            return taskId;
        }

        public void setTaskId(String taskId) {
            this.taskId = taskId;
        }

        public String getTaskName() {
            return taskName;
        }

        public void setTaskName(String taskName) {
            this.taskName = taskName;
        }

        public String getFinishCondition() {
            return finishCondition;
        }

        public void setFinishCondition(String finishCondition) {
            this.finishCondition = finishCondition;
        }

        public String getRewardDesc() {
            return rewardDesc;
        }

        public void setRewardDesc(String rewardDesc) {
            this.rewardDesc = rewardDesc;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

    /**
     * 激励视频任务：标题、会员提示及每一次观看的奖励
     */
    public static class IncentiveVedioTasks implements Serializable {
        /**
         * Fixed UID, for the same reason as the outer class.
         */
        private static final long serialVersionUID = 1L;

        private String taskName; // 标题
        private String viceTitle; // 副标题
        /**
         * Accessors are named isMemeber and setMemeber after the field; an unset value reads
         * false.
         */
        private boolean isMemeber; // 是否会员
        private String memberTip; // 会员提示
        /**
         * Kept as an unparsed string.
         */
        private String datestr; // 日期
        /**
         * Null until set; each entry is one Reward.
         */
        private List<Reward> incentiveVedioList; // 每次观看的奖励

        public String getTaskName() {
            return taskName;
        }

        public void setTaskName(String taskName) {
            this.taskName = taskName;
        }

        public String getViceTitle() {
            return viceTitle;
        }

        public void setViceTitle(String viceTitle) {
            this.viceTitle = viceTitle;
        }

        public boolean isMemeber() {
            return isMemeber;
        }

        public void setMemeber(boolean memeber) {
            isMemeber = memeber;
        }

        public String getMemberTip() {
            return memberTip;
        }

        public void setMemberTip(String memberTip) {
            this.memberTip = memberTip;
        }

        public String getDatestr() {
            return datestr;
        }

        public void setDatestr(String datestr) {
            this.datestr = datestr;
        }

        public List<Reward> getIncentiveVedioList() {
            return incentiveVedioList;
        }

        public void setIncentiveVedioList(List<Reward> incentiveVedioList) {
            this.incentiveVedioList = incentiveVedioList;
        }
    }

    /**
     * 看一次视频的奖励
     */
    public static class Reward implements Serializable {
        /**
         * Fixed UID, for the same reason as the outer class.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Primitive int, so a missing id reads 0.
         */
        private int id;
        /**
         * A string, not a number, so sorting by it is lexicographic: "10" comes before "9".
         */
        private String number; // 第几次观看
        /**
         * Text for display, not a count to compute with.
         */
        private String rewardNum; // 奖励数量文案
        /**
         * The three flags are primitives and read false when unset.
         */
        private boolean viewState; // 已观看
        private boolean receiveState; // 已领取
        private boolean receiveMember; // 奖励为会员

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getRewardNum() {
            return rewardNum;
        }

        public void setRewardNum(String rewardNum) {
            this.rewardNum = rewardNum;
        }

        public boolean isViewState() {
            return viewState;
        }

        public void setViewState(boolean viewState) {
            this.viewState = viewState;
        }

        public boolean isReceiveState() {
            return receiveState;
        }

        public void setReceiveState(boolean receiveState) {
            this.receiveState = receiveState;
        }

        public boolean isReceiveMember() {
            return receiveMember;
        }

        public void setReceiveMember(boolean receiveMember) {
            this.receiveMember = receiveMember;
        }
    }
}
