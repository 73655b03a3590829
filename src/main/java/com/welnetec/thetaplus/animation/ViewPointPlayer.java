/*
 * Plays a camera animation through an ordered list of ViewPoints, one leg at a time, by driving a
 * shared PRTween ticker. Each leg runs a tween from 0 to 1, and each tick blends the start point
 * toward viewPoints[currentPointIndex] in position, rotation and angle of view. The leg's length
 * comes from the rotation distance or the scaled angle-of-view change, whichever is larger,
 * divided by the start point's duration and by durationFactor. On each tick the update callback
 * gets the blended point; when a leg ends, the relay callback gets this player, or the completion
 * callback fires if the target was the last point. The running operation is kept in
 * currentOperation so speed, easing and stopping can change it while it plays.
 */
package com.welnetec.thetaplus.animation;

import android.util.Log;

import com.welnetec.theta.opengl.util.MathUtil;
import com.welnetec.theta.util.Vector2;
import com.welnetec.thetaplus.animation.PRTween.PRTween;
import com.welnetec.thetaplus.animation.PRTween.PRTweenOperation;
import com.welnetec.thetaplus.animation.PRTween.PRTweenPeriod;
import com.welnetec.thetaplus.animation.PRTween.PRTweenTimingFunction;

import java.util.List;

/**
 * Serves as both the update and the complete handler of every tween operation it creates.
 */
public class ViewPointPlayer implements PRTween.Update, PRTween.Complete {
    private final static String TAG = "ViewPointPlayer";

    /**
     * The prepare callback runs once per animate call, before the tween starts; update runs on
     * each tick; relay runs after each leg except the last; completion runs after the last.
     */
    private ViewPointPrepareCallback    prepareCallback;
    private ViewPointUpdateCallback     updateCallback;
    private ViewPointRelayCallback      relayCallback;
    private ViewPointCompletionCallback completionCallback;

    /**
     * The list is kept by reference and read by index throughout, so its order defines the legs.
     */
    private List<ViewPoint> viewPoints;

    /**
     * Index of the current leg's target point; the leg's start is normally the point just before
     * it.
     */
    private int currentPointIndex;

    public static final int ANIMATION_MAX_DURATION = 50;
    /**
     * updateDuration(double) divides the incoming factor by this, so a factor of 1.25 gives a
     * durationFactor of 1.0.
     */
    public static final double ANIMATION_DURATION_FACTOR_RATIO = 1.25;
    private static final float kDurationFactorDefault = 1.0f;
    /**
     * Weights the angle-of-view change against rotation distance when picking a leg's length; for
     * example, a 30 unit change counts as 3.0.
     */
    private static final float kAOVDeltaFactor = 0.1f;
    /**
     * Smaller weight used for the Short and Long directions, so the same 30 unit change counts as
     * 1.05 there.
     */
    private static final float kAOVDeltaFactorForCustom = 0.035f;
    private boolean mIsCompletion = false;

    /**
     * The tween value runs from 0 to 1 and is used directly as the interpolation ratio in
     * onUpdate.
     */
    private static final float kTweenStartRatio = 0.0f;
    private static final float kTweenEndRatio = 1.0f;

    private PRTweenOperation currentOperation;
    /**
     * Divides every computed leg length, so a larger factor makes the legs shorter.
     */
    private double durationFactor;
    /**
     * Length of the most recent leg; parsedTowardPoint copies it into the points it builds.
     */
    private double animationDuration;
    private double lastRatio;

    private ViewPoint startPoint;
    private PRTweenTimingFunction.Function easingType;
    /**
     * When true, the first leg started through animate waits a fixed 1.5 instead of the start
     * point's delayTime.
     */
    private boolean withDelay = false;

    public interface ViewPointPrepareCallback {
        void prepareCallback(ViewPoint viewPoint);
    }

    public interface ViewPointUpdateCallback {
        void updateCallback(ViewPoint viewPoint);
    }

