package com.tallatix.android.component.ad.reward.api;

import b.a.ab;

import com.tallatix.android.model.json.result.TaskReward;
import com.tallatix.android.network.BaseResponse;

import g.c.f_2;
import g.c.t;

/**
 * Reward-video task endpoints. The play report and the add call both send the task id and a date
 * string as "id" and "datestr".
 */
public interface RewardVideoApi {
    @f_2(a = "/ci/user/task/getVedioTask")
    ab<BaseResponse<TaskReward>> getVideoTask();

    @f_2(a = "/ci/user/task/vedio/playReport")
    ab<BaseResponse<Object>> reportPlay(@t(a = "id") String id, @t(a = "datestr") String dataStr);

    @f_2(a = "/ci/user/task/vedio/add")
    ab<BaseResponse<Object>> addVideoTask(@t(a = "id") String id, @t(a = "datestr") String dataStr);
}
