/*
 * Turns the spatial-audio player into no-ops on the host, so a viewer that makes one still runs
 * and meets a file it cannot open.
 */
package com.galvitro.ui.fullscreen;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import jp.co.cyrito.audioplayer360.KyoeiAudioPlayer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test shadow: the spatial-audio player's native library is not built for the host JVM, so its
 * class would fail to load, the host's audio service reports no buffer size to create the player
 * with, and the host cannot hand a file descriptor over to native code: the player is made but cannot
 * open the file (as the program handles a file it cannot play in spatial audio).
 */
@Implements(value = KyoeiAudioPlayer.class, isInAndroidSdk = false)
public class NoNativeAudioLibrary {
    /**
     * An empty static initializer keeps the class from loading its native library.
     */
    @Implementation
    protected static void __staticInitializer__() {}

    @Implementation
    protected void create(Context context) {}

    @Implementation
    protected int setDataSource(Uri uri, ContentResolver resolver) {
        // Returns -1 for every uri, whatever the resolver.
        return -1;
    }
}