    public interface ViewPointRelayCallback {
        void relayCallback(ViewPointPlayer viewPointPlayer);
    }

    public interface ViewPointCompletionCallback {
        void completionCallback();
    }

    public ViewPointPlayer(List<ViewPoint> viewPoints, ViewPointPrepareCallback prepareCallback, ViewPointUpdateCallback updateCallback, ViewPointRelayCallback relayCallback, ViewPointCompletionCallback completionCallback) {
        this.viewPoints = viewPoints;
        this.prepareCallback = prepareCallback;
        this.updateCallback = updateCallback;
        this.relayCallback = relayCallback;
        this.completionCallback = completionCallback;

        currentPointIndex = 0;
        durationFactor = kDurationFactorDefault;
        lastRatio = 0.0f;

    }

    public void animate() {
        animate(0);
    }

    /**
     * startIndex must leave at least one point after it, or the second get throws
     * IndexOutOfBoundsException.
     */
    public void animate(int startIndex) {
        mIsCompletion = false;
        currentPointIndex = startIndex;
        Log.d(TAG, viewPoints.toString());
        // The post-increment makes currentPointIndex name the target, which onUpdate and
        // processAnimation depend on.
        ViewPoint from = viewPoints.get(currentPointIndex++);
        Log.d(TAG, String.format("Animation from > %d: rotationX: %f, rotationY: %f, AOV: %f, index: %d",
                from.index, from.rotation.x, from.rotation.y, from.angleOfView, currentPointIndex-1));
        ViewPoint to = viewPoints.get(currentPointIndex);
        Log.d(TAG, String.format("Animation to > %d: rotationX: %f, rotationY: %f, AOV: %f, direction: %s, index: %d",
                to.index, to.rotation.x, to.rotation.y, to.angleOfView, to.direction.toString(), currentPointIndex));
        animate(from, to);
    }

    /**
     * Uses startPoint.duration directly as the leg's length, without distance scaling or
     * durationFactor.
     */
    public void animate(ViewPoint startPoint) {
        animate(startPoint, startPoint.duration);
    }

    /**
     * Changes neither currentPointIndex nor the list, so the delay and the tick target still come
     * from the list at the current index; endPoint only sets the leg's length.
     */
    public void animate(ViewPoint startPoint, ViewPoint endPoint) {
        animate(startPoint, parseTransitionVelocity(startPoint, parsedTowardPoint(startPoint, endPoint)));
    }

    public void animate(ViewPoint startPoint, double velocity) {
        animationDuration = velocity;
        this.startPoint = startPoint;
        easingType = startPoint.easingType;
        // Runs before the tween is queued, so the listener sees the start point before the first
        // update.
        prepareCallback.prepareCallback(this.startPoint);
        processAnimation(animationDuration, easingType, withDelay);
    }

    public void stopAnimation(PRTweenOperation.PRTweenInvalidationCallback callback) {
        if (currentOperation != null) {
            if(withDelay) {
                // Puts the current start point's own delay back on the period before it is
                // invalidated.
                currentOperation.period.delay = viewPoints.get(currentPointIndex-1).delayTime;
            }
            // Clearing currentOperation afterward is what makes isStoppedAnimation report true.
            currentOperation.invalidateWithCallback(callback);
            currentOperation = null;
        }
    }

    /**
     * Advances one leg: the old target becomes the start and the next list entry becomes the
     * target. It reads the entry after the new index, so it needs one more point remaining.
     */
    public void continueAnimation() {
        startPoint = viewPoints.get(currentPointIndex++);
        ViewPoint parsedPoint = parsedTowardPoint(startPoint, viewPoints.get(currentPointIndex));
        Log.d(TAG, String.format("update to > %d: rotationX: %f, rotationY: %f, AOV: %f, direction: %s, index: %d",
                parsedPoint.index, parsedPoint.rotation.x, parsedPoint.rotation.y, parsedPoint.angleOfView, parsedPoint.direction, currentPointIndex));
        animationDuration = parseTransitionVelocity(startPoint, parsedPoint);
        easingType = startPoint.easingType;
        processAnimation(animationDuration, easingType, false);
    }

