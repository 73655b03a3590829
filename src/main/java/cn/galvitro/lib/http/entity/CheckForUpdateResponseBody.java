/*
 * Receives a state fingerprint, a throttle timeout and an error code. With no explicit constructor
 * it starts with null strings and a zero timeout until the setters or a deserializer fill them.
 */
package cn.galvitro.lib.http.entity;

public class CheckForUpdateResponseBody {

    private String stateFingerprint;
    private int throttleTimeout;
    private String errorCode;

    public String getStateFingerprint() {
        return stateFingerprint;
    }

    public void setStateFingerprint(String stateFingerPrint) {
        this.stateFingerprint = stateFingerPrint;
    }

    public int getThrottleTimeout() {
        return throttleTimeout;
    }

    public void setThrottleTimeout(int throttleTimeout) {
        this.throttleTimeout = throttleTimeout;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

}
