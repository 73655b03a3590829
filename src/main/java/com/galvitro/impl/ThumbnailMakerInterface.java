package com.galvitro.impl;

import com.galvitro.activity.ThetaBaseActivity;
import com.galvitro.eventlistener.OnCreateThumbBitmapListener;
import com.galvitro.opengl.SightPosition;

import java.io.File;
import java.io.IOException;

/**
 * A helper class to make thumbnail for thumb button and post
 */
public interface ThumbnailMakerInterface {
    //
    // Thumbnail for post size
    //
    int THUMB_FOR_POST_SIDE_LENGTH = 210;    //constant length on all sides thumbnail for post

    /**
     * Sight whose view is used when composing the post thumbnail.
     */
    SightPosition getSight();  //get the current sight position

    //
    // create ========== Start ==========
    //

    /**
     * Starts creating thumbnail for post
     *
     * @param listener listener to call on creating end
     */
    void startCreateThumbForPost(OnCreateThumbBitmapListener listener);

    //
    // create ========== End ==========
    //

    //
    // Design of photo composition ======= Start ========
    //
    String TEMP_THUMB_FOR_POST_FILE_NAME = "tempThumbFile.jpg";
    /**
     * Separate files for composed and not composed output so one result never overwrites the
     * other.
     */
    String DESIGNATED_COMPOSITION_FILE_NAME = "designatedCompositionfile.jpg";
    String NOT_DESIGNATED_COMPOSITION_FILE_NAME = "notDesignatedCompositionfile.jpg";

    /**
     * Designates the composition
     */
    File designateComposition(ThetaBaseActivity activity, SightPosition sightPos, File originalCompositionFile) throws IOException;
    //
    // Design of photo composition ======= end =========
    //
}