    public void updateDuration(double factor) {
        double oldFactor = durationFactor;
        // For example, a factor of 2.5 gives durationFactor 2.0.
        durationFactor = factor / ANIMATION_DURATION_FACTOR_RATIO;
        if (currentOperation != null) {
            PRTween tween = PRTween.sharedInstance();
            tween.pause();

            double oldVelocity = currentOperation.period.duration;
            Log.d(TAG, String.format("before velocity:%f newFactor:%f currentFactor:%f",oldVelocity, factor, oldFactor));
            // Rescales the leg by the ratio of the old and new factors; a 4.0 leg goes from factor
            // 1.0 to 2.0 and becomes 2.0.
            currentOperation.period.duration = (oldVelocity * oldFactor)/durationFactor;
            Log.d(TAG, String.format("after velocity:%f",currentOperation.period.duration));

            // shift the start so the running tween keeps its progress under the new speed
            double duration = tween.getTimeOffset() - currentOperation.period.startOffset - currentOperation.period.delay;
            // For example, going from factor 1.0 to 2.0 with 1.0 elapsed of a 4.0 leg: the
            // duration becomes 2.0 and startOffset moves forward 0.5, so 0.5 of 2.0 remains 25%
            // done.
            currentOperation.period.startOffset += (duration - (duration * oldFactor)/durationFactor);
            tween.resume();
        }
    }

    /**
     * Recomputes the running leg's length for a changed pair of points, while keeping the tween's
     * progress ratio.
     */
    public void updateDuration(ViewPoint startPoint, ViewPoint endPoint) {
        Log.d(TAG, String.format("updateDuration:"));
        // Acts only while the given start matches the leg in progress, as checked by equals.
        if (currentOperation != null && startPoint.equals(this.startPoint)) {
            PRTween tween = PRTween.sharedInstance();
            tween.pause();

            double oldVelocity = currentOperation.period.duration;
            double duration =  parseTransitionVelocity(startPoint, endPoint);
            if(oldVelocity != duration) {
                double offset = tween.getTimeOffset() - currentOperation.period.startOffset - currentOperation.period.delay;
                // The elapsed time is scaled by new/old length; for example, 1.0 elapsed of 4.0,
                // with a new length of 8.0, becomes 2.0 elapsed, so startOffset moves back by 1.0
                // and progress stays at 25%.
                currentOperation.period.startOffset += (offset - (offset / oldVelocity) * duration);
                currentOperation.period.duration = duration;
            }
            tween.resume();
        }
    }

    public double getDurationFactor() {
        return durationFactor;
    }

    /**
     * Queues a new leg with the last computed length. It starts from the entry at the current
     * index and advances the index, like continueAnimation.
     */
    public void updateEasingType(PRTweenTimingFunction.Function type) {
        easingType = type;
        startPoint = viewPoints.get(currentPointIndex++);
        processAnimation(animationDuration, easingType, false);
    }

    public void setWithDelay(boolean withDelay) {
        this.withDelay = withDelay;
    }

    /**
     * Builds a 0-to-1 tween of the given length and registers this player for its updates and
     * completion. The first argument is used as the period's duration. It requires
     * currentPointIndex of at least 1.
     */
    private void processAnimation(double velocity, PRTweenTimingFunction.Function easingType, boolean fixedDelay) {
        Log.d(TAG, "processAnimation");
        PRTweenOperation tweenOperation = new PRTweenOperation();
        PRTweenPeriod period = PRTweenPeriod.periodWithStartValue(kTweenStartRatio, kTweenEndRatio, velocity);
        ViewPoint startPoint = viewPoints.get(currentPointIndex-1);
        if(fixedDelay) {
            // A fixed wait replaces the point's own delayTime when the caller asks for it.
            period.delay = 1.5;
        } else {
            period.delay = startPoint.delayTime;
        }
        tweenOperation.period = period;
        tweenOperation.target = this;
        tweenOperation.timingFunction = easingType;
        tweenOperation.updateSelector = this;
        tweenOperation.completeSelector = this;
        PRTween.sharedInstance().addTweenOperation(tweenOperation);
        currentOperation = tweenOperation;
    }

