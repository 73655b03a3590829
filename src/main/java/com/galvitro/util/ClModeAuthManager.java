package com.galvitro.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * CL mode authentication manager
 */
public class ClModeAuthManager {
    final String SHARED_PREFERENCE_KEY_DIGEST_AUTHENTICATION_PASS
            = "SHARED_PREFERENCE_KEY_DIGEST_AUTHENTICATION_PASS";

    final String SHARED_PREFERENCE_KEY_HTTP_HEADER_WWW_AUTHENTICATE
            = "SHARED_PREFERENCE_KEY_HTTP_HEADER_WWW_AUTHENTICATE";

    SharedPreferences pref;
    SharedPreferences.Editor editor;

    /**
     * Constructor
     */
    public ClModeAuthManager(Context context) {
        // Every instance reads and writes the same private preferences file, so a value stored
        // through one instance is seen by all.
        pref = context.getSharedPreferences("RICOH_THETA", Context.MODE_PRIVATE);
        // One editor is kept for the object's lifetime and each setter commits it at once, so a
        // write is on disk before the setter returns.
        editor = pref.edit();
    }

    /**
     * Get Digest Authentication Pass
     *
     * @return Digest AUthentication Pass
     */
    public String getDigestAuthPass() {
        // Returns an empty string, never null, when no pass has been stored or after it was
        // deleted.
        return pref.getString(SHARED_PREFERENCE_KEY_DIGEST_AUTHENTICATION_PASS, "");
    }

    /**
     * Set Digest Authentication Pass
     *
     * @param digestAuthPass Digest Authentication Pass
     */
    public void setDigestAuthPass(String digestAuthPass) {
        editor.putString(SHARED_PREFERENCE_KEY_DIGEST_AUTHENTICATION_PASS, digestAuthPass);
        // commit writes synchronously; apply would return before the value is stored.
        editor.commit();
    }

    /**
     * Delete Digest Authentication Pass from shared preference.
     */
    public void deleteDigestAuthPass() {
        editor.remove(SHARED_PREFERENCE_KEY_DIGEST_AUTHENTICATION_PASS);
        editor.commit();
    }

    /**
     * Get www authenticate header
     */
    public String getAuthenticateHeader() {
        // Returns an empty string, never null, when no header has been stored or after it was
        // deleted.
        return pref.getString(SHARED_PREFERENCE_KEY_HTTP_HEADER_WWW_AUTHENTICATE, "");
    }

    /**
     * Set www authenticate header
     */
    public void setAuthenticateHeader(String authenticateHeader) {
        editor.putString(SHARED_PREFERENCE_KEY_HTTP_HEADER_WWW_AUTHENTICATE, authenticateHeader);
        editor.commit();
    }

    /**
     * Delete www authenticate header from shared preference.
     */
    public void deleteAuthenticateHeader() {
        editor.remove(SHARED_PREFERENCE_KEY_HTTP_HEADER_WWW_AUTHENTICATE);
        editor.commit();
    }
}
