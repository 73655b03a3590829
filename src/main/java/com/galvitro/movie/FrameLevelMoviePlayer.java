/*
 * Decodes the first video track of a URI onto a Surface and releases each frame when its timestamp
 * matches a clock. Calls must go setDataSource, prepare, then setSurface. prepare creates the
 * decoder and, if the static loop flag is set, starts a background task. That task waits until
 * setSurface configures the codec, then starts it and pumps samples in and frames out. It seeks
 * through the Seek state machine when frames drift from the clock and rewinds at end of stream.
 */
package com.galvitro.movie;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Surface;

import com.galvitro.thetaexiflibrary.Mpeg4ReadException;

import java.io.IOException;
import java.nio.ByteBuffer;

public class FrameLevelMoviePlayer {
    private volatile MediaExtractor mExtractor;
    private volatile MediaCodec mDecoder;
    private volatile MediaCodec.BufferInfo mBufferInfo;
    private volatile MediaFormat mFormat;
    private volatile PaceMaker mPaceMaker = new PaceMaker();
    private volatile CodecState mCodecState = CodecState.Uninitialized;
    private volatile AsyncTask mTask;
    private volatile Seek mSeek = new Seek();
    private Uri mSourceUri;
    private Context mSourceContext;
    /**
     * Static, so it applies to every player; when false, prepare starts no decode task.
     */
    private static boolean mIsLoop = true;
    private OnPreparedListener mOnPreparedListener;
    private Surface mSurface;

    public FrameLevelMoviePlayer() {
    }

    public static void setLoop(boolean isLoop) {
        mIsLoop = isLoop;
    }

    /**
     * Time in ms of the last frame the task dequeued, e.g. 1,500,000 us gives 1500; 0 before
     * prepare and right after a reset.
     */
    public int getCurrentPosition() {
        return mBufferInfo == null ? 0 : (int) (mBufferInfo.presentationTimeUs / 1000);
    }

    /**
     * If the source has no video track, mFormat is the last track prepare examined.
     */
    public int getVideoWidth() {
        return mFormat != null ? mFormat.getInteger(MediaFormat.KEY_WIDTH) : 0;
    }