    /**
     * Returns a leg length, not a speed: max(rotation distance, AOV change × weight) /
     * startPoint.duration / durationFactor. For example, a rotation distance of 1.571 and an AOV
     * change of 30 (3.0 after weighting), with duration 2 and factor 1, give 1.5.
     */
    public double parseTransitionVelocity(ViewPoint startPoint, ViewPoint toPoint) {
        Log.d(TAG, "parseTransitionVelocity");
        double dx = 0;
        double dy = 0;
        double da = 0;
        boolean lastStep = false;
        float kFactor = kAOVDeltaFactor;

        // Plain Euclidean distance in rotation space; the Up, Down, Right and Left cases replace
        // it when the target lies behind the travel direction.
        dx = Math.sqrt(Math.pow(toPoint.rotation.x - startPoint.rotation.x, 2) + Math.pow(toPoint.rotation.y - startPoint.rotation.y, 2));
        switch (startPoint.direction) {
            case kDirectionUp: {
                if (toPoint.rotation.y >= startPoint.rotation.y) {
                    // Up travels toward smaller y, so a target with a larger or equal y is reached
                    // by wrapping: start.y + 2π − to.y.
                    dx = Math.sqrt(Math.pow(toPoint.rotation.x - startPoint.rotation.x, 2) + Math.pow(startPoint.rotation.y + 2 * Math.PI - toPoint.rotation.y, 2));
                }
                break;
            }
            case kDirectionDown: {
                if (startPoint.rotation.y >= toPoint.rotation.y) {
                    dx = Math.sqrt(Math.pow(toPoint.rotation.x - startPoint.rotation.x, 2) + Math.pow(toPoint.rotation.y + 2 * Math.PI - startPoint.rotation.y, 2));
                }
                break;
            }
            case kDirectionRight: {
                if (startPoint.rotation.x >= toPoint.rotation.x) {
                    dx = Math.sqrt(Math.pow(toPoint.rotation.x + 2 * Math.PI - startPoint.rotation.x, 2) + Math.pow(toPoint.rotation.y - startPoint.rotation.y, 2));
                }
                break;
            }
            case kDirectionLeft: {
                if (toPoint.rotation.x >= startPoint.rotation.x) {
                    dx = Math.sqrt(Math.pow(startPoint.rotation.x + 2 * Math.PI - toPoint.rotation.x, 2) + Math.pow(toPoint.rotation.y - startPoint.rotation.y, 2));
                }
                break;
            }
            // Each axis takes its wrapped delta, which lies within ±π, before the two are combined
            // as a hypotenuse.
            case kDirectionShort: {
                dx = deltaAlongShortestDistance(startPoint.rotation.x, toPoint.rotation.x);
                dy = deltaAlongShortestDistance(startPoint.rotation.y, toPoint.rotation.y);
                dx = Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
                lastStep = true;
                break;
            }
            // x goes the long way around, while y still takes the short way.
            case kDirectionLong: {
                dx = deltaAlongLongestDistance(startPoint.rotation.x, toPoint.rotation.x);
                dy = deltaAlongShortestDistance(startPoint.rotation.y, toPoint.rotation.y);
                dx = Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
                lastStep = true;
                break;
            }
            default: {
                break;
            }
        }

        if(lastStep == false) {
            da = Math.abs(startPoint.angleOfView - toPoint.angleOfView);
        } else {
            kFactor = kAOVDeltaFactorForCustom;
            da = Math.abs(startPoint.angleOfView - toPoint.angleOfView);
        }

        // The slower of the two motions sets the length, so a pure zoom with no rotation still
        // gets a nonzero leg.
        double delta = Math.max(dx, da * (double) kFactor);

        double velocity = delta / startPoint.duration;
        velocity = velocity / durationFactor;
        Log.d(TAG, String.format("parsed velocity:%f delta:%f duration:%f", velocity, delta, startPoint.duration));
        return velocity;
    }

