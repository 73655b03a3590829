/*
 * Re-encodes the stretch of a video track between two timestamps to H.264, drawing every frame
 * through an OpenGL frame drawer on the way. trim wires the extractor, decoder, renderer and
 * encoder into a pipeline of three tasks. One task feeds demuxed samples to the decoder, a second
 * draws each decoded frame with the renderer that wraps the encoder, and a third hands encoded
 * buffers to the caller's listener. The tasks run at once through invokeAll, and the first one to
 * fail interrupts the others. Afterwards the codecs are stopped and everything is released in
 * reverse order of creation.
 */
package com.galvitro.dualfisheye.mp4;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.galvitro.dualfisheye.DualfisheyeParameters;
import com.galvitro.dualfisheye.opengl.MovieFrameDrawer;
import com.welnetec.theta.opengl.OpenGLException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import timber.log.Timber;

public class VideoTrimmer {
    private static final String MIME_TYPE = "video/avc";              // H.264 Advanced Video
    private static final int I_FRAME_INTERVAL = 1;
    private static final int FINE_MOVIE_WIDTH = 1920;
    private static final int FINE_MOVIE_WIDTH_4K = 3840;
    /**
     * getEncodeFormat picks a bitrate by exact source width; 5 * 1024 * 1024 is 5,242,880 bit/s.
     */
    private static final int NORMAL_MOVIE_BITRATE = 5 * 1024 * 1024;  // 5Mbps
    private static final int FINE_MOVIE_BITRATE = 8 * 1024 * 1024;    // 8Mbps
    private static final int FINE_MOVIE_BITRATE_4K = 40 * 1024 * 1024;    // 40Mbps

    private VideoTrimmer() {
    }

    /**
     * Estimates the frame rate from up to five sample timestamps. It averages the gaps between
     * neighbours, which are in microseconds whatever the variable name says, and divides one
     * second by that average. For example, 0, 33333, 66667, 100000 and 133333 give 133333 over
     * four gaps, an average of 33333 us, which rounds to 30 fps. The extractor is left past the
     * samples it read.
     */
    private static int calculateFPS(MediaExtractor extractor) {
        extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

        ArrayList<Long> list = new ArrayList<>();
        int num = 5;
        for (int i = 0; i < num; i++) {
            list.add(extractor.getSampleTime());
            if (!extractor.advance()) {
                break;
            }
        }
        long elapsed = 0;
        for (int i = 0, j = 1; j < list.size(); i++, j++) {
            elapsed += list.get(j) - list.get(i);
        }
        long elapsedInSeconds = elapsed / (list.size() - 1);
        return (int) Math.round(1000000.0 / elapsedInSeconds);
    }

    /**
     * Keeps the source width; dual-fisheye input gets height width/2 (3840 gives 1920), the 2:1
     * size the stitching drawer renders. Width 1920 gets 8 Mbit, 3840 gets 40 Mbit and anything
     * else 5 Mbit. A keyframe is requested every second, and the surface colour format means
     * frames reach the encoder through its input surface rather than byte buffers.
     */
    private static MediaFormat getEncodeFormat(MediaFormat decodeFormat, boolean isDualFisheye, int fps) {
        int width = decodeFormat.getInteger(MediaFormat.KEY_WIDTH);
        int height = isDualFisheye ? width / 2 : decodeFormat.getInteger(MediaFormat.KEY_HEIGHT);
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);

