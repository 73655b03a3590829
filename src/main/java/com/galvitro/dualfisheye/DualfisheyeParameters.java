/*
 * Holds the values read from a dual-fisheye movie: a version tag, two affine tables and the
 * embedded acceleration sensor data, set once in the constructor and exposed only through getters.
 */
package com.galvitro.dualfisheye;

import com.galvitro.dualfisheye.accelsensor.AccelSensorStreamEmbed;
import com.galvitro.dualfisheye.affinetable.AffineTable;

public class DualfisheyeParameters {
    /**
     * The reader picks the value from the first four payload bytes of the RDT1 box, and UNKNOWN is
     * used when neither known signature matches.
     */
    public enum Version {
        UNKNOWN,
        M15,
        S,
        ;
    }

    private Version version;
    private AffineTable aAffineTable;
    private AffineTable bAffineTable;
    private AccelSensorStreamEmbed accelSensorStreamEmbed;

    public DualfisheyeParameters(Version version, AffineTable aAffineTable, AffineTable bAffineTable, AccelSensorStreamEmbed accelSensorStreamEmbed) {
        this.version = version;
        this.aAffineTable = aAffineTable;
        this.bAffineTable = bAffineTable;
        this.accelSensorStreamEmbed = accelSensorStreamEmbed;
    }

    public Version getVersion() {
        return version;
    }

    public AffineTable getAAffineTable() {
        return aAffineTable;
    }

    public AffineTable getBAffineTable() {
        return bAffineTable;
    }

    public AccelSensorStreamEmbed getAccelSensorStreamEmbed() {
        return accelSensorStreamEmbed;
    }
}
