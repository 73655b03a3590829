/*
 * Drives time-based value animations from a background timer that a Tween starts as soon as it is
 * constructed. Each tick calls update, which advances an elapsed-time clock by one sixtieth of a
 * second. It then interpolates each registered operation's TweenPeriod through its timing function
 * and reports the new value to its listeners. Operations that finish or were invalidated are
 * collected during the pass, then given completion callbacks, removed and notified. pause and
 * resume gate the clock, while stop cancels the timer and clears the shared instance.
 */
package com.galvitro.convertlibrary.tween

import com.galvitro.convertlibrary.tween.values.TimingFunction
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

class Tween : TweenOperation.OnTweenedValueChangeListener {

    companion object {
        /**
         * Shared instance; stop clears it, so the next newInstance call builds a new Tween with a
         * new timer.
         */
        private var instance: Tween? = null

        /**
         * Returns the same instance on every call until it is stopped; the timer only starts when
         * that instance is created.
         */
        fun newInstance(): Tween {
            var tween = instance
            if (tween != null)
                return tween

            instance = Tween()
            return instance!!
        }

        private const val TWEEN_FRAME_RATE = 1.0 / 60.0
        /**
         * Tick interval in milliseconds: 1/60 × 1000 = 16.67, which toLong truncates to 16.
         */
        private val WAIT_TIME = TimeUnit.MILLISECONDS.toMillis((TWEEN_FRAME_RATE * 1000.0).toLong())
    }

    private var tweenOperationList: MutableList<TweenOperation> = mutableListOf()
    /**
     * Filled during one update pass and emptied at its end, so operations are not removed from
     * tweenOperationList while that list is being iterated.
     */
    private var expiredTweenOperationList: MutableList<TweenOperation> = mutableListOf()
    private val timer: Timer = Timer()
    private var isPause = false

    fun getTimeOffset() : Double {
        return timeOffset
    }

    /**
     * Seconds of animation clock, advanced only by update ticks while not paused: ten ticks give
     * 10/60 ≈ 0.167.
     */
    private var timeOffset = 0.0
    /**
     * Used for any operation whose own timingFunction is null.
     */
    private var defaultTimingFunction: TimingFunction? = TimingFunction.TWEEN_TIMING_FUNCTION_LINEAR

    init {
        // Delay 0 and period WAIT_TIME run update repeatedly on the Timer's own thread.
        this.timer.schedule(object : TimerTask() {
            override fun run() {
                update()
            }
        }, 0, WAIT_TIME)
    }

    fun stop() {
        timer.cancel()
        // The shared reference is cleared only when it is this object, so stopping a separately
        // constructed Tween leaves the shared one in place.
        if (instance === this) instance = null
        timeOffset = 0.0
        isPause = false
    }

    /**
     * 一定間隔で呼び出される経過時間の更新、実際のアニメーション処理を行う
     */
    fun update(): Double {
        // While paused, the clock holds still, so animations continue from the same point after
        // resume.
        if (isPause) {
            return timeOffset
        }
        // 経過時間を更新する
        timeOffset += TWEEN_FRAME_RATE

        // 各アニメーションを呼び出す
        for (operation in tweenOperationList) {

            // アニメーション開始時間に達していないアニメーション処理はスキップする
            if (timeOffset <= operation.period.startOffset + operation.period.delay) {
                // With startOffset 1.0 and delay 0.5, the operation is first processed once
                // timeOffset exceeds 1.5.
                continue
            }

            // Nullチェック
            val period = operation.period
            val defaultTimingFunction = this.defaultTimingFunction
            val timingFunction = operation.timingFunction ?: defaultTimingFunction

            // 移動を無効化されたインスタンスが処理されないようにする
            if (operation.isInvalid) {
                // Invalidated operations get no value update and are expired at once; their
                // completion callbacks are suppressed below.
                expiredTweenOperationList.add(operation)
                continue
            }

            // 更新間隔毎に実行し、経過時間に基づいたTweenedValueを更新する
            if (timingFunction != null) {

                if (!operation.canUseBuiltAnimation) {
                    // The timing function receives elapsed time inside the period, start value,
                    // change and duration: start 0, end 10, duration 2, startOffset+delay 1 and
                    // timeOffset 2 give run(1.0, 0, 10, 2).
                    period.tweenedValue = if (timeOffset <= period.startOffset + period.delay + period.duration) {
                        timingFunction.run(
                            timeOffset - period.startOffset - period.delay,
                            period.startValue,
                            period.endValue - period.startValue,
                            period.duration
                        )
                    } else {
                        // 移動終了時は値を終了時の値に正確にする
                        expiredTweenOperationList.add(operation)
                        // Past the end, one last update carrying endValue is still delivered in
                        // the same pass that expires the operation.
                        period.endValue
                    }

                    operation.updateSelector.onUpdate(period)
                    operation.onUpdateListener?.onUpdate(period)
                }

                // Operations that can use a built animation get no per-tick values here and only
                // expire after the same end time.
                if (operation.canUseBuiltAnimation && timeOffset > period.startOffset + period.delay + period.duration) {
                    expiredTweenOperationList.add(operation)
                }
            }
        }

        // 終了したアニメーションを実行する
        for (operation in expiredTweenOperationList) {
            val selector = operation.completeSelector

            // コールバックを実行する
            if (!operation.isInvalid) {
                // The selector runs first, then the optional listener, and only if the operation
                // was not invalidated.
                selector.onComplete(operation.period)
            }
            if (!operation.isInvalid) {
                operation.onCompleteListener?.onComplete(operation.period)
            }

            // システムから削除する
            for (tweenOperation in tweenOperationList.toList()) {
                if (operation == tweenOperation) {
                    tweenOperationList.remove(tweenOperation)
                }
            }

            // 無効化を通知する
            operation.invalidationListener?.onInvalidation()
        }
        expiredTweenOperationList.clear()

        return timeOffset
    }

    fun addTweenOperation(operation: TweenOperation): TweenOperation {
        // Duplicates are not checked; an operation added twice is updated twice per tick.
        tweenOperationList.add(operation)
        return operation
    }

    fun pause() {
        // The timer keeps firing; update just returns early.
        isPause = true
    }

    fun resume() {
        isPause = false
    }

    override fun onChange(operation: TweenOperation, value: Double) {
    }

    interface OnUpdateListener {
        fun onUpdate(period: TweenPeriod)
    }

    interface OnCompleteListener {
        fun onComplete(period: TweenPeriod)
    }
}