    /**
     * Copies the target with the current leg length. When the start and target share a coordinate
     * on the travel axis, it shifts the target by 2π so that the leg becomes a full turn instead
     * of no motion.
     */
    private ViewPoint parsedTowardPoint(ViewPoint fromPoint, ViewPoint toPoint) {
        ViewPoint parsedPoint = new ViewPoint(toPoint.posXInView, toPoint.posYInView, toPoint.rotation, toPoint.angleOfView, animationDuration, toPoint.easingType, toPoint.direction, null);
        Vector2 rotation = new Vector2(parsedPoint.rotation.x, parsedPoint.rotation.y);
        switch (fromPoint.direction) {
            case kDirectionUp:
                // With equal y values, moving the target 2π lower makes Up measure a full 2π turn.
                if (fromPoint.rotation.y == toPoint.rotation.y) {
                    rotation.y = rotation.y - (2 * Math.PI);
                    parsedPoint.rotation = rotation;
                }
                break;
            case kDirectionDown: {
                if (fromPoint.rotation.y == toPoint.rotation.y) {
                    rotation.y = rotation.y + (2 * Math.PI);
                    parsedPoint.rotation = rotation;
                }
                break;
            }
            case kDirectionRight: {
                if (fromPoint.rotation.x == toPoint.rotation.x) {
                    rotation.x = rotation.x + (2 * Math.PI);
                    parsedPoint.rotation = rotation;
                }
                break;
            }
            case kDirectionLeft: {
                if (fromPoint.rotation.x == toPoint.rotation.x) {
                    rotation.x = rotation.x - (2 * Math.PI);
                    parsedPoint.rotation = rotation;
                }
                break;
            }
            default: {
                break;
            }
        }
        return parsedPoint;
    }

    /**
     * Signed angular difference from fromAngle to toAngle after normalize0To2Pi, folded into ±π.
     * For example, going from 6.11 to 0.17 gives a raw difference of −5.94, which becomes +0.34.
     */
    private double deltaAlongShortestDistance(double fromAngle, double toAngle) {
        double fromRotation = MathUtil.normalize0To2Pi(fromAngle);
        double toRotation = MathUtil.normalize0To2Pi(toAngle);
        double dAngle = toRotation - fromRotation;
        // A raw difference beyond π means the other way around is shorter, so it is replaced by
        // its 2π complement with the opposite sign.
        if (Math.abs(dAngle) > Math.PI) {
            if (dAngle < 0) {
                dAngle = (2 * Math.PI) - Math.abs(dAngle);
            } else {
                dAngle = ((2 * Math.PI) - Math.abs(dAngle)) * -1;
            }
        }
        return dAngle;
    }

    /**
     * The mirror of the shortest case: differences smaller than π are swapped for the complement,
     * so 0.17 to 0.52 gives −5.93. Equal angles give −2π, a full turn.
     */
    private double deltaAlongLongestDistance(double fromAngle, double toAngle) {
        double fromRotation = MathUtil.normalize0To2Pi(fromAngle);
        double toRotation = MathUtil.normalize0To2Pi(toAngle);
        double dAngle = toRotation - fromRotation;
        if (Math.abs(dAngle) < Math.PI) {
            if (dAngle < 0) {
                dAngle = (2 * Math.PI) - Math.abs(dAngle);
            } else {
                dAngle = ((2 * Math.PI) - Math.abs(dAngle)) * -1;
            }
        }
        return dAngle;
    }

