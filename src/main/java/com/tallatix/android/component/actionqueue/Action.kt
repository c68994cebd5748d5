/*
 * Base unit of work for ActionQueue. A subclass supplies a nonzero id, a config and its work in
 * onAction, and the queue starts it through doAction. The subclass is expected to signal its
 * OnActionFinishListener when the work ends, while doAction signals it only when onAction throws.
 */
package com.tallatix.android.component.actionqueue

import android.content.Context

/**
 * 队列中一切任务的原子操作
 */
abstract class Action<T> @JvmOverloads constructor(mContext: Context, protected val badge: T, mConfig: ActionConfig? = null) {

    protected var mContext: Context

    /**
     * 若需要此 Action 按照有序性顺序执行，需要动态地指定 order
     */
    var mConfig: ActionConfig
    val mId: Int

    protected lateinit var listener: OnActionFinishListener

    interface OnActionFinishListener {
        fun onActionFinish()
    }

    init {
        this.mContext = mContext
        // createId and createConfig run inside the base constructor, before subclass properties
        // are initialized, so they must not rely on subclass state. An id of 0 aborts
        // construction.
        mId = if (createId() == 0) throw IllegalStateException("必须在 createId 方法中 指定 action id.") else createId()
        // The config comes from the constructor argument if one was given, then from
        // createConfig(), then from a default built config.
        this.mConfig = mConfig ?: createConfig() ?: ActionConfig.Builder().build()
    }

    fun setActionFinishListener(listener: OnActionFinishListener) {
        this.listener = listener
    }

    /**
     * 设置空的结束监听后执行
     */
    fun setEmptyListenerAndDoAction() {
        setActionFinishListener(object : OnActionFinishListener {
            override fun onActionFinish() {
            }

        })
        doAction()
    }

    fun doAction() {
        try {
            onAction()
        } catch (e: Exception) {
            // The listener must already be set here, since it is lateinit.
            listener.onActionFinish()
            e.printStackTrace()
        }
    }

    abstract fun onAction()
    abstract fun createId(): Int
    abstract fun createConfig(): ActionConfig
    abstract fun onDestroy()

    /**
     * Two instances with the same badge and id are equal, which is how ActionQueue spots
     * duplicates.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is Action<*>) {
            if (other === this) true
            else (badge == other.badge) && (mId == other.mId)
        } else false
    }

    override fun hashCode(): Int {
        var result = mId
        result = 31 * result + badge!!.hashCode()
        return result
    }

    companion object {
        const val PRIORITY_HIGH: Int = Int.MAX_VALUE
        const val PRIORITY_NORMAL: Int = 0
        const val PRIORITY_LOW: Int = Int.MIN_VALUE
    }

}
