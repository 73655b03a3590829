package com.galvitro.dualfisheye.mp4;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Picks H.264 decoders and encoders from the platform codec list; every failure to find or
 * configure one is reported as an exception.
 */
class CodecSelector {

    private CodecSelector() {}

    /**
     * Create an instance of {@link MediaCodec} that has been initialized for
     * decoding of the format and the surface to be drawn.
     * Throw {@link MediaCodecNotFoundException} if such {@link MediaCodec} cannot be found.
     *
     * @param format {@link MediaFormat} to configure
     * @param surfaceTexture Instance of {@link SurfaceTexture} to draw video contents
     * @return instance of {@link MediaCodec} capable to process the format.
     */
    public static MediaCodec createDecoder(MediaFormat format, SurfaceTexture surfaceTexture) throws IOException, MediaCodecNotFoundException, MediaCodecException {
        // The Surface only wraps the texture for configure(); releasing it here once the call
        // returns is what the finally block relies on.
        Surface inputSurface = new Surface(surfaceTexture);
        MediaCodec codec;
        try {
            codec = createDecoder(format, inputSurface);
        } finally {
            inputSurface.release();
        }
        return codec;
    }

    private static MediaCodec createDecoder(MediaFormat format, Surface surface) throws IOException, MediaCodecNotFoundException, MediaCodecException {
        List<MediaCodecInfo> infos = getCodecInfos(false);

        // Try all
        for (MediaCodecInfo info : infos) {
            if (!isSupportedH264(info)) {
                continue;
            }

            // Try to use H.264 High profile.
            MediaCodec decoder = createH264HighProfileDecoder(format, surface);
            if (decoder != null) return decoder;
        }
        throw new MediaCodecNotFoundException("createDecoder failed");
    }

    /**
     * Create an instance of {@link MediaCodec} that has been initialized for
     * encoding of the format provided.
     * Throw {@link MediaCodecNotFoundException} if such {@link MediaCodec} cannot be found.
     *
     * @param format {@link MediaFormat} to configure
     * @return instance of {@link MediaCodec} capable to process the format.
     */
    public static MediaCodec createEncoder(MediaFormat format) throws MediaCodecNotFoundException, IOException, MediaCodecException {
        List<MediaCodecInfo> infos = getCodecInfos(true);

        // Try all
        for (MediaCodecInfo info : infos) {
            if (!isSupportedH264(info)) {
                continue;
            }

            // Encoders are tried in platform list order; the first one that configures is used.
            MediaCodec encoder = tryCreateCodec(info.getName(), format, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            if (encoder != null) return encoder;
        }
        throw new MediaCodecNotFoundException("createEncoder failed");
    }

    private static MediaCodec createH264HighProfileDecoder(
            MediaFormat format,
            Surface surface
    ) throws MediaCodecNotFoundException, IllegalStateException, IOException, MediaCodecException {
        List<MediaCodecInfo> infos = getCodecInfos(false);

        for (MediaCodecInfo info : infos) {
            String codecName = info.getName();

            if (!isSupportedH264HighProfile(info)) {
                continue;
            }

            // Flag 0 configures the codec as a decoder that renders to the given surface.
            MediaCodec codec = tryCreateCodec(codecName, format, surface, 0);
            if (codec != null) {
                return codec;
            }
        }

        throw new MediaCodecNotFoundException("No decoder found.");
    }

    private static MediaCodec tryCreateCodec(
            String codecName,
            MediaFormat mediaFormat,
            Surface surface,
            int flags
    ) throws IOException, IllegalStateException, MediaCodecException {
        MediaCodec mediaCodec = null;
        try {
            // If createByCodecName throws anything other than IOException, mediaCodec is still
            // null, and the handler below then has nothing to release.
            mediaCodec = MediaCodec.createByCodecName(codecName);
            mediaCodec.configure(mediaFormat, surface, null, flags);
            return mediaCodec;
        } catch (IOException e) {
            Timber.e(e, "createByCodecName failed");
            throw e;
        } catch (Exception e) {
            if (mediaCodec != null) {
                String name = mediaCodec.getName();
                mediaCodec.release();
                Timber.e(e, "Invalid codec: %s", name);
            }
            return null;
        }
    }

    private static List<MediaCodecInfo> getCodecInfos(boolean isEncoder) {
        List<MediaCodecInfo> codecInfos = new ArrayList<>();
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            // Encoders and decoders are kept apart by matching isEncoder() against the flag.
            if (codecInfo.isEncoder() == isEncoder) {
                codecInfos.add(codecInfo);
            }
        }
        return codecInfos;
    }

    private static boolean isSupportedH264HighProfile(MediaCodecInfo codecInfo) {
        for (String mimeType : codecInfo.getSupportedTypes()) {
            if (mimeType.equals(MediaFormat.MIMETYPE_VIDEO_AVC)) {

                // Accept only codecs that list the H.264 High profile.
                MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mimeType);

                // Only the profile is checked; the codec is accepted whatever level it lists with
                // High.
                for (MediaCodecInfo.CodecProfileLevel level : capabilities.profileLevels) {
                    if (level.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileHigh) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean isSupportedH264(MediaCodecInfo codecInfo) {
        for (String mimeType : codecInfo.getSupportedTypes()) {
            if (mimeType.equals(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                return true;
            }
        }
        return false;
    }
}