    public int getVideoHeight() {
        return mFormat != null ? mFormat.getInteger(MediaFormat.KEY_HEIGHT) : 0;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setPaceMaker(PaceMakerIF pmif) {
        mPaceMaker.setPaceMaker(pmif);
    }

    public void setDataSource(Context context, Uri sourceUri) {
        mSourceContext = context;
        mSourceUri = sourceUri;
    }

    /**
     * Needs the decoder created by prepare; setting Configured is what lets the waiting task start
     * the codec.
     */
    public void setSurface(Surface surface) {
        mSurface = surface;
        mDecoder.configure(mFormat, mSurface, null, 0);
        mCodecState = CodecState.Configured;
    }

    public void release() {
        mPaceMaker.setPaceMaker(null);
        if (mTask != null) {
            mTask.cancel(true);
        }
        if (mDecoder != null) {
            mDecoder.release();
        }
        if (mExtractor != null) {
            mExtractor.release();
        }
    }

    /**
     * Picks the first track whose MIME type starts with video/; without one, mDecoder stays null.
     * The listener runs before the task starts.
     */
    public void prepare() throws IOException, Mpeg4ReadException {
        mBufferInfo = new MediaCodec.BufferInfo();
        mExtractor = new MediaExtractor();
        mExtractor.setDataSource(mSourceContext, mSourceUri, null);
        for (int i = 0; i < mExtractor.getTrackCount(); i++) {
            mFormat = mExtractor.getTrackFormat(i);
            String mime = mFormat.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                mExtractor.selectTrack(i);
                mDecoder = MediaCodec.createDecoderByType(mime);
                break;
            }
        }
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(this);
        }
        if (mIsLoop) {
            mTask = new AsyncMovieTask().execute();
        }
    }

    public void stop() {
        mDecoder.stop();
    }

    public interface PaceMakerIF {
        int getCurrentPosition();
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(FrameLevelMoviePlayer mp);
    }

    public interface OnPreparedListener {
        void onPrepared(FrameLevelMoviePlayer mp) throws IOException, Mpeg4ReadException;
    }

    private enum SeekState {
        None,
        Seeking,
        Sought
    }

    private enum CodecState {
        Uninitialized,
        Configured,
        Executing
    }

    /**
     * Without an external PaceMakerIF, the clock falls back to the player's own last frame time.
     */
    private class PaceMaker {
        private PaceMakerIF mPaceMakerIf;

        public PaceMaker() {
        }

        public synchronized void setPaceMaker(PaceMakerIF pmif) {
            mPaceMakerIf = pmif;
        }

        public synchronized int getCurrentPosition() {
            return mPaceMakerIf != null ? mPaceMakerIf.getCurrentPosition() : FrameLevelMoviePlayer.this.getCurrentPosition();
        }
    }

    /**
     * State goes None, then Seeking once a target is set, Sought once the extractor has moved,
     * then back to None when a matching frame arrives.
     */
    private class Seek {
        private OnSeekCompleteListener mListener;
        private SeekState mState = SeekState.None;
        private long mPosMs = 0;
        private long mLastOffset = 0;

        Seek() {
        }

        public synchronized void setCallback(OnSeekCompleteListener listener) {
            mListener = listener;
        }

        public synchronized boolean isSeeking() {
            return _isSeeking();
        }

        public synchronized boolean isNotSeeking() {
            return !_isSeeking();
        }

        public synchronized void reset(MediaExtractor extractor) {
            mState = SeekState.None;
            extractor.seekTo(0, 0);
        }

        /**
         * While a seek is pending, a target within 100 ms of it is dropped: pending 5000 ignores
         * 5080, but 5150 replaces it.
         */
        public synchronized void setSeek(final int seekPosMs) {
            if (_isSeeking()) {
                if (Math.abs(mPosMs - seekPosMs) < 100) {
                    return;
                }
            }
            mState = SeekState.Seeking;
            mPosMs = seekPosMs;
        }

        /**
         * Mode 0 is SEEK_TO_PREVIOUS_SYNC, so the extractor may land before the target; completion
         * compares against the landed time.
         */
        public synchronized void seekIfNecessary(final MediaExtractor extractor) {
            if (mState == SeekState.Seeking) {
                extractor.seekTo(mPosMs * 1000, 0);
                mLastOffset = extractor.getSampleTime() / 1000;
                mState = SeekState.Sought;
            }
        }

        /**
         * A frame within 100 ms of the landed offset ends the seek, e.g. landed 4000 and frame
         * 4033.
         */
        public synchronized void completeIfNecessary(final MediaCodec.BufferInfo bufferInfo, final FrameLevelMoviePlayer mp) {
            if (_isSeeking()) {
                if (Math.abs((bufferInfo.presentationTimeUs / 1000) - mLastOffset) < 100) {
                    mState = SeekState.None;
                    if (mListener != null) {
                        mListener.onSeekComplete(mp);
                    }
                }
            }
        }

        private boolean _isSeeking() {
            return mState != SeekState.None;
        }
    }

    private class AsyncMovieTask extends AsyncTask<Void, Void, Void> {
        private boolean mIsEOS = false;
        private int mWaitOutputIndex = -1;

        @Override
        protected Void doInBackground(Void... asyncParam) {
            while (!isCancelled()) {
                try {
                    // Polls every 10 ms until setSurface configures the codec.
                    if (mCodecState == CodecState.Uninitialized) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {

                        }
                        continue;
                    }
                    if (mCodecState == CodecState.Configured) {
                        mDecoder.start();
                        mCodecState = CodecState.Executing;
                    }
                    final int cPosMs = mPaceMaker.getCurrentPosition();
                    if (mSeek.isNotSeeking()) {
                        // Drift over 1000 ms triggers a seek to the clock, preceded by a rewind
                        // and flush if the frame is ahead. Frame 8000 with clock 2000 rewinds and
                        // then seeks to 2000, while frame 2000 with clock 5000 only seeks.
                        if (Math.abs(mBufferInfo.presentationTimeUs / 1000L - cPosMs) > 1000) {
                            if (mBufferInfo.presentationTimeUs / 1000 > cPosMs) {
                                reset();
                            }
                            mSeek.setSeek(cPosMs);
                        }
                    }
                    mSeek.seekIfNecessary(mExtractor);
                    // An early frame that was held back is retried every 1 ms and rendered once
                    // the clock reaches it or a seek is under way.
                    if (mWaitOutputIndex >= 0) {
                        if (mSeek.isNotSeeking() && mBufferInfo.presentationTimeUs / 1000 > cPosMs) {
                            try {
                                Thread.sleep(1);
                            } catch (InterruptedException ignore) {
                                // already interrupted
                            }
                            continue;
                        }
                        mDecoder.releaseOutputBuffer(mWaitOutputIndex, true);
                        mWaitOutputIndex = -1;
                    }
                    queueInputBuffer();
                    // The returned value is an output buffer index; mBufferInfo describes that
                    // frame.
                    int inputIndex = mDecoder.dequeueOutputBuffer(mBufferInfo, 1000);
                    if (inputIndex >= 0) {
                        mSeek.completeIfNecessary(mBufferInfo, FrameLevelMoviePlayer.this);
                        // A frame ahead of the clock is held, and this pass skips the
                        // end-of-stream check.
                        if (mSeek.isNotSeeking() && mBufferInfo.presentationTimeUs / 1000 > cPosMs) {
                            mWaitOutputIndex = inputIndex;
                            continue;
                        }
                        // Frames more than 66 ms late are dropped: with the clock at 1000, a frame
                        // at 900 is dropped and one at 950 is shown. During a seek, every frame is
                        // shown.
                        if (mSeek.isNotSeeking() && cPosMs - (mBufferInfo.presentationTimeUs / 1000) > 66) {
                            mDecoder.releaseOutputBuffer(inputIndex, false);
                        } else {
                            mDecoder.releaseOutputBuffer(inputIndex, true);
                        }
                    }
                    // After the rewind, the task waits in 10 ms steps until the clock reports 0 or
                    // less. Without an external clock, the fresh BufferInfo already gives 0.
                    if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        reset();
                        int pos;
                        do {
                            pos = mPaceMaker.getCurrentPosition();
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException ignore) {
                                // already interrupted
                            }
                        } while (pos > 0);
                    }
                } catch (IllegalStateException | InterruptedException ex) {
                    break;
                }
            }
            return null;
        }

        /**
         * No input is fed after end of stream until reset clears mIsEOS. The interrupt check lets
         * cancel(true) end the loop.
         */
        private void queueInputBuffer() throws InterruptedException {
            if (!mIsEOS) {
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException();
                }
                int idx = mDecoder.dequeueInputBuffer(1000);
                if (idx >= 0) {
                    final ByteBuffer input;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        input = mDecoder.getInputBuffer(idx);
                    } else {
                        input = mDecoder.getInputBuffers()[idx];
                    }
                    // A negative size means no samples remain, so an empty buffer flagged end of
                    // stream is queued instead.
                    int size = mExtractor.readSampleData(input, 0);
                    if (size < 0) {
                        mDecoder.queueInputBuffer(idx, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        mIsEOS = true;
                    } else {
                        mDecoder.queueInputBuffer(idx, 0, size, mExtractor.getSampleTime(), 0);
                        mExtractor.advance();
                    }
                }
            }
        }

        /**
         * flush discards every buffer the codec holds, so the held output index is cleared.
         */
        private void reset() {
            mIsEOS = false;
            mSeek.reset(mExtractor);
            mDecoder.flush();
            mBufferInfo = new MediaCodec.BufferInfo();
            mWaitOutputIndex = -1;
        }
    }
}
