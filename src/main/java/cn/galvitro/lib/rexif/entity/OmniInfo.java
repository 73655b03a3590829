/*
 * Holds three optional angle readings as nullable Double values; each starts as null, meaning
 * unset, and is read or replaced through its own getter and setter with no checks on range.
 */
package cn.galvitro.lib.rexif.entity;

public class OmniInfo {
	private Double horizontalAngle = null;
	private Double elevationAngle = null;
	private Double orientationAngle = null;

	public Double getHorizontalAngle() { return horizontalAngle; }
	public void setHorizontalAngle(Double horizontalAngle) {
		this.horizontalAngle = horizontalAngle;
	}

	public Double getElevationAngle() { return elevationAngle; }
	public void setElevationAngle(Double elevationAngle) {
		this.elevationAngle = elevationAngle;
	}

	public Double getOrientationAngle() { return orientationAngle; }
	public void setOrientationAngle(Double orientationAngle) {
		this.orientationAngle = orientationAngle;
	}

}
