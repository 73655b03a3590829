/*
 * Holds three optional angles (horizontal, elevation, orientation) with plain getters and setters.
 * Each is a boxed Double that starts as null, so a caller can tell an angle that was never set
 * from one that is 0.0.
 */
package com.galvitro.thetaexiflibrary.entity;

public class OmniInfo {

    private Double horizontalAngle = null;
    private Double elevationAngle = null;
    private Double orientationAngle = null;

    public Double getHorizontalAngle() {
        return horizontalAngle;
    }

    public void setHorizontalAngle(Double horizontalAngle) {
        this.horizontalAngle = horizontalAngle;
    }

    public Double getElevationAngle() {
        return elevationAngle;
    }

    public void setElevationAngle(Double elevationAngle) {
        this.elevationAngle = elevationAngle;
    }

    public Double getOrientationAngle() {
        return orientationAngle;
    }

    public void setOrientationAngle(Double orientationAngle) {
        this.orientationAngle = orientationAngle;
    }
}
