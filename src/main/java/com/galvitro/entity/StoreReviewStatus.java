/*
 * Decides when a review prompt may be offered by counting two kinds of events, keeping the counts
 * in SharedPreferences along with the last stored cancel or done revision. Callers add to a count
 * with updateFrequency, check canReview before showing a prompt, and report the result with
 * reviewCancel or reviewDone, which reset both counts. Counting and prompting pause while the
 * stored revision equals the one in the resources, so raising the resource revision turns them
 * back on.
 */
package com.galvitro.entity;

import android.content.Context;
import android.content.SharedPreferences;

import cn.galvitro.R;

public class StoreReviewStatus {

    public enum ReviewFrequencyType {
        BACK_TO_ALBUM_FROM_SINGLE_VIEW,
        POST_THETA360_SUCCESS,
    }

    private final int cancelRevision;
    private final int doneRevision;
    private final SharedPreferences sharedPreferences;
    
    private final int MAX_BACK_TO_ALBUM = 10;
    private int backToAlbum;
    
    private final int MAX_POST_THETA360_SUCCESS = 3;
    private int postTheta360Success;

    private int currentDoneRevision;
    private int currentCancelRevision;

    private static StoreReviewStatus storeReviewStatus;


    /**
     * Later calls ignore their Context and return the first instance.
     */
    public static StoreReviewStatus getInstance(Context context) {
        if (storeReviewStatus == null) {
            storeReviewStatus = new StoreReviewStatus(context);
        }
        return storeReviewStatus;
    }

    private StoreReviewStatus(Context context) {
        sharedPreferences = context.getSharedPreferences(
                "RICOH_THETA", Context.MODE_PRIVATE);
        // Revision numbers from resources; raising one lets prompts resume after a matching done
        // or cancel was stored.
        cancelRevision = context.getResources().getInteger(R.integer.revision_store_review_cancel);
        doneRevision = context.getResources().getInteger(R.integer.revision_store_review_done);

        backToAlbum = sharedPreferences.getInt(
                "SHARED_PREFERENCE_KEY_STORE_REVIEW_BACK_TO_ALBUM", 0);
        postTheta360Success = sharedPreferences.getInt(
                "SHARED_PREFERENCE_KEY_STORE_REVIEW_POST_THETA360_SUCCESS", 0);
        currentDoneRevision = sharedPreferences.getInt(
                "SHARED_PREFERENCE_KEY_STORE_REVIEW_DONE_REVISION", 0);
        currentCancelRevision = sharedPreferences.getInt(
                "SHARED_PREFERENCE_KEY_STORE_REVIEW_CANCEL_REVISION", 0);
    }

    public boolean canReview(ReviewFrequencyType reviewFrequencyType) {
        switch (reviewFrequencyType) {
            case BACK_TO_ALBUM_FROM_SINGLE_VIEW:
                // With the limit of 10, a stored count of 9 or 10 passes, so the check succeeds
                // one event before the counter stops growing.
                if (backToAlbum >= MAX_BACK_TO_ALBUM - 1) {
                    return isNeedToUpdate();
                }
                break;
            case POST_THETA360_SUCCESS:
                // Same rule with a limit of 3: counts of 2 or 3 pass.
                if (postTheta360Success >= MAX_POST_THETA360_SUCCESS - 1) {
                    return isNeedToUpdate();
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Stores the resource cancel revision, clears any done revision and zeroes both counts in one
     * synchronous commit, so counting stays paused until cancelRevision changes.
     */
    public void reviewCancel() {
        currentCancelRevision = cancelRevision;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("SHARED_PREFERENCE_KEY_STORE_REVIEW_CANCEL_REVISION", cancelRevision);
        currentDoneRevision = 0;
        editor.putInt("SHARED_PREFERENCE_KEY_STORE_REVIEW_DONE_REVISION", currentDoneRevision);
        backToAlbum = 0;
        editor.putInt("SHARED_PREFERENCE_KEY_STORE_REVIEW_BACK_TO_ALBUM", backToAlbum);
        postTheta360Success = 0;
        editor.putInt("SHARED_PREFERENCE_KEY_STORE_REVIEW_POST_THETA360_SUCCESS", postTheta360Success);
        editor.commit();
    }

    /**
     * Mirror of reviewCancel for the done result; both counts restart from zero.
     */
    public void reviewDone() {
        currentDoneRevision = doneRevision;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("SHARED_PREFERENCE_KEY_STORE_REVIEW_DONE_REVISION", doneRevision);
        currentCancelRevision = 0;
        editor.putInt("SHARED_PREFERENCE_KEY_STORE_REVIEW_CANCEL_REVISION", currentCancelRevision);
        backToAlbum = 0;
        editor.putInt("SHARED_PREFERENCE_KEY_STORE_REVIEW_BACK_TO_ALBUM", backToAlbum);
        postTheta360Success = 0;
        editor.putInt("SHARED_PREFERENCE_KEY_STORE_REVIEW_POST_THETA360_SUCCESS", postTheta360Success);
        editor.commit();
    }

    public void updateFrequency(ReviewFrequencyType reviewFrequencyType) {
        // Once either count reaches its limit, neither count is incremented any further.
        if (backToAlbum >= MAX_BACK_TO_ALBUM || postTheta360Success >= MAX_POST_THETA360_SUCCESS) {
            return;
        }
        if (!isNeedToUpdate()) {
            return;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        switch (reviewFrequencyType) {
            case BACK_TO_ALBUM_FROM_SINGLE_VIEW:
                backToAlbum += 1;
                editor.putInt("SHARED_PREFERENCE_KEY_STORE_REVIEW_BACK_TO_ALBUM", backToAlbum);
                break;
            case POST_THETA360_SUCCESS:
                postTheta360Success += 1;
                editor.putInt("SHARED_PREFERENCE_KEY_STORE_REVIEW_POST_THETA360_SUCCESS", postTheta360Success);
                break;
            default:
                break;
        }
        editor.commit();
    }

    /**
     * True when no revision is stored, when only a done revision differing from doneRevision is
     * stored, or when only a cancel revision differing from cancelRevision is stored. Zero means
     * nothing is stored, so with doneRevision 2 a stored done of 2 gives false, while a resource
     * revision of 0 leaves this true.
     */
    private boolean isNeedToUpdate() {
        return ((currentCancelRevision == 0 && currentDoneRevision == 0) ||
                ((doneRevision != currentDoneRevision) && (currentCancelRevision == 0)) ||
                ((cancelRevision != currentCancelRevision) && (currentDoneRevision == 0)));
    }
}
