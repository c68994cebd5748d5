/*
 * Request body for claiming a growth task reward; task_id is an int and reads 0 until set.
 */
package com.tallatix.android.model.json;

/**
 * 成长任务奖励请求：任务 id
 */
public class RankGrowthReward {

    private int task_id; // 任务id

    public int getTask_id() {
        return task_id;
    }

    public void setTask_id(int task_id) {
        this.task_id = task_id;
    }
}
