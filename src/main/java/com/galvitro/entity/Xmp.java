/*
 * A mutable holder for a photo's GPano values, filled field by field through setters or, for the
 * initial view, all at once from a SightPosition. The pose and initial-view values are boxed
 * Doubles initialized to 0.0; the rest are primitives or an enum. ProjectionType maps between the
 * enum and the GPano text, case-insensitively on the way in.
 */
package com.galvitro.entity;

import com.galvitro.opengl.SightPosition;

/**
 * The GPano values of a photo's XMP, as XMPUtil reads them and XMPGPanoSirializer writes them. A
 * value the file does not hold stays at its default: no projection type, 0 for the numbers (the
 * renderers read a missing pose or initial view as 0).
 */
public class Xmp {

    /**
     * Only equirectangular is known; any other GPano projection text maps to null.
     */
    public enum ProjectionType {
        EQUIRECTANGULAR("equirectangular");

        private final String value;

        ProjectionType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * The type whose GPano value this is (in any case), or null for one not known.
         */
        public static ProjectionType getFromValue(String value) {
            // A null value never matches, since equalsIgnoreCase(null) is false, so null also
            // returns null. Example: EquiRectangular gives EQUIRECTANGULAR.
            for (ProjectionType type : values()) {
                if (type.value.equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Null until set, which also stands for a projection not known to ProjectionType.
     */
    private ProjectionType projectionType;
    private boolean usePanoramaViewer;
    /**
     * Plain ints defaulting to 0; there is no range check, so zero or negative sizes are stored as
     * given.
     */
    private int imageWidthPixcels;
    private int imageHeightPixcels;
    private int fullWidthPixcels;
    private int fullHeightPixcels;
    /**
     * Offsets of the cropped area; like the sizes above, they stay 0 unless set.
     */
    private int croppedAreaLeftPixels;
    private int croppedAreaTopPixels;
    /**
     * Boxed Doubles start at 0.0, but a setter may store null, which the getter then returns in
     * place of 0.0.
     */
    private Double headingDegrees = 0.0;
    private Double pitchDegrees = 0.0;
    private Double rollDegrees = 0.0;
    /**
     * setInitialViewDegrees overwrites these five initial-view values together; the three pose
     * values above are left alone by it.
     */
    private Double initialHeadingDegrees = 0.0;
    private Double initialPitchDegrees = 0.0;
    private Double initialRollDegrees = 0.0;
    private Double initialFOVDegrees = 0.0;
    private Double initialDolly = 0.0;

    /**
     * The initial view becomes the one of the given sight: heading = yaw, pitch, roll, the view
     * angle as horizontal FOV and the camera's Z as dolly.
     */
    public void setInitialViewDegrees(SightPosition sight) {
        // Each getter result is cast to double and boxed; a later single setter such as
        // setInitialHeadingDegrees still changes one value alone.
        initialHeadingDegrees = (double) sight.getYaw();
        initialPitchDegrees = (double) sight.getPitch();
        initialRollDegrees = (double) sight.getRoll();
        initialFOVDegrees = (double) sight.getCameraAngle();
        initialDolly = (double) sight.getCameraZ();
    }

    public ProjectionType getProjectionType() {
        return projectionType;
    }

    public void setProjectionType(ProjectionType projectionType) {
        this.projectionType = projectionType;
    }

    /**
     * False until set; no other field depends on it.
     */
    public boolean getUsePanoramaViewer() {
        return usePanoramaViewer;
    }

    public void setUsePanoramaViewer(boolean usePanoramaViewer) {
        this.usePanoramaViewer = usePanoramaViewer;
    }

    public int getImageWidthPixcels() {
        return imageWidthPixcels;
    }

    public void setImageWidthPixcels(int imageWidthPixcels) {
        this.imageWidthPixcels = imageWidthPixcels;
    }

    public int getImageHeightPixcels() {
        return imageHeightPixcels;
    }

    public void setImageHeightPixcels(int imageHeightPixcels) {
        this.imageHeightPixcels = imageHeightPixcels;
    }

    public int getFullWidthPixcels() {
        return fullWidthPixcels;
    }

    public void setFullWidthPixcels(int fullWidthPixcels) {
        this.fullWidthPixcels = fullWidthPixcels;
    }

    public int getFullHeightPixcels() {
        return fullHeightPixcels;
    }

    public void setFullHeightPixcels(int fullHeightPixcels) {
        this.fullHeightPixcels = fullHeightPixcels;
    }

    public int getCroppedAreaLeftPixels() {
        return croppedAreaLeftPixels;
    }

    public void setCroppedAreaLeftPixels(int croppedAreaLeftPixels) {
        this.croppedAreaLeftPixels = croppedAreaLeftPixels;
    }

    public int getCroppedAreaTopPixels() {
        return croppedAreaTopPixels;
    }

    public void setCroppedAreaTopPixels(int croppedAreaTopPixels) {
        this.croppedAreaTopPixels = croppedAreaTopPixels;
    }

    /**
     * Pose values, separate from the initial view; only their own setters change them.
     */
    public Double getHeadingDegrees() {
        return headingDegrees;
    }

    public void setHeadingDegrees(Double headingDegrees) {
        this.headingDegrees = headingDegrees;
    }

    public Double getPitchDegrees() {
        return pitchDegrees;
    }

    public void setPitchDegrees(Double pitchDegrees) {
        this.pitchDegrees = pitchDegrees;
    }

    public Double getRollDegrees() {
        return rollDegrees;
    }

    public void setRollDegrees(Double rollDegrees) {
        this.rollDegrees = rollDegrees;
    }

    public Double getInitialHeadingDegrees() {
        return initialHeadingDegrees;
    }

    public void setInitialHeadingDegrees(Double initialHeadingDegrees) {
        this.initialHeadingDegrees = initialHeadingDegrees;
    }

    public Double getInitialPitchDegrees() {
        return initialPitchDegrees;
    }

    public void setInitialPitchDegrees(Double initialPitchDegrees) {
        this.initialPitchDegrees = initialPitchDegrees;
    }

    public Double getInitialRollDegrees() {
        return initialRollDegrees;
    }

    public void setInitialRollDegrees(Double initialRollDegrees) {
        this.initialRollDegrees = initialRollDegrees;
    }

    public Double getInitialFOVDegrees() {
        return initialFOVDegrees;
    }

    public void setInitialFOVDegrees(Double initialFOVDegrees) {
        this.initialFOVDegrees = initialFOVDegrees;
    }

    /**
     * Dolly comes from the sight's camera Z in setInitialViewDegrees; a call to the setter here
     * changes it alone.
     */
    public Double getInitialDolly() {
        return initialDolly;
    }

    public void setInitialDolly(Double initialDolly) {
        this.initialDolly = initialDolly;
    }
}
