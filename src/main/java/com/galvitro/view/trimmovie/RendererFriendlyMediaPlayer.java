package com.galvitro.view.trimmovie;

import android.media.MediaPlayer;

// Holds back further seeks until the pending one has produced a frame; only the latest is kept.
class RendererFriendlyMediaPlayer extends MediaPlayer {

    private int seekQueue;
    private boolean seeking;

    public RendererFriendlyMediaPlayer() {
        seeking = false;
        seekQueue = -1;
    }

    @Override
    public synchronized void seekTo(int msec) {
        if (seeking) {
            seekQueue = msec;
            return;
        }
        seeking = true;
        super.seekTo(msec);
    }

    /**
     * Called after each new frame. It starts the queued seek if there is one; otherwise it ends
     * the seeking state.
     */
    public synchronized void onSurfaceTextureUpdated() {
        if (!seeking) {
            return;
        }
        if (seekQueue < 0) {
            seeking = false;
            return;
        }
        super.seekTo(seekQueue);
        seekQueue = -1;
    }

}