    /**
     * Interpolates the rotation of the leg starting at the field startPoint, not at any argument.
     * The travel axis follows the direction and the other axis takes the short way. The result is
     * raised by 2π once if it is negative, but never reduced from above 2π.
     */
    private Vector2 parseRotationToward(ViewPoint toPoint, double ratio) {

        Vector2 rotation = new Vector2();
        double dAngle;
        switch (startPoint.direction) {
            case kDirectionUp:
                rotation.x = (deltaAlongShortestDistance(startPoint.rotation.x, toPoint.rotation.x) * ratio) + startPoint.rotation.x;
                // Up always moves y downward: a larger target y is reached as a negative wrapped
                // delta, and otherwise to.y − start.y, which is not positive.
                rotation.y = ((((toPoint.rotation.y > startPoint.rotation.y) ? (- (startPoint.rotation.y + 2 * Math.PI - toPoint.rotation.y)): toPoint.rotation.y - startPoint.rotation.y ) * ratio) + startPoint.rotation.y);
                break;
            case kDirectionDown:
                rotation.x = (deltaAlongShortestDistance(startPoint.rotation.x, toPoint.rotation.x) * ratio) + startPoint.rotation.x;
                // Down always moves y upward: a smaller target y is lifted by 2π first.
                rotation.y = ((((toPoint.rotation.y < startPoint.rotation.y) ? (toPoint.rotation.y + 2 * Math.PI): toPoint.rotation.y) - startPoint.rotation.y) * ratio) + startPoint.rotation.y;
                break;
            case kDirectionRight:
                rotation.x = ((((toPoint.rotation.x < startPoint.rotation.x) ? (toPoint.rotation.x + 2 * Math.PI): toPoint.rotation.x) - startPoint.rotation.x) * ratio) + startPoint.rotation.x;
                rotation.y = (deltaAlongShortestDistance(startPoint.rotation.y, toPoint.rotation.y) * ratio) + startPoint.rotation.y;

                break;
            case kDirectionLeft:

                rotation = new Vector2();

                rotation.x = ((((toPoint.rotation.x > startPoint.rotation.x) ? (- (startPoint.rotation.x + 2 * Math.PI - toPoint.rotation.x)): toPoint.rotation.x - startPoint.rotation.x) * ratio) + startPoint.rotation.x);
                rotation.y = (deltaAlongShortestDistance(startPoint.rotation.y, toPoint.rotation.y) * ratio) + startPoint.rotation.y;
                break;
            case kDirectionShort:
                dAngle = deltaAlongShortestDistance(startPoint.rotation.x, toPoint.rotation.x);
                dAngle = deltaAlongShortestDistance(startPoint.rotation.y, toPoint.rotation.y);

                dAngle = deltaAlongShortestDistance(startPoint.rotation.x, toPoint.rotation.x);
                rotation.x = (dAngle * ratio) + startPoint.rotation.x;

                dAngle = deltaAlongShortestDistance(startPoint.rotation.y, toPoint.rotation.y);
                rotation.y = (dAngle * ratio) + startPoint.rotation.y;
                break;
            case kDirectionLong:
                dAngle = deltaAlongLongestDistance(startPoint.rotation.x, toPoint.rotation.x);
                dAngle = deltaAlongLongestDistance(startPoint.rotation.y, toPoint.rotation.y);

                dAngle = deltaAlongLongestDistance(startPoint.rotation.x, toPoint.rotation.x);
                rotation.x = (dAngle * ratio) + startPoint.rotation.x;

                dAngle = deltaAlongShortestDistance(startPoint.rotation.y, toPoint.rotation.y);
                rotation.y = (dAngle * ratio) + startPoint.rotation.y;
                break;
            default:
                break;
        }

        if (rotation.x < 0) {
            rotation.x = rotation.x + (2 * Math.PI);
        }
        if (rotation.y < 0) {
            rotation.y = rotation.y + (2 * Math.PI);
        }
        return rotation;
    }

