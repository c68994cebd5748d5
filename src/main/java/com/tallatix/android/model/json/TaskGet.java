/*
 * Serves as both request and result for claiming a task reward: taskid goes out and data comes
 * back, with the status code held by the BaseBeen superclass. taskid is a String here, unlike the
 * int task_id of RankGrowthReward. data is null until set, so read the reward only after checking
 * that it is non-null.
 */
package com.tallatix.android.model.json;

/**
 * 领取任务奖励：请求带任务 id，结果写回 code 与 data（100 成功，105 已领取，203 需登录）
 */
public class TaskGet extends BaseBeen {

    private String taskid; // 任务id
    private Data data; // 获得的奖励

    public String getTaskid() {
        return taskid;
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * 奖励内容：塔豆、积分、成长值
     */
    public static class Data {
        private int tadou;
        private int score;
        private int growth;

        public int getTadou() {
            return tadou;
        }

        public void setTadou(int tadou) {
            this.tadou = tadou;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public int getGrowth() {
            return growth;
        }

        public void setGrowth(int growth) {
            this.growth = growth;
        }
    }
}
