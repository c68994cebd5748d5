/*
 * Task endpoints: an initial tag, a task list by type, adding a task, and taking a growth task.
 * The query names differ, because the first three send taskid while the growth calls send task_id.
 */
package com.tallatix.android.network.api;

import com.tallatix.android.model.json.TaskGet;
import com.tallatix.android.model.json.result.TaskData;
import com.tallatix.android.model.json.result.TaskTagResult;
import com.tallatix.android.network.BaseResponse;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface TaskApi {
    @GET("/ci/user/task/getInitTaskTag")
    Observable<BaseResponse<TaskTagResult>> getInitTaskTag(@Query("taskid") String taskId);

    @GET("/ci/user/task/getTaskList")
    Observable<BaseResponse<TaskData>> getTaskList(@Query("taskid") String taskId, @Query("tasktype") int taskType);

    /**
     * responseDataType is passed through unchanged as a String query.
     */
    @GET("/ci/user/task/add")
    Observable<BaseResponse<TaskGet>> addTask(@Query("taskid") String taskId, @Query("responseDataType") String responseDataType);

    /**
     * This uses the same path as takeGrowthTaskByBook but also sends chapterId; a null chapterId
     * is left out of the URL.
     */
    @GET("/ci/user/growth/take/task")
    Observable<BaseResponse<Object>> takeGrowthTask(@Query("task_id") String taskId, @Query("chapterId") String chapterId, @Query("bookId") String bookId);

    @GET("/ci/user/growth/take/task")
    Observable<BaseResponse<Object>> takeGrowthTaskByBook(@Query("task_id") String taskId, @Query("bookId") String bookId);
}
