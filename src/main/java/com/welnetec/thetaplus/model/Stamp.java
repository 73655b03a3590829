package com.welnetec.thetaplus.model;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.welnetec.theta.util.Vector3;

/**
 * Model for one placed stamp: its source image, its placement in the edit view, and its direction
 * on the sphere.
 */
public class Stamp {

    private final double DEFAULT_ANGLE;
    /**
     * Size limits and step are per-instance finals; the no-arg constructor sets them and the other
     * constructors chain to it via this().
     */
    final double MAX_SIZE;    // Maximum set value in the playback instance (absolute value)
    final double MIN_SIZE;    // The minimum set value in the playback instance (absolute value)
    final double DEFAULT_SIZE;    // Default val in the playback instance (absolute value)
    final double DIFF_SIZE;    // Size change value(degree/deg)

    private int resid;
    private Bitmap bitmap;
    private Rect rect;

    // The following position is determined according to the display size of the camera.
    private int widthPerScale; // width radius per Size Scale.
    private int posXInEditView; // X coordinate of display position in edit view
    private int posYInEditView; // Y coordinate of display position in edit view
    private int widthInEditView; // width in edit view
    private int heightInEditView; // heinght in edit view
    private double rotateAngleInEditView; // deg
    private double scaleInEditView; // scale value.

    /**
     * Stored by reference; setPosInOpenGLCoord and the copy constructor share the caller's vector.
     */
    private Vector3 posInOpenGLCoord; // rad
    /**
     * Both directions start at PI/2 and no setter in this class changes them.
     */
    private double horizontalRadDirection = Math.PI / 2.0;// rad
    private double verticalRadDirection = Math.PI / 2.0;// rad

    // Base angle (angle when scale = 1.0)
    private double baseAngleRad; // rad
    private int caterogyInStampArray;
    private int positionInStampCategory;
    private double initialHorizontalAngle;
    private double initialElevationAngle;

    public Stamp() {

        DEFAULT_ANGLE = 28;
        MAX_SIZE = 3.0;    // Maximum setoffset value in playback instance (absolute value)
        MIN_SIZE = 1.0;    // Minimum setoffset value in playback instance (absolute value)
        DEFAULT_SIZE = 1.0;    // Default setoffset value in playback instance (absolute value)
        DIFF_SIZE = 1.05;    // Size changes

        horizontalRadDirection = Math.PI / 2.0;
        verticalRadDirection = Math.PI / 2.0;
    }

    /**
     * Edit-view geometry, scale and angles keep their defaults (0, null) until set.
     */
    public Stamp(int caterogyInStampArray, int positionInStampCategory, int resid, Bitmap bitmap) {
        this();
        this.caterogyInStampArray = caterogyInStampArray;
        this.positionInStampCategory = positionInStampCategory;
        this.resid = resid;
        this.bitmap = bitmap;

    }

    /**
     * Copies field by field; bitmap, rect and posInOpenGLCoord are shared with the source, not
     * cloned.
     */
    public Stamp(Stamp stamp) {
        this();
        this.resid = stamp.resid;
        this.caterogyInStampArray = stamp.caterogyInStampArray;
        this.positionInStampCategory = stamp.positionInStampCategory;
        this.bitmap = stamp.bitmap;
        this.initialElevationAngle = stamp.initialElevationAngle;
        this.initialHorizontalAngle = stamp.initialHorizontalAngle;
        this.rect = stamp.rect;
        this.widthPerScale = stamp.widthPerScale;
        this.posXInEditView = stamp.posXInEditView;
        this.posYInEditView = stamp.posYInEditView;
        this.widthInEditView = stamp.widthInEditView;
        this.heightInEditView = stamp.heightInEditView;
        this.rotateAngleInEditView = stamp.rotateAngleInEditView; // deg
        this.scaleInEditView = stamp.scaleInEditView;// scale value.
        this.posInOpenGLCoord = stamp.posInOpenGLCoord;//rad
        this.horizontalRadDirection = stamp.horizontalRadDirection;// rad
        this.verticalRadDirection = stamp.verticalRadDirection;//rad
        this.baseAngleRad = stamp.baseAngleRad; // rad
    }


    public int getResid() {
        return resid;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Rect getRect() {
        return rect;
    }

    /**
     * Copies the given rect, so later edits to the caller's Rect do not move this stamp.
     */
    public void setRect(Rect mRect) {
        this.rect = new Rect(mRect);
    }

    public int getWidthPerScale() {
        return widthPerScale;
    }

    public void setWidthPerScale(int widthPerScale) {
        this.widthPerScale = widthPerScale;
    }

    /**
     * All four values are stored before update() runs, so it sees a consistent set.
     */
    public void setPositionInEditView(int posXInEditView, int posYInEditView, int widthInEditView, int heightInEditView) {
        this.posXInEditView = posXInEditView;
        this.posYInEditView = posYInEditView;
        this.widthInEditView = widthInEditView;
        this.heightInEditView = heightInEditView;
        update();
    }

    /**
     * Hook called after each edit-view setter; it currently does nothing.
     */
    private void update() {

    }

    public int getPosXInEditView() {
        return posXInEditView;
    }

    public int getPosYInEditView() {
        return posYInEditView;
    }

    public int getWidthInEditView() {
        return widthInEditView;
    }

    public int getHeightInEditView() {
        return heightInEditView;
    }

    public void setRotateAngleInEditView(double rotateAngleInEditView) {
        this.rotateAngleInEditView = rotateAngleInEditView;
        update();
    }

    public double getScaleInEditView() {
        return scaleInEditView;
    }

    public void setScaleInEditView(double scaleInEditView) {
        this.scaleInEditView = scaleInEditView;
        update();
    }

    public double getHorizontalRadDirection() {
        return horizontalRadDirection;
    }

    public double getVerticalRadDirection() {
        return verticalRadDirection;
    }

    /**
     * Degrees to radians, e.g. 90 / 360 * 2 * PI = PI / 2.
     */
    public double getRotateAngleRad() {
        return rotateAngleInEditView / 360 * 2 * Math.PI;
    }

    public double getRotateAngle() {
        return rotateAngleInEditView;
    }


    public double getInitialHorizontalAngle() {
        return initialHorizontalAngle;
    }

    public void setInitialHorizontalAngle(double initialHorizontalAngle) {
        this.initialHorizontalAngle = initialHorizontalAngle;
    }

    public double getInitialElevationAngle() {
        return initialElevationAngle;
    }

    public void setInitialElevationAngle(double initialElevationAngle) {
        this.initialElevationAngle = initialElevationAngle;
    }

    public double getBaseAngleRad() {
        return baseAngleRad;
    }

    public void setBaseAngleRad(double baseAngleRad) {
        this.baseAngleRad = baseAngleRad;
    }

    /**
     * Angular size scales linearly, e.g. base 0.2 rad at scale 1.5 gives 0.3 rad; with scale left
     * at 0 this returns 0.
     */
    public double getStampSizeRad() {
        return baseAngleRad * scaleInEditView;
    }

    public Vector3 getPosInOpenGLCoord() {
        return posInOpenGLCoord;
    }

    public void setPosInOpenGLCoord(Vector3 posInOpenGLCoord) {
        this.posInOpenGLCoord = posInOpenGLCoord;
    }
}
