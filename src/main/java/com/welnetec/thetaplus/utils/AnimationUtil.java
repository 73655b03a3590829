/*
 * Converts a view angle between two angle ranges chosen by projection type: one range set for the
 * editing view and one for the iOS-side animation. Each method picks the pair of ranges for mirror
 * ball, little planet or rectilinear and hands the angle to MathUtil.linearInterpolation. The two
 * methods pass the same pairs in opposite order, so each turns around the conversion of the other.
 */
package com.welnetec.thetaplus.utils;

import com.welnetec.theta.opengl.util.MathUtil;
import com.welnetec.thetaplus.model.Projection;

public class AnimationUtil {

    //Animation -> best view
    private static final double LITTLE_PLANET_ANGLE_MIN = 350;
    /**
     * The little planet and rectilinear view ranges have a minimum above their maximum (350 down
     * to 150), so those interpolations run over a descending range.
     */
    private static final double LITTLE_PLANET_ANGLE_MAX = 150;
    private static final double MIRROR_BALL_ANGLE_MIN = 60;
    private static final double MIRROR_BALL_ANGLE_MAX = 330;
    private static final double RECTILINEAR_ANGLE_MIN = 350;
    private static final double RECTILINEAR_ANGLE_MAX = 150;

    // iOS original image <-> Android display VR angle
    private static final double IOS_LITTLE_PLANET_ANGLE_MIN = 60;
    /**
     * All three iOS-side ranges are the same, 60 to 286; only the view-side ranges differ by
     * projection.
     */
    private static final double IOS_LITTLE_PLANET_ANGLE_MAX = 286;
    private static final double IOS_MIRROR_BALL_ANGLE_MIN = 60;
    private static final double IOS_MIRROR_BALL_ANGLE_MAX = 286;
    private static final double IOS_RECTILINEAR_ANGLE_MIN = 60;
    private static final double IOS_RECTILINEAR_ANGLE_MAX = 286;

    /**
     * Convert view angle to editing view angle
     */
    public static double getAngleOfViewAtAnimationToView(double angle, Projection.ProjectionType prjTypeEnum) {
        // Projection types not handled by the switch return the angle unchanged, and a null type
        // throws NullPointerException at the switch.
        double fovRadian = angle;

        switch (prjTypeEnum) {
            case MIRROR_BALL:    //mirror ball
                // The iOS range is passed as the first pair and the view range as the second.
                fovRadian = MathUtil.linearInterpolation(IOS_MIRROR_BALL_ANGLE_MIN, IOS_MIRROR_BALL_ANGLE_MAX, MIRROR_BALL_ANGLE_MIN, MIRROR_BALL_ANGLE_MAX, fovRadian);
                break;

            case LITTLE_PLANET:    //little planet
                fovRadian = MathUtil.linearInterpolation(IOS_LITTLE_PLANET_ANGLE_MIN, IOS_LITTLE_PLANET_ANGLE_MAX, LITTLE_PLANET_ANGLE_MIN, LITTLE_PLANET_ANGLE_MAX, fovRadian);
                break;

            case RECTILINEAR:     //rectilinear
                fovRadian = MathUtil.linearInterpolation(IOS_RECTILINEAR_ANGLE_MIN, IOS_RECTILINEAR_ANGLE_MAX, RECTILINEAR_ANGLE_MIN, RECTILINEAR_ANGLE_MAX, fovRadian);
                break;
        }
        return fovRadian;
    }

    /**
     * Convert editing view angle to animation angle
     */
    public static double getAngleOfViewAtViewToAnimation(double angle, Projection.ProjectionType prjTypeEnum) {
        double fovRadian = angle;
        // Same case handling as the forward method: unlisted types pass the angle through
        // unchanged.
        switch (prjTypeEnum) {
            case MIRROR_BALL:    //mirror ball
                // The view range now comes first and the iOS range second, the reverse of the
                // forward method.
                fovRadian = MathUtil.linearInterpolation(MIRROR_BALL_ANGLE_MIN, MIRROR_BALL_ANGLE_MAX, IOS_MIRROR_BALL_ANGLE_MIN, IOS_MIRROR_BALL_ANGLE_MAX, fovRadian);
                break;

            case LITTLE_PLANET:    //little planet
                fovRadian = MathUtil.linearInterpolation(LITTLE_PLANET_ANGLE_MIN, LITTLE_PLANET_ANGLE_MAX, IOS_LITTLE_PLANET_ANGLE_MIN, IOS_LITTLE_PLANET_ANGLE_MAX, fovRadian);
                break;

            case RECTILINEAR:     //rectilinear
                fovRadian = MathUtil.linearInterpolation(RECTILINEAR_ANGLE_MIN, RECTILINEAR_ANGLE_MAX, IOS_RECTILINEAR_ANGLE_MIN, IOS_RECTILINEAR_ANGLE_MAX, fovRadian);
                break;
        }
        return fovRadian;
    }
}
