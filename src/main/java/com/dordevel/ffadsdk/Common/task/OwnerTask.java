/*
 * Base for background tasks tied to an owner such as an Activity, Fragment or View. The owner is
 * held through a WeakReference, so the task does not keep it alive. Each lifecycle hook forwards
 * to the listener only when a listener exists and the subclass's getMainHandler reports the owner
 * as still usable; progress is ignored.
 */
package com.dordevel.ffadsdk.Common.task;

import com.dordevel.ffadsdk.Common.task2.BackgroundTask;

import java.lang.ref.WeakReference;

public abstract class OwnerTask<Ower,Result> extends BackgroundTask<Result> {

    /**
     * Stays null until a non-null owner is supplied, in which case getOwner returns null.
     */
    protected WeakReference<Ower> owner;

    public OwnerTask(){}

    /*
     * 设置task并不会执行异步
     * */
    public OwnerTask(Ower owner) {
        if(owner!=null){
            this.owner = new WeakReference<>(owner);
        }
    }

    /**
     * 设置task拥有者
     */
    public void setOwner(Ower owner){
        // A null argument is ignored, so setOwner(null) keeps the previous owner rather than
        // clearing it.
        if(owner!=null){
            this.owner = new WeakReference<>(owner);
        }
    }

    /**
     * 获取task拥有者
     */
    public Ower getOwner(){
        if(owner==null){
            return null;
        }
        // Returns null once the owner has been garbage collected.
        return owner.get();
    }

    @Override
    protected void onSuccess(Result result) {
        if (getMainHandler() && getListener() != null) {
            getListener().onSuccess(result);
        }
    }

    @Override
    protected void onError(String msg, Throwable e) {
        if (getMainHandler() && getListener() != null) {
            getListener().onError(msg,e);
        }
    }

    @Override
    protected void onProgress(int progress,Object msg) {
        //nothing to do
    }

    @Override
    protected void onPreExecute() {
        if (getMainHandler() && getListener() != null) {
            getListener().onStart();
        }
    }

    @Override
    protected void onCancelled() {
        if (getMainHandler() && getListener() != null) {
            getListener().onCancel();
        }
    }

    /**
     * 主线程执行条件
     */
    protected abstract boolean getMainHandler();

}