    /**
     * Called on each tween tick. It blends the leg's start point toward the current target by the
     * eased ratio and passes the new point to the update callback.
     */
    @Override
    public void onUpdate(PRTweenPeriod prTweenPeriod) {
        Log.d(TAG, String.format("onUpdate"));
        double ratio = prTweenPeriod.getTweenedValue();

        ViewPoint fromPoint = startPoint;
        // The target is read by index on each tick, so changing currentPointIndex during a leg
        // redirects it.
        ViewPoint toPoint = viewPoints.get(currentPointIndex);

        // The same 2π shift as in parseTransitionVelocity is applied here, so a full-turn leg also
        // animates as a full turn.
        ViewPoint parsedPoint = parsedTowardPoint(fromPoint, toPoint);

        // x and y move from the start point toward the target by the ratio.
        double x = fromPoint.posXInView + ((parsedPoint.posXInView - fromPoint.posXInView) * ratio);
        double y = fromPoint.posYInView + ((parsedPoint.posYInView - fromPoint.posYInView) * ratio);

        Vector2 rotation = parseRotationToward(parsedPoint, ratio);

        // Angle of view is blended linearly, like position, with no wrapping.
        double angleOfView = fromPoint.angleOfView + ((parsedPoint.angleOfView - fromPoint.angleOfView) * ratio);

        ViewPoint point = new ViewPoint(x, y, rotation, angleOfView, animationDuration, parsedPoint.easingType, parsedPoint.direction, null);

        lastRatio = ratio;
        updateCallback.updateCallback(point);
    }

    /**
     * Ends a leg: either the whole run finishes, or the relay listener is handed this player.
     */
    @Override
    public void onComplete(PRTweenPeriod prTweenPeriod) {
        Log.d(TAG, String.format("completion callback: %d", viewPoints.size()));
        lastRatio = 0.0f;
        // The run finishes when the leg's target is the last list entry.
        if (viewPoints.size()-1 == currentPointIndex) {
            mIsCompletion = true;
            completionCallback.completionCallback();
            currentOperation = null;
        } else {
            // No new leg is queued here, so currentOperation still refers to the finished tween.
            relayCallback.relayCallback(this);
        }
    }

    public double getAnimationDuration() {
        return getAnimationDuration(0);
    }

    /**
     * Estimates the total time from startIndex to the end. For each consecutive pair, it adds that
     * leg's length plus the end point's delayTime. The result depends on the current
     * durationFactor and on animationDuration through parsedTowardPoint.
     */
    public double getAnimationDuration(int startIndex) {
        int count = viewPoints.size();
        // With fewer than two points from startIndex on, there is no leg, so the result is 0.
        if (count - startIndex <= 1) {
            return 0;
        }
        double total = 0;
        for (int index = startIndex + 1; index < count; index++) {
            ViewPoint startPoint = viewPoints.get(index - 1);
            ViewPoint endPoint = viewPoints.get(index);
            // For example, with 3 points and startIndex 0, it sums the legs 0→1 and 1→2, adding
            // delayTime of points 1 and 2.
            total += parseTransitionVelocity(startPoint, parsedTowardPoint(startPoint, endPoint)) + endPoint.delayTime;
        }
        return total;
    }

    /**
     * True before any leg is queued, after stopAnimation, and after the final leg completes.
     */
    public boolean isStoppedAnimation() {
        return (currentOperation == null);
    }

    /**
     * Set only when the final leg completes; it is cleared again by animate(int).
     */
    public boolean isCompletion() {
        return mIsCompletion;
    }

    /**
     * This is the index of the current leg's target, not its start.
     */
    public int getCurrentPointIndex() {
        return currentPointIndex;
    }
}
