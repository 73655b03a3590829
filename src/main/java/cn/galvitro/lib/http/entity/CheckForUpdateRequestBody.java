/*
 * Carries one state fingerprint as a request body; the field is final and has no setter, so the
 * value is fixed at construction.
 */
package cn.galvitro.lib.http.entity;

import com.galvitro.thetalibrary.http.entity.RequestBody;

public class CheckForUpdateRequestBody extends RequestBody {

    private final String stateFingerprint;

    public CheckForUpdateRequestBody(String stateFingerprint) {
        this.stateFingerprint = stateFingerprint;
    }

    public String getStateFingerprint() {
        return stateFingerprint;
    }
}
