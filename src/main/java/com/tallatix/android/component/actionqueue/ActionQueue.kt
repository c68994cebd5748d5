/*
 * Runs queued actions one at a time. add enqueues an action and starts the head if nothing is
 * running. popNext must be called when the current action finishes: it destroys that action and
 * starts the next. isRunning and mCurrentAction hold the state these calls share.
 */
package com.tallatix.android.component.actionqueue

import java.util.Comparator
import java.util.PriorityQueue

/**
 * 支持组件入栈时的整理优先级操作（1.优先级 2.入界顺序）
 * 支持组件独占弹出或正常出栈操作
 *
 */
class ActionQueue {

    companion object {
        private const val DEFAULT_INITIAL_CAPACITY: Int = 11

        private val mPriorityComparator: Comparator<Action<*>> = Comparator { a1, a2 ->
            val i = a1.mConfig.priority.compareTo(a2.mConfig.priority)
            // poll returns the smallest priority value first, and ties go to the smaller order.
            // For example, two actions at priority 0 with orders 2 and 1 run the order 1 action
            // first.
            if (i == 0) a1.mConfig.order.compareTo(a2.mConfig.order) else i
        }
    }

    private val mPriorityQueue: PriorityQueue<Action<*>> = PriorityQueue(DEFAULT_INITIAL_CAPACITY, mPriorityComparator)

    /**
     * 当前任务暂未完成时不会开启下一个任务，
     * 所以队列的开启，有[isRunning]管理。
     */
    private var isRunning = false
    private var mCurrentAction: Action<*>? = null

    fun add(action: Action<*>?) {
        action ?: return
        val contains = mPriorityQueue.contains(action)
        // An action that disallows duplicates is dropped if the running action has the same id,
        // while contains compares by badge and id.
        if (!action.mConfig.allowDuplicate && mCurrentAction != null && mCurrentAction!!.mId == action.mId) {
            return
        }
        if (action.mConfig.allowDuplicate || !contains) {
            mPriorityQueue.offer(action)
            tryPopNext()
        }
    }

    private fun tryPopNext() {
        if (mPriorityQueue.isEmpty() || isRunning) return
        isRunning = true
        mCurrentAction = mPriorityQueue.poll()
        // An exclusive action empties the queue before it runs, except for actions marked
        // keepOnExclusive.
        if (mCurrentAction!!.mConfig.isExclusive) clear()
        mCurrentAction!!.doAction()
    }

    fun popNext() {
        isRunning = false
        mCurrentAction?.onDestroy()
        mCurrentAction = null
        tryPopNext()
    }

    private fun clear() {
        val iterator = mPriorityQueue.iterator()
        while (iterator.hasNext()) {
            if (!iterator.next().mConfig.isKeepOnExclusive)
                iterator.remove()
        }
    }

    private fun forceClear() {
        mPriorityQueue.clear()
    }

    fun size(): Int {
        return mPriorityQueue.size
    }
}
