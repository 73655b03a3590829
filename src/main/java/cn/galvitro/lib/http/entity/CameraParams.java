/*
 * Holds one camera shooting setup in nine mutable fields, seven strings and two ints, each reached
 * through its own getter and setter. Nothing is derived from the fields or checked.
 */
package cn.galvitro.lib.http.entity;

public class CameraParams {

    private String av;
    private String tv;
    private String sv;
    private String xv;
    private String WBMode;
    private String shootMode;
    private String gpsInfo;
    private int shots;
    private int interval;

    /**
     * Assigns every argument to its field with no checks, so null strings and zero or negative
     * counts are stored as given. The first seven parameters are all String, so swapping two of
     * them still compiles without complaint.
     */
    public CameraParams(String av, String tv, String sv, String xv, String WBMode, String shootMode, String gpsInfo, int shots, int interval) {
        this.av = av;
        this.tv = tv;
        this.sv = sv;
        this.xv = xv;
        this.WBMode = WBMode;
        this.shootMode = shootMode;
        this.gpsInfo = gpsInfo;
        this.shots = shots;
        this.interval = interval;
    }

    public String getAv() {
        return av;
    }

    public void setAv(String av) {
        this.av = av;
    }

    public String getTv() {
        return tv;
    }

    public void setTv(String tv) {
        this.tv = tv;
    }

    public String getSv() {
        return sv;
    }

    public void setSv(String sv) {
        this.sv = sv;
    }

    public String getXv() {
        return xv;
    }

    public void setXv(String xv) {
        this.xv = xv;
    }

    public String getWBMode() {
        return WBMode;
    }

    public void setWBMode(String WBMode) {
        this.WBMode = WBMode;
    }

    public String getShootMode() {
        return shootMode;
    }

    public void setShootMode(String shootMode) {
        this.shootMode = shootMode;
    }

    public String getGpsInfo() {
        return gpsInfo;
    }

    public void setGpsInfo(String gpsInfo) {
        this.gpsInfo = gpsInfo;
    }

    public int getShots() {
        return shots;
    }

    public void setShots(int shots) {
        this.shots = shots;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }
}
