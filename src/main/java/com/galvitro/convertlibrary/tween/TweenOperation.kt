/*
 * Bundles one animation's period, target, interpolation function and callbacks for Tween.update to
 * read. Its listeners and flags have private setters. setInvalidationListener both stores the
 * listener and marks the operation invalid, so the next update expires it without completion
 * callbacks and then calls that listener.
 */
package com.galvitro.convertlibrary.tween

import com.galvitro.convertlibrary.tween.values.TimingFunction

class TweenOperation(
        val period: TweenPeriod, // 移動周期
        val target: Any, // 移動対象オブジェクト
        val updateSelector: Tween.OnUpdateListener, // 移動中コールバック
        val completeSelector: Tween.OnCompleteListener, // 移動完了時コールバック
        val timingFunction: TimingFunction? // 移動時補間方法
) {

    var onCompleteListener: Tween.OnCompleteListener? = null
        private set
    var onUpdateListener: Tween.OnUpdateListener? = null
        private set
    private var onInvalidationListener: OnInvalidationListener? = null
    val invalidationListener: OnInvalidationListener?
        get() = onInvalidationListener

    var isInvalid = false
        private set
    /**
     * When true, Tween skips value computation and callbacks for this operation.
     */
    @get:JvmName("canUseBuiltAnimation")
    var canUseBuiltAnimation = false
        private set


    fun setInvalidationListener(listener: OnInvalidationListener?) {
        this.onInvalidationListener = listener
        this.isInvalid = true
    }

    interface OnInvalidationListener {
        fun onInvalidation()
    }

    interface OnTweenedValueChangeListener {
        fun onChange(operation: TweenOperation, value: Double)
    }
}
