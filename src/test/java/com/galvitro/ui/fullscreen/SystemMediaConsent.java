/*
 * Answers MediaStore's delete request on the host with a PendingIntent the code can send, so a
 * path that asks the user before deleting album files can run.
 */
package com.galvitro.ui.fullscreen;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import androidx.test.core.app.ApplicationProvider;
import java.util.Collection;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test shadow: the system's request to the user before an app deletes album files
 * (MediaStore.createDeleteRequest), which Robolectric's media provider does not answer. The test
 * plays the user who agrees, and the system that then deletes the files.
 */
@Implements(MediaStore.class)
public class SystemMediaConsent {
    @Implementation
    protected static PendingIntent createDeleteRequest(ContentResolver resolver, Collection<Uri> uris) {
        // The resolver and uris are ignored: every call gives an immutable activity PendingIntent
        // for the DELETE_MEDIA action with request code 0.
        return PendingIntent.getActivity(
            ApplicationProvider.getApplicationContext(), 0, new Intent("android.provider.action.DELETE_MEDIA"),
            PendingIntent.FLAG_IMMUTABLE);
    }
}