        if (width == FINE_MOVIE_WIDTH)
            format.setInteger(MediaFormat.KEY_BIT_RATE, FINE_MOVIE_BITRATE);
        else if (width == FINE_MOVIE_WIDTH_4K)
            format.setInteger(MediaFormat.KEY_BIT_RATE, FINE_MOVIE_BITRATE_4K);
        else
            format.setInteger(MediaFormat.KEY_BIT_RATE, NORMAL_MOVIE_BITRATE);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        return format;
    }

    /**
     * Decodes the track from beginningTimeUs to endTimeUs and passes the re-encoded output to
     * bufferListener, blocking until all three tasks end. With null dualfisheyeParams the
     * equirectangular drawer is used and the source height is kept; otherwise frames are stitched.
     * A failure in any task is rethrown as ExecutionException after the codecs are released.
     */
    @SuppressWarnings("WeakerAccess")
    public static void trim(final MediaExtractor extractor,
                            MediaFormat decodeFormat,
                            DualfisheyeParameters dualfisheyeParams,
                            final long beginningTimeUs,
                            final long endTimeUs,
                            final MediaCodecs.OutputBufferListener bufferListener
                            ) throws InterruptedException, IOException, MediaCodecNotFoundException, ExecutionException, MediaCodecException {
        // Stays 0 if the estimate throws, for example when only one sample is read and the average
        // divides by zero.
        int fps = 0;
        try {
            fps = calculateFPS(extractor);
        } catch (Exception e) {
            Timber.e(e);
        }
        // calculateFPS moved the extractor forward, so it is rewound before the track is read
        // again.
        extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        // The encoder comes first because the renderer is built around it, and the decoder needs
        // the renderer's surface texture as its output.
        final MediaCodec encoder = CodecSelector.createEncoder(getEncodeFormat(decodeFormat, (dualfisheyeParams != null), fps));
        try {
            final Renderer renderer = new Renderer(encoder);
            try {
                final MediaCodec decoder = CodecSelector.createDecoder(decodeFormat, renderer.decodedImageSurfaceTexture);
                try {
                    // Gives up the GL context on this thread so the rendering task can make it
                    // current on a pool thread; an EGL context is current on one thread at a time.
                    renderer.makeUncurrent();
                    encoder.start();
                    // Makes up to five start attempts, one second apart, while start throws
                    // IllegalStateException; an interrupt during the pause is ignored.
                    for (int i = 0; i < 5; i++) {
                        try {
                            decoder.start();
                            break;
                        } catch (IllegalStateException e) {
                            Timber.e(e, "Failed to start. Retry.");
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException ignored) {
                            }
                        }
                    }
                    // The stages run concurrently because each one consumes what the one before it
                    // produces.
                    invokeAll(Arrays.<Callable<Void>>asList(
                            new Callable<Void>() {
                                @Override
                                public Void call() throws InterruptedException {
                                    transfer(extractor, beginningTimeUs, endTimeUs, decoder);
                                    return null;
                                }
                            },
                            new Callable<Void>() {
                                @Override
                                public Void call() throws Exception {
                                    // The rendering task holds the GL context for its whole run
                                    // and gives it back even if it fails.
                                    renderer.makeCurrent();
                                    try {
                                        // The source width becomes the stitching width, which
                                        // matches the encoder width set in getEncodeFormat.
                                        transfer(decoder, renderer, decodeFormat.getInteger(MediaFormat.KEY_WIDTH),
                                                dualfisheyeParams, beginningTimeUs, encoder);
                                    } finally {
                                        renderer.makeUncurrent();
                                    }
                                    return null;
                                }
                            },
                            new Callable<Void>() {
                                @Override
                                public Void call() throws InterruptedException {
                                    transfer(encoder, bufferListener);
                                    return null;
                                }
                            }));
                    // This is reached only if every task finished normally; after a failure the
                    // finally blocks release the codecs without stopping them.
                    decoder.stop();
                    encoder.stop();
                } finally {
                    decoder.release();
                }
            } finally {
                renderer.release();
            }
        } finally {
            encoder.release();
        }
    }

    /**
     * Feeds samples starting from the sync frame at or before beginningTimeUs, so decoding starts
     * on a keyframe; frames decoded before the start later get presentation time 0.
     */
    private static void transfer(final MediaExtractor extractor, final long beginningTimeUs, final long endTimeUs, MediaCodec decoder) throws InterruptedException {
        extractor.seekTo(beginningTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        MediaCodecs.enqueue(decoder, new MediaCodecs.InputBufferListener() {
            @Override
            public boolean onBuffering(ByteBuffer buf, MediaCodec.BufferInfo bufInfo) {
                // When a sample reaches endTimeUs, an empty end-of-stream buffer is queued and
                // feeding stops; a sample exactly at endTimeUs is left out.
                if (extractor.getSampleTime() >= endTimeUs) {
                    bufInfo.set(0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    return false;
                }
                int sampleSize = extractor.readSampleData(buf, 0);
                bufInfo.set(0, sampleSize, extractor.getSampleTime(), extractor.getSampleFlags());
                // advance returns false at the end of the track, which also ends the feed.
                return extractor.advance();
            }
        });
    }

    /**
     * Draws each decoded frame with the drawer into the renderer's context and submits it to the
     * encoder, timed relative to timeOrigin. The drawer is created and released on this thread
     * while the context is current.
     */
    private static void transfer(MediaCodec decoder,
                                 final Renderer renderer,
                                 int encodeWidth,
                                 DualfisheyeParameters dualfisheyeParams,
                                 final long timeOrigin,
                                 final MediaCodec encoder
    ) throws IOException, OpenGLException, InterruptedException {
        final MovieFrameDrawer drawer = MovieFrameDrawer.createForContext(dualfisheyeParams, renderer.decodedImageTexture, encodeWidth);
        try {
            MediaCodecs.dequeue(decoder, true, new MediaCodecs.OutputBufferListener() {
                @Override
                @SuppressWarnings("ConstantConditions")
                public boolean onBuffered(ByteBuffer buf, MediaCodec.BufferInfo bufInfo) {
                    // The decoder's end of stream becomes the encoder's; with surface input,
                    // signalEndOfInputStream is how the encoder learns that no more frames follow.
                    if ((bufInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        encoder.signalEndOfInputStream();
                        return false;
                    }
                    try {
                        // Waits until the decoded frame has reached the surface texture before
                        // drawing; the checked exceptions are wrapped because onBuffered cannot
                        // throw them.
                        renderer.awaitUpdateTexImage();
                    } catch (InterruptedException | TimeoutException e) {
                        throw new RuntimeException(e);
                    }
                    long presentationTimeUs = bufInfo.presentationTimeUs;
                    // Milliseconds let the dual-fisheye drawer choose the tilt sample for this
                    // frame.
                    int presentationTimeMs = (int) presentationTimeUs / 1000;
                    drawer.draw(renderer.decodedImageSurfaceTexture, presentationTimeMs);
                    // Rebases the time to the trim start in nanoseconds: a frame at 2,500,000 us
                    // with origin 2,000,000 us gets 500,000,000 ns. Frames decoded from the
                    // earlier sync point come out negative and are clamped to 0.
                    long presentationTimeNs = (presentationTimeUs - timeOrigin) * 1000;
                    renderer.setPresentationTimeAndSwapBuffer((presentationTimeNs < 0) ? 0 : presentationTimeNs);
                    return true;
                }

                @Override
                public void onFormatChanged(MediaFormat format) {
                }
            });
        } finally {
            drawer.release();
        }
    }

    /**
     * Drains encoded buffers straight to the caller's listener.
     */
    private static void transfer(MediaCodec encoder, MediaCodecs.OutputBufferListener listener) throws InterruptedException {
        MediaCodecs.dequeue(encoder, false, listener);
    }

    /**
     * Same method as {@link ExecutorService#invokeAll(java.util.Collection)} which could throw as specified behavior:
     * <blockquote>
     * If any task completes exceptionally by throwing an exception,
     * the unfinished tasks are cancelled (and interrupted) and
     * the exception is thrown.
     * </blockquote>
     *
     * @param tasks {@link java.util.Collection} of {@link Callable}.
     *              The task may throw an exception unlike {@code Callable#call()}.
     * @throws java.lang.InterruptedException    By cancel of unfinished tasks.
     * @throws java.util.concurrent.ExecutionException Failed task.
     */
    private static void invokeAll(List<Callable<Void>> tasks) throws InterruptedException, ExecutionException {
        // A cached pool gives each submitted task its own thread, so all three stages run at once.
        final ExecutorService executor = Executors.newCachedThreadPool();
        try {
            List<Callable<Void>> wrappedTasks = new ArrayList<>();
            for (final Callable<Void> task : tasks) {
                wrappedTasks.add(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        try {
                            return task.call();
                        } catch (InterruptedException e) {
                            return null;
                        } catch (Exception e) {
                            // Interrupts the other tasks so they stop waiting on a pipeline that
                            // can no longer make progress.
                            executor.shutdownNow();
                            throw e;
                        }
                    }
                });
            }
            // executor.invokeAll waits for every task; get then rethrows the first failure in list
            // order as ExecutionException.
            List<Future<Void>> results = executor.invokeAll(wrappedTasks);
            for (Future<Void> result : results) {
                result.get();
            }
        } finally {
            // Waits up to ten seconds for the pool threads to finish before the caller stops and
            // releases the codecs they may still be using.
            executor.shutdownNow();
            executor.awaitTermination(10, TimeUnit.SECONDS);
        }
    }
}
