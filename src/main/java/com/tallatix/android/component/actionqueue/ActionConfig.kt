/*
 * Immutable queue settings for an Action, copied once from a Builder whose setters return the
 * builder so calls can be chained.
 */
package com.tallatix.android.component.actionqueue

import java.util.concurrent.atomic.AtomicLong

/**
 * Action 的队列配置：优先级、入队顺序、是否独占、独占时是否保留、是否允许重复
 */
class ActionConfig private constructor(builder: Builder) {

    val priority: Int = builder.priority
    val order: Long = builder.order
    val isExclusive: Boolean = builder.exclusive
    val isKeepOnExclusive: Boolean = builder.keepOnExclusive
    val allowDuplicate: Boolean = builder.allowDuplicate

    class Builder {
        /**
         * Unless it is changed, priority is Action.PRIORITY_NORMAL and every boolean flag is
         * false.
         */
        internal var priority: Int = Action.PRIORITY_NORMAL
        // 默认按创建先后排序
        internal var order: Long = sOrder.incrementAndGet()
        internal var exclusive: Boolean = false
        internal var keepOnExclusive: Boolean = false
        internal var allowDuplicate: Boolean = false

        fun setPriority(priority: Int) = apply { this.priority = priority }
        fun setOrder(order: Long) = apply { this.order = order }
        fun setExclusive(exclusive: Boolean) = apply { this.exclusive = exclusive }
        fun setKeepOnExclusive(keep: Boolean) = apply { this.keepOnExclusive = keep }
        fun setAllowDuplicate(allow: Boolean) = apply { this.allowDuplicate = allow }
        fun build() = ActionConfig(this)
    }

    companion object {
        /**
         * Shared by all builders. Without setOrder, a builder created earlier gets a smaller
         * order, for example 1 then 2, whenever build is later called.
         */
        private val sOrder = AtomicLong()
    }
}
