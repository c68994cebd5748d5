package com.dordevel.ffadsdk.Common.task.listener;

/**
 * 批量任务监听。START/SUCCESS/ERROR 作为进度码经 sendMessage 分发到 onProgress，
 * 取值避开 TaskHandler 的 502~506。
 */
public interface BatchTaskListener {

    int START = 601;
    int SUCCESS = 602;
    int ERROR = 603;

    void onStart();

    void onSuccess();

    void onError(Throwable e);
}
