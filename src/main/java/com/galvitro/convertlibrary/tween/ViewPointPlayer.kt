package com.galvitro.convertlibrary.tween

import com.galvitro.convertlibrary.tween.values.AnimationData
import com.galvitro.convertlibrary.tween.values.AnimationDirection
import com.galvitro.convertlibrary.tween.values.CameraAngle
import com.galvitro.convertlibrary.tween.values.TimingFunction
import com.galvitro.mathlibrary.math.Vector2
import timber.log.Timber
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * ViewPoint animation player
 * This class calculate the animation data from List of ViewPoints, get the duration for animation,
 * start animation(animate)AND stop/continue animation, relay operation.
 */
class ViewPointPlayer(
    private val viewPoints: List<ViewPoint>,
    /**
     * The listener for the event which fired before the animation start.
     */
    private val onViewPointPrepareListener: OnViewPointPrepareListener,
    /**
     * The listener for the event which fired while animation in progress.
     */
    private val onViewPointUpdateListener: OnViewPointUpdateListener,
    /**
     * The listener for the event which fired between two animation if relay operation runs.
     */
    private val onViewPointRelayListener: OnViewPointRelayListener,
    /**
     * The listener for the event which fired after the animation completed.
     */
    private val onViewPointCompletionListener: OnViewPointCompletionListener
) : Tween.OnUpdateListener,
    Tween.OnCompleteListener {
    /**
     * duration of the current transition between two points.
     */
    private var animationDuration: Double = 0.0

    /**
     * TweenOperation holds property of the tween to be animated, how to be animated, callbacks etc., and
     * this object shall be added to the tween cycle. Therefore, when continuing a tween, this
     * object is needed.
     */
    private var currentOperation: TweenOperation? = null

    /**
     * Index of the point list - get the target viewpoint at the looping.
     * if you need to pause or continue to tween animation,
     * you called animate(start = currentPointIndex).
     */
    private var currentPointIndex : Int =0

    /**
     * indicate the current value of the tween.
     */
    private var lastRatio = TWEEN_START_RATIO.toDouble()

    // What to use for easing on a tween
    private var easingType: TimingFunction? = null

    // ViewPoint before tween.
    private var startPoint: ViewPoint? = null

    /**
     * true when the whole animation sequence has completed.
     */
    private var isCompletion = false

    /**
     * if true, animation have delay time so this property provide the way to identify.
     */
    private var withDelay = false

    /**
     * provide the way to change the viewpoint velocity.
     */
    private var durationFactor = DURATION_FACTOR_DEFAULT

    /**
     * listener for the event when the tween update
     */
    interface OnViewPointUpdateListener {
        /**
         * on update, pass the calculated viewpoint.
         */
        fun onUpdate(viewPoint: ViewPoint)
    }

    /**
     * listener for the event before the animation start
     */
    interface OnViewPointPrepareListener {
        /**
         * on prepare, pass the start viewpoint so that can prepare before animation start.
         */
        fun onPrepare(viewPoint: ViewPoint)
    }

    /**
     * listener for the event for relaying animation.
     */
    interface OnViewPointRelayListener {
        // animation need to be relayed.
        fun onRelay(player: ViewPointPlayer)
    }

    /**
     * listener for the event for completion the animation sequence
     */
    interface OnViewPointCompletionListener {
        // animation completion. because of animation sequence finished.
        fun onCompletion()
    }

    /**
     * internal callback from tween, when the tween complete. if the last point is reached, notify the
     * completion, otherwise request the relay to the next point.
     */
    override fun onComplete(period: TweenPeriod) {
        Timber.d("completion callback: ${viewPoints.size.toLong()}")
        // The ratio is reset so the next transition starts from 0.
        lastRatio = TWEEN_START_RATIO.toDouble()
        // currentPointIndex always holds the target of the transition that just finished. Reaching
        // the last index ends the sequence; any other index hands control to the relay listener,
        // which is expected to continue.
        if (viewPoints.size - 1 == currentPointIndex) {
            // when complete to the end of play list, every operation complete.
            isCompletion = true
            onViewPointCompletionListener.onCompletion()
            // Clearing the operation makes later updateDuration and stopAnimation calls no-ops
            // once the sequence has ended.
            currentOperation = null
        } else {
            onViewPointRelayListener.onRelay(this)
        }
    }

    /**
     * internal callback from tween, when the tween update. calculate the each property(position, rotation,
     * angle of view) for the current ratio.
     */
    override fun onUpdate(period: TweenPeriod) {
        val ratio = period.tweenedValue

        // target ViewPoint of the current transition.
        val endPoint = viewPoints[currentPointIndex]

        // parse the rotation for post.
        val parsedToward = parsedTowardPoint(startPoint!!, endPoint)
        // position in view scaled by the ratio.
        val currentPosX =
            startPoint!!.cameraAngle.posXInView + (parsedToward.cameraAngle.posXInView - startPoint!!.cameraAngle.posXInView) * ratio
        val currentPosY =
            startPoint!!.cameraAngle.posYInView + (parsedToward.cameraAngle.posYInView - startPoint!!.cameraAngle.posYInView) * ratio
        // parse the rotation for the camera.
        val currentRotationTowardPoint = parseRotationToward(parsedToward, ratio)
        // interpolate the angle of view by the ratio.
        val currentAov =
            startPoint!!.cameraAngle.angleOfView + (parsedToward.cameraAngle.angleOfView - startPoint!!.cameraAngle.angleOfView) * ratio
        // viewPoint that object pass through the caller object.
        val drivingViewPoint =
            ViewPoint(
                CameraAngle(
                    currentPosX,
                    currentPosY,
                    currentAov,
                    currentRotationTowardPoint,
                ),
                AnimationData(
                    animationDuration,
                    parsedToward.animationData.direction,
                    parsedToward.animationData.easingType,
                    0.0,
                ),
            )

        // lastRatio records the latest eased value; onComplete resets it.
        lastRatio = ratio
        onViewPointUpdateListener.onUpdate(drivingViewPoint)
    }

    /**
     * public method to change the duration time.
     * @param newFactor
     * A bigger value speeds the animation up, a smaller value slows it down.
     */
    fun updateDuration(newFactor: Double) {
        val currentFactor = durationFactor
        // The caller's factor is scaled by ANIMATION_DURATION_FACTOR_RATIO, so passing 1.25 gives
        // a factor of 1.0. currentFactor keeps the old value, which is needed to rescale the
        // running operation below.
        durationFactor = newFactor / ANIMATION_DURATION_FACTOR_RATIO

        if (currentOperation != null) {
            // The tween is paused while duration and start offset are rewritten, so no frame is
            // computed from a half-updated period.
            val tweenInstance = Tween.newInstance()
            tweenInstance.pause()

            // parsing the animation duration, if the velocity is changed.
            val velocity = currentOperation!!.period.duration
            Timber.d("before velocity:$velocity newFactor:$newFactor currentFactor:$currentFactor")
            // The remaining duration scales by old factor over new factor. For example, a duration
            // of 10 with the factor going from 1 to 2 becomes 5.
            currentOperation!!.period.duration = velocity * currentFactor / durationFactor
            Timber.d("after velocity:${currentOperation!!.period}")

            // calculating spend time for keeping the animation ratio.
            val elapsedTime = tweenInstance.getTimeOffset() - currentOperation!!.period.startOffset - currentOperation!!.period.delay
            // set frame position for animation.
            currentOperation!!.period.addStartOffset(elapsedTime - currentFactor * elapsedTime / durationFactor)

            tweenInstance.resume()
        }
    }

    /**
     * start animation with calculating the animation duration and animation time period.
     * @param startIndex
     * the indicated point will animated start point.In general, the default value is number 0.
     */
    fun animate(startIndex: Int = 0) {
        isCompletion=false
        currentPointIndex =startIndex
        Timber.d(viewPoints.toString())
        // The post-increment reads the start point at startIndex and leaves currentPointIndex on
        // the target point. The list therefore needs an element at startIndex + 1, or the next
        // read throws.
        val startPoint = viewPoints[currentPointIndex++]
        Timber.d(
            "Animation from > ${startPoint.index}: rotation: ${startPoint.cameraAngle.rotation}, AOV: ${startPoint.cameraAngle.angleOfView}, index: ${currentPointIndex - 1}",
        )
        val endPoint = viewPoints[currentPointIndex]
        Timber.d("Animation to > ${endPoint.index}: rotation: ${endPoint.cameraAngle.rotation}, AOV: ${endPoint.cameraAngle.angleOfView}, direction: ${endPoint.animationData.direction}, index: $currentPointIndex")
        // calculate the animation duration between two points.
        animationDuration = parseTransitionVelocity(startPoint, parsedTowardPoint(startPoint, endPoint))
        this.startPoint = startPoint
        // The easing of the start point, not the target, drives this transition.
        this.easingType = startPoint.animationData?.easingType

        // Listeners are prepared with the start point before the tween operation is queued.
        onViewPointPrepareListener.onPrepare(this.startPoint!!)
        processAnimation(animationDuration, easingType, withDelay)
    }

    /**
     * stop the current animation.
     * @param listener
     * listener set on the current operation for its invalidation.
     */
    fun stopAnimation(listener: TweenOperation.OnInvalidationListener) {
        if (currentOperation != null){
            if (withDelay){
                // With the display delay in use, the operation's delay is put back to the start
                // point's own delay before the operation is invalidated.
                currentOperation!!.period.delay = viewPoints[currentPointIndex - 1].animationData.delayTime
            }
            currentOperation!!.setInvalidationListener(listener)
        }
        // The reference is dropped even when no operation was running, so the player never keeps a
        // stopped operation.
        currentOperation = null
    }

    /**
     * continue the animation to the next point after the animation is stopped.
     * the delay time of the start point is used.
     */
    fun continueAnimation() {
        // The previous target becomes the new start and the index moves to the next target.
        // Calling this on the last point reads past the list and throws.
        startPoint = viewPoints[currentPointIndex++]
        val endPoint = viewPoints[currentPointIndex]
        val currentToward = parsedTowardPoint(startPoint!!, endPoint)
        Timber.d(
            "update to > ${currentToward.index}: rotation: ${currentToward.cameraAngle.rotation}, parsedToward.angleOfView}, direction: ${currentToward.animationData.direction}, index: $currentPointIndex",
        )
        animationDuration = parseTransitionVelocity(startPoint!!, currentToward)
        easingType = startPoint?.animationData?.easingType
        // A continued transition always uses the start point's own delay, never the fixed display
        // delay.
        processAnimation(animationDuration, easingType, false)
    }

    /**
     * get the total animation duration from the given point to the last point,
     * including the delay time of each point.
     * @param startIndex
     * the alternative position on the animation.
     * @return total duration.
     */
    fun getAnimationDuration(startIndex: Int = 0): Double {
        val currentIndex = startIndex
        val numOfPoints = viewPoints.size
        // A start at or after the last point has no transition, so 0 is returned. This also covers
        // an empty list.
        if (numOfPoints - currentIndex <= 1) {
            // if current point is last point, animation won't occur.
            return 0.0
        }
        else {
            var totalVelocity = 0.0
            // Each pair (i-1, i) adds its transition time plus the delay of its end point. The
            // delay of the first start point is not counted. The current durationFactor is applied
            // to every pair.
            for (i in currentIndex + 1 until numOfPoints) {
                val startPoint = viewPoints[i - 1]
                val endPoint = viewPoints[i]
                // calculate the animation duration between two points.
                totalVelocity += parseTransitionVelocity(
                    startPoint,
                    parsedTowardPoint(startPoint, endPoint),
                ) + endPoint.animationData.delayTime
            }
            return totalVelocity
        }
    }

    /**
     * parsing the duration between two points.
     * expect to duration and angle of view and rotation to calculate the velocity between two points.
     * @param startPoint
     * start viewpoint of animation.
     * @param parsedEndPoint
     * end viewpoint of animation.
     * @return time of duration between two points.
     */
    private fun parseTransitionVelocity(
        startPoint: ViewPoint,
        parsedEndPoint: ViewPoint,
    ): Double {
        Timber.d("parseTransitionVelocity")
        // The default distance is the straight rotation difference. The direction cases below
        // replace it when the move has to wrap around 2π.
        var d =
            sqrt(
                (parsedEndPoint.cameraAngle.rotation.x - startPoint.cameraAngle.rotation.x).pow(2.0) + (parsedEndPoint.cameraAngle.rotation.y - startPoint.cameraAngle.rotation.y).pow(
                    2.0,
                ),
            )
        var isFullDirection = false
        when (startPoint.animationData.direction) {
            AnimationDirection.DIRECTION_UP -> {
                // UP moves y downward. When the target is not below the start, the path wraps, so
                // the distance is start + 2π − end. For example, going from 1 to 2 travels 2π − 1.
                if (parsedEndPoint.cameraAngle.rotation.y >= startPoint.cameraAngle.rotation.y) {
                    d =
                        sqrt(
                            (parsedEndPoint.cameraAngle.rotation.x - startPoint.cameraAngle.rotation.x).pow(
                                2.0,
                            ) +
                                (startPoint.cameraAngle.rotation.y + 2 * Math.PI - parsedEndPoint.cameraAngle.rotation.y).pow(
                                    2.0,
                                ),
                        )
                }
                isFullDirection = true
            }
            AnimationDirection.DIRECTION_DOWN -> {
                // DOWN moves y upward. When the target is not above the start, the distance is end
                // + 2π − start.
                if (startPoint.cameraAngle.rotation.y >= parsedEndPoint.cameraAngle.rotation.y) {
                    d =
                        sqrt(
                            (parsedEndPoint.cameraAngle.rotation.x - startPoint.cameraAngle.rotation.x).pow(
                                2.0,
                            ) +
                                (parsedEndPoint.cameraAngle.rotation.y + 2 * Math.PI - startPoint.cameraAngle.rotation.y).pow(
                                    2.0,
                                ),
                        )
                }
                isFullDirection = true
            }
            AnimationDirection.DIRECTION_RIGHT -> {
                // RIGHT increases x, so a target at or left of the start wraps by 2π.
                if (startPoint.cameraAngle.rotation.x >= parsedEndPoint.cameraAngle.rotation.x) {
                    d =
                        sqrt(
                            (parsedEndPoint.cameraAngle.rotation.x + 2 * Math.PI - startPoint.cameraAngle.rotation.x).pow(
                                2.0,
                            ) +
                                (parsedEndPoint.cameraAngle.rotation.y - startPoint.cameraAngle.rotation.y).pow(
                                    2.0,
                                ),
                        )
                }
                isFullDirection = true
            }
            AnimationDirection.DIRECTION_LEFT -> {
                // LEFT decreases x, so a target at or right of the start wraps by 2π.
                if (parsedEndPoint.cameraAngle.rotation.x >= startPoint.cameraAngle.rotation.x) {
                    d =
                        sqrt(
                            (startPoint.cameraAngle.rotation.x + 2 * Math.PI - parsedEndPoint.cameraAngle.rotation.x).pow(
                                2.0,
                            ) +
                                (parsedEndPoint.cameraAngle.rotation.y - startPoint.cameraAngle.rotation.y).pow(
                                    2.0,
                                ),
                        )
                }
                isFullDirection = true
            }
            AnimationDirection.DIRECTION_SHORT -> {
                val deltaX = deltaAlongShortestDistance(startPoint.cameraAngle.rotation.x, parsedEndPoint.cameraAngle.rotation.x)
                val deltaY = deltaAlongShortestDistance(startPoint.cameraAngle.rotation.y, parsedEndPoint.cameraAngle.rotation.y)
                d = sqrt(deltaX.pow(2.0) + deltaY.pow(2.0))
            }
            AnimationDirection.DIRECTION_LONG -> {
                val deltaX = deltaAlongLongestDistance(startPoint.cameraAngle.rotation.x, parsedEndPoint.cameraAngle.rotation.x)
                // LONG takes the long way only around x. The y axis still uses the short way.
                val deltaY = deltaAlongShortestDistance(startPoint.cameraAngle.rotation.y, parsedEndPoint.cameraAngle.rotation.y)
                d = sqrt(deltaX.pow(2.0) + deltaY.pow(2.0))
            }
            else -> {
                isFullDirection = true
            }
        }

        // The larger of rotation distance and weighted zoom change sets the time, so a pure zoom
        // still lasts a nonzero time. For example, a rotation of π with a 60-unit AOV change at
        // factor 0.1 gives a delta of 6.
        var delta = d
        if (isFullDirection) {
            val deltaPov = abs(startPoint.cameraAngle.angleOfView - parsedEndPoint.cameraAngle.angleOfView)*AOV_DELTA_FACTOR
            delta = Math.max(d, deltaPov)
        }
        else{
            val deltaPov = abs(startPoint.cameraAngle.angleOfView - parsedEndPoint.cameraAngle.angleOfView)*
                            AOV_DELTA_FACTOR_FOR_CUSTOM
            delta = Math.max(d, deltaPov)
        }
        // The returned value is used as the transition duration. With delta 6, duration 2 and
        // factor 1, it is 3; doubling the factor halves it. A point duration of 0 gives an
        // infinite or NaN result.
        val velocity = delta / startPoint.animationData.duration
        val parsedVelocity = velocity / durationFactor
        Timber.d("parsed velocity:$parsedVelocity delta:$delta duration:${startPoint.animationData.duration}")
        return parsedVelocity
    }

    /**
     * parsing the ViewPoint reached between two points.
     * This call have the DIRECTION mode based the parsing process.
     * Everything thing is calculated based on the starting position,
     * and the destination and direction information should be normalized for the parsing.
     * @param startPoint
     * start viewpoint of animation.
     * @param parsedEndPoint
     * end viewpoint of animation.
     * @return viewpoint between two points.
     */
    private fun parsedTowardPoint(
        startPoint: ViewPoint,
        parsedEndPoint: ViewPoint,
    ): ViewPoint {
        // A copy is made so the point stored in viewPoints is never modified by the ±2π correction
        // below.
        val endPoint = // copy.
            ViewPoint(
                CameraAngle(
                    parsedEndPoint.cameraAngle.posXInView,
                    parsedEndPoint.cameraAngle.posYInView,
                    parsedEndPoint.cameraAngle.angleOfView,
                    parsedEndPoint.cameraAngle.rotation,
                ),
                AnimationData(
                    animationDuration,
                    parsedEndPoint.animationData.direction,
                    parsedEndPoint.animationData.easingType,
                    0.0,
                ),
            )
        val endRot = Vector2(endPoint.cameraAngle.rotation.x, endPoint.cameraAngle.rotation.y)
        when (startPoint.animationData.direction) {
            AnimationDirection.DIRECTION_UP -> {
                // An equal y under UP would give zero movement. Shifting the target by −2π forces
                // one full turn and keeps the rotation continuous.
                if (startPoint.cameraAngle.rotation.y == parsedEndPoint.cameraAngle.rotation.y) {
                    // when check plainly, current that azimuth and pitch is just a same point.
                    // forcedly set -360 forcedly correct.  (need correct the rotation vector for animating rotation without a break)
                    endRot.y -= 2 * Math.PI
                    endPoint.cameraAngle.rotation = endRot
                }
            }
            AnimationDirection.DIRECTION_DOWN -> {
                if (startPoint.cameraAngle.rotation.y == parsedEndPoint.cameraAngle.rotation.y) {
                    // when check plainly, current that azimuth and pitch is just a same point.
                    // forcedly set +360 forcedly correct.
                    endRot.y += 2 * Math.PI
                    endPoint.cameraAngle.rotation = endRot
                }
            }
            AnimationDirection.DIRECTION_RIGHT -> {
                // An equal x under RIGHT gets +2π so the camera makes a full turn instead of
                // standing still.
                if (startPoint.cameraAngle.rotation.x == parsedEndPoint.cameraAngle.rotation.x) {
                    // when check plainly, current that azimuth and pitch is just a same point.
                    // forcedly set +360 forcedly correct.
                    endRot.x += 2 * Math.PI
                    endPoint.cameraAngle.rotation = endRot
                }
            }
            AnimationDirection.DIRECTION_LEFT -> {
                if (startPoint.cameraAngle.rotation.x == parsedEndPoint.cameraAngle.rotation.x) {
                    // when check plainly, current that azimuth and pitch is just a same point.
                    // forcedly set -360 forcedly correct.
                    endRot.x -= 2 * Math.PI
                    endPoint.cameraAngle.rotation = endRot
                }
            }
            else ->{}
        }
        return endPoint
    }

    /**
     * calculating the signed difference between two angles along the shortest distance.
     * both angles are normalized into the 0 - 2 pi range first; if the difference is larger than pi,
     * the delta is taken around the other side of the circle.
     * @param start
     * start angle of animation.
     * @param end
     * end angle of animation.
     * @return the shortest distance between two angles.
     */
    private fun deltaAlongShortestDistance(
        start: Double,
        end: Double,
    ): Double {
        val normalizedVal1 = normalize0To2Pi(start)
        val normalizedVal2 = normalize0To2Pi(end)
        var delta = normalizedVal2 - normalizedVal1
        // A gap over π is taken around the other side, keeping the result within −π..π. For
        // example, going from 0.1 to 6.2 gives about −0.18 instead of 6.1.
        if (abs(delta) > PI) {
            delta = if (delta < 0) 2 * PI - abs(delta) else (2 * PI - abs(delta)) * -1
        }
        return delta
    }

    /**
     * This is similar with another parse call.
     * however this is purpose reversed. rotate along a longest distance
     * this is same purpose with parseTransitionVelocity's DIRECTION_LONG parameter.
     * @param start
     * start angle of animation.
     * @param end
     * end angle of animation.
     * @return the longest distance between two angles.
     */
    private fun deltaAlongLongestDistance(
        start: Double,
        end: Double,
    ): Double {
        val normalizedVal1 = normalize0To2Pi(start)
        val normalizedVal2 = normalize0To2Pi(end)
        var delta = normalizedVal2 - normalizedVal1
        // This mirrors the shortest case: a gap under π is turned into its complement the other
        // way. For example, going from 0 to 1 gives about −5.28. Equal angles give −2π, which is
        // one full turn.
        if (abs(delta) < PI) {
            delta = if (delta < 0) 2 * PI - abs(delta) else (2 * PI - abs(delta)) * -1
        }
        return delta
    }

    /**
     * calculate the rotation between the start point and the given end point at the ratio,
     * following the direction of the start point. negative results are moved into the 0 - 2 pi range.
     */
    private fun parseRotationToward(
        endPoint: ViewPoint,
        ratio: Double,
    ): Vector2 {
        var currentRotationTowardPoint = Vector2()
        startPoint?.let {
            when (it.animationData.direction) {
                AnimationDirection.DIRECTION_UP -> {
                    currentRotationTowardPoint.x =
                        startPoint!!.cameraAngle.rotation.x + deltaAlongShortestDistance(startPoint!!.cameraAngle.rotation.x, endPoint.cameraAngle.rotation.x) * ratio
                    currentRotationTowardPoint.y =
                        startPoint!!.cameraAngle.rotation.y +
                            (
                                (
                                    if (endPoint.cameraAngle.rotation.y >
                                        startPoint!!.cameraAngle.rotation.y
                                    ) {
                                        (startPoint!!.cameraAngle.rotation.y + 2 * Math.PI - endPoint.cameraAngle.rotation.y) * -1
                                    } else {
                                        (endPoint.cameraAngle.rotation.y - startPoint!!.cameraAngle.rotation.y)
                                    }
                                ) * ratio
                            )
                }
                AnimationDirection.DIRECTION_DOWN -> {
                    currentRotationTowardPoint.x =
                        startPoint!!.cameraAngle.rotation.x +
                            deltaAlongShortestDistance(
                                startPoint!!.cameraAngle.rotation.x,
                                endPoint.cameraAngle.rotation.x,
                            ) * ratio
                    currentRotationTowardPoint.y =
                        startPoint!!.cameraAngle.rotation.y +
                            (
                                (
                                    if (endPoint.cameraAngle.rotation.y <
                                        startPoint!!.cameraAngle.rotation.y
                                    ) {
                                        // Adding 2π to a smaller target makes y grow through 2π,
                                        // and the result is brought back into range later.
                                        endPoint.cameraAngle.rotation.y + 2 * Math.PI
                                    } else {
                                        endPoint.cameraAngle.rotation.y
                                    }
                                ) - startPoint!!.cameraAngle.rotation.y
                            ) * ratio
                }
                AnimationDirection.DIRECTION_RIGHT -> {
                    currentRotationTowardPoint.x =
                        startPoint!!.cameraAngle.rotation.x +
                            (
                                (
                                    if (endPoint.cameraAngle.rotation.x <
                                        startPoint!!.cameraAngle.rotation.x
                                    ) {
                                        endPoint.cameraAngle.rotation.x + 2 * Math.PI
                                    } else {
                                        endPoint.cameraAngle.rotation.x
                                    }
                                ) - startPoint!!.cameraAngle.rotation.x
                            ) * ratio
                    currentRotationTowardPoint.y =
                        startPoint!!.cameraAngle.rotation.y + deltaAlongShortestDistance(startPoint!!.cameraAngle.rotation.y, endPoint.cameraAngle.rotation.y) * ratio
                }
                AnimationDirection.DIRECTION_LEFT -> {
                    // This branch starts from a fresh vector; the value created above is
                    // discarded.
                    currentRotationTowardPoint = Vector2()
                    currentRotationTowardPoint.x =
                        startPoint!!.cameraAngle.rotation.x +
                            (
                                (
                                    if (endPoint.cameraAngle.rotation.x >
                                        startPoint!!.cameraAngle.rotation.x
                                    ) {
                                        (startPoint!!.cameraAngle.rotation.x + 2 * Math.PI - endPoint.cameraAngle.rotation.x) * -1
                                    } else {
                                        (endPoint.cameraAngle.rotation.x - startPoint!!.cameraAngle.rotation.x)
                                    }
                                ) * ratio
                            )
                    currentRotationTowardPoint.y =
                        startPoint!!.cameraAngle.rotation.y + deltaAlongShortestDistance(startPoint!!.cameraAngle.rotation.y, endPoint.cameraAngle.rotation.y) * ratio
                }
                AnimationDirection.DIRECTION_SHORT -> {
                    currentRotationTowardPoint.x =
                        startPoint!!.cameraAngle.rotation.x + deltaAlongShortestDistance(startPoint!!.cameraAngle.rotation.x, endPoint.cameraAngle.rotation.x) * ratio
                    currentRotationTowardPoint.y =
                        startPoint!!.cameraAngle.rotation.y + deltaAlongShortestDistance(startPoint!!.cameraAngle.rotation.y, endPoint.cameraAngle.rotation.y) * ratio
                }
                AnimationDirection.DIRECTION_LONG -> {
                    currentRotationTowardPoint.x =
                        startPoint!!.cameraAngle.rotation.x + deltaAlongLongestDistance(startPoint!!.cameraAngle.rotation.x, endPoint.cameraAngle.rotation.x) * ratio
                    currentRotationTowardPoint.y =
                        startPoint!!.cameraAngle.rotation.y + deltaAlongShortestDistance(startPoint!!.cameraAngle.rotation.y, endPoint.cameraAngle.rotation.y) * ratio
                }
                else -> {}
            }
        }
        // Only a single 2π is added, so values are kept non-negative only when they are at most
        // one turn below 0. Values above 2π are left as they are.
        if (currentRotationTowardPoint.x < 0) {
            currentRotationTowardPoint.x += 2 * PI
        }
        if (currentRotationTowardPoint.y < 0) {
            currentRotationTowardPoint.y += 2 * PI
        }
        return currentRotationTowardPoint
    }

    /**
     * prepare time period for the animation, starting at the current time offset of the tween.
     * @param duration
     * duration for animation
     */
    private fun getPeriodWithStartValue(duration: Double): TweenPeriod {
        // The period is anchored at the tween's current clock, so the transition starts counting
        // from now.
        val timeOffset = Tween.newInstance().getTimeOffset()

        // 0.0 -> starting value, 1.0 -> end value.
        return TweenPeriod(
            TWEEN_START_RATIO.toDouble(),
            TWEEN_END_RATIO.toDouble(),
            duration,
            timeOffset,
            0.0,
            0.0,
        )
    }
    /**
     * ensure the 0-2π range angle.
     */
    private fun normalize0To2Pi(angle: Double): Double {
        var normalizedAngle = angle
        // The loop shifts the angle by 2π until it falls in [0, 2π). For example, −π/2 becomes
        // 3π/2 and 5π becomes π.
        do {
            if (0 <= normalizedAngle && normalizedAngle < 2 * PI) {
                break
            } else {
                if (0 > normalizedAngle) {
                    normalizedAngle += 2 * PI
                } else if (normalizedAngle >= 2 * PI) {
                    normalizedAngle -= 2 * PI
                }
            }
        } while (true)
        return normalizedAngle
    }

    /**
     * create a period of time and add the animation operation to the tween.
     * @param duration
     * duration for animation
     * @param easingType
     * easingType to use for animation.
     * @param withDelay
     * if true, the fixed display delay is used, otherwise the delay time of the start point.
     */
    private fun processAnimation(
        duration: Double,
        easingType: TimingFunction?,
        withDelay: Boolean,
    ) {
        Timber.d("processAnimation")
        val tweenPeriod = getPeriodWithStartValue(duration)
        // The start point sits one before currentPointIndex, since both animate and
        // continueAnimation have already advanced the index.
        val currentPoint = viewPoints[currentPointIndex - 1]
        // The withDelay flag selects the fixed display delay of 1.5 instead of the start point's
        // own delay.
        tweenPeriod.delay = if (withDelay) DISPLAY_DELAY_TIME_ANIMATION else currentPoint.animationData.delayTime

        val tweenOperation =
            TweenOperation(
                tweenPeriod,
                this,
                this,
                this,
                easingType,
            )

        // The operation is queued on the shared tween, and this player receives both the update
        // and the completion callbacks.
        Tween.newInstance().addTweenOperation(tweenOperation)

        // save state for processing next playable animation.

        currentOperation = tweenOperation
    }

    /**
     * DURATION_FACTOR_DEFAULT is the divisor in parseTransitionVelocity, so 1.0 leaves durations
     * unchanged. The AOV factors turn a change in angle of view into a rotation-like distance. The
     * direction-bound modes use 0.1, and the SHORT and LONG modes use the smaller 0.035, so zoom
     * weighs less in their duration.
     */
    companion object {
        private const val DURATION_FACTOR_DEFAULT = 1.0
        private const val AOV_DELTA_FACTOR = 0.1F
        private const val AOV_DELTA_FACTOR_FOR_CUSTOM = 0.035F
        const val DISPLAY_DELAY_TIME_ANIMATION = 1.5
        private const val DISPLAY_TIME_THUMBNAIL = 1.5
        private const val TWEEN_START_RATIO = 0f
        private const val TWEEN_END_RATIO = 1f
        private const val ANIMATION_DURATION_FACTOR_RATIO = 1.250
    }
}
