/*
 * Builds a trimmed MP4 with spherical-video metadata in two passes. trimMovie re-muxes the source
 * into a temporary file between audio-aligned begin and end times, writing video through
 * VideoTrimmer and copying audio samples without re-encoding. attachXML then parses that file,
 * replaces the movie box's 'meta' boxes with a spherical header box holding the XML from
 * createXML, and writes all top-level boxes to the output path. The XML timestamp comes from the
 * source file's movie header through readTimestamp. The two passes share only the temporary file,
 * which create deletes in a finally block.
 */
package com.galvitro.dualfisheye.mp4;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.text.TextUtils;
import android.util.Pair;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.HandlerBox;
import com.coremedia.iso.boxes.MediaBox;
import com.coremedia.iso.boxes.MovieBox;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.coremedia.iso.boxes.TrackBox;
import com.googlecode.mp4parser.BasicContainer;
import com.googlecode.mp4parser.DataSource;
import com.googlecode.mp4parser.DirectFileReadDataSource;
import com.galvitro.dualfisheye.DualfisheyeParameters;
import com.galvitro.dualfisheye.DualfisheyeParametersReader;
import com.galvitro.util.OnProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

/**
 * Create an MP4 video with spherical video metadata from an original recording.
 */
public class MP4Creator {

    private MP4Creator() {}

    /**
     * Add spherical metadata and trim movie.
     *
     * @param inputPathname Absolute path to the movie file to be processed
     * @param fixedBeginTimeUs The start timestamp in microseconds to clip the movie
     * @param fixedEndTimeUs The end timestamp in microseconds to clip the movie
     * @param outputDirectory Directory for the intermediate file
     * @param stitchingSoftware Stitching software signature for the spherical metadata
     * @param outputPathname Absolute path to the output file
     * @param onProgressListener (optional)The callback to be invoked with the trim progress
     */
    public static void create(
            String inputPathname,
            long fixedBeginTimeUs,
            long fixedEndTimeUs,
            String outputDirectory,
            String stitchingSoftware,
            String outputPathname,
            OnProgressListener onProgressListener
    ) throws IOException, InterruptedException, ExecutionException, MediaCodecNotFoundException, TrackNotFoundException, MediaCodecException {
        // A random name per call gives separate calls that write into one directory separate
        // temporary files; the delete clears any leftover file with that name.
        File tempFile = new File(outputDirectory, UUID.randomUUID().toString() + ".mp4");
        try {
            tempFile.delete();
            trimMovie(inputPathname, fixedBeginTimeUs, fixedEndTimeUs, tempFile.getAbsolutePath(), onProgressListener);
            if (onProgressListener != null) {
                // Reported explicitly, since the listener inside trimMovie reports only ratios of
                // presentation time to clipped duration, and its last value depends on the last
                // sample's time.
                onProgressListener.onProgress(1.0);
            }

            // The timestamp is read from the source, not the temporary file, so the XML carries
            // the original recording's modification time.
            String xml = createXML(stitchingSoftware, readTimestamp(inputPathname));
            attachXML(tempFile, xml, outputPathname);
        } finally {
            // Runs also when trimming or attaching throws, so the temporary file does not outlive
            // the call.
            tempFile.delete();
        }
    }

    /**
     * Re-mux the original movie without re-encoding of audio data.
     *
     * @param inputPathname input original movie
     * @param beginTimeUs The timestamp begin at
     * @param endTimeUs The timestamp end at
     * @param outputPathname output path
     * @param onProgressListener the callback to be invoked with the trim progress
     */
    private static void trimMovie(
            String inputPathname,
            long beginTimeUs,
            long endTimeUs,
            String outputPathname,
            OnProgressListener onProgressListener
    ) throws ExecutionException, IOException, InterruptedException, MediaCodecNotFoundException, TrackNotFoundException, MediaCodecException {
        // Two extractors on one file give AudioClipper and VideoTrimmer independent selected
        // tracks and read positions.
        MediaExtractor videoMediaExtractor = new MediaExtractor();
        MediaExtractor audioMediaExtractor = new MediaExtractor();
        try {
            videoMediaExtractor.setDataSource(inputPathname);
            audioMediaExtractor.setDataSource(inputPathname);

            MuxerWriter muxerWriter =
                    new MuxerWriter(new MediaMuxer(outputPathname, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4));
            try {
                // Retrieve original track indexes
                final int videoTrackIndex = getTrackIndexOf(videoMediaExtractor, "video");
                // Both indexes come from the video extractor; because both extractors open the
                // same file, this index is valid for audioMediaExtractor too.
                final int audioTrackIndex = getTrackIndexOf(videoMediaExtractor, "audio");

                // Retrieve original duration
                long videoDurationUs = videoMediaExtractor.getTrackFormat(videoTrackIndex).getLong(MediaFormat.KEY_DURATION);
                long audioDurationUs = audioMediaExtractor.getTrackFormat(audioTrackIndex).getLong(MediaFormat.KEY_DURATION);
                // The longer duration is the fallback audio end time, used when seeking forward
                // from the requested end finds no audio sample.
                long durationUs = Math.max(videoDurationUs, audioDurationUs);

                // Calculate fixed start and end time based on the audio sync samples.
                final AudioClipper audioClipper = new AudioClipper(audioMediaExtractor, audioTrackIndex);
                // The begin moves back to the audio sync sample at or before beginTimeUs and the
                // end forward to the next one. Example: a begin of 1,000,000 µs with sync samples
                // at 980,000 and 1,003,000 becomes 980,000. The video is trimmed to this same
                // range.
                Pair<Long, Long> fixed =
                        audioClipper.getFixedBeginTimeUsEndTimeUs(beginTimeUs, endTimeUs, durationUs);
                final long fixedBeginTimeUs = fixed.first;
                final long fixedEndTimeUs = fixed.second;
                // Denominator of the progress ratio computed in onBuffered.
                final long clippedDurationUs = fixedEndTimeUs - fixedBeginTimeUs;

                // Only the video track is selected, so this extractor returns video samples alone.
                videoMediaExtractor.selectTrack(videoTrackIndex);

                MediaFormat videoFormat = videoMediaExtractor.getTrackFormat(videoTrackIndex);

                // May be null; it is passed to VideoTrimmer as it is.
                final DualfisheyeParameters dualfisheyeParameters =
                        DualfisheyeParametersReader.readOrNull(new File(inputPathname));
                MediaCodecs.OutputBufferListener bufferListener = new MediaCodecs.OutputBufferListener() {

                    @Override
                    public void onFormatChanged(MediaFormat format) {
                        // MediaMuxer accepts tracks only before start and samples only after it,
                        // so both tracks are added and the muxer started here, once the codec's
                        // actual output format is known.
                        muxerWriter.setVideoTrackFormat(format);
                        muxerWriter.setAudioTrackFormat(audioClipper.getClippedFormat());
                        muxerWriter.start();
                        // The whole audio range is written at once, before any video sample
                        // reaches the muxer.
                        audioClipper.clip(fixedBeginTimeUs, fixedEndTimeUs, muxerWriter);
                    }

                    @Override
                    public boolean onBuffered(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            // Returning false ends MediaCodecs.dequeue without writing the
                            // end-of-stream buffer.
                            return false;
                        }

                        muxerWriter.writeVideo(buffer, bufferInfo);

                        // Samples at time zero or earlier report nothing. Example: 2,500,000 µs
                        // with a clipped duration of 10,000,000 µs reports 0.25.
                        if (onProgressListener != null && bufferInfo.presentationTimeUs > 0) {
                            double progress = (double) bufferInfo.presentationTimeUs / clippedDurationUs;
                            onProgressListener.onProgress(progress);
                        }
                        // Continue until reach the specified end
                        return true;
                    }
                };
                VideoTrimmer.trim(
                        videoMediaExtractor,
                        videoFormat,
                        dualfisheyeParameters,
                        fixedBeginTimeUs,
                        fixedEndTimeUs,
                        bufferListener
                );
                // stop finalises the file and runs only when trim returns normally; release in the
                // finally runs either way.
                muxerWriter.stop();
            } finally {
                muxerWriter.release();
            }
        } finally {
            videoMediaExtractor.release();
            audioMediaExtractor.release();
        }
    }

    private static int getTrackIndexOf(
            MediaExtractor mediaExtractor,
            String type
    ) throws TrackNotFoundException {
        for (int i = 0; i < mediaExtractor.getTrackCount(); i++) {
            MediaFormat mediaFormat = mediaExtractor.getTrackFormat(i);
            // The first track whose MIME type starts with the given type and a slash wins, such as
            // "audio/" for an audio track.
            if (mediaFormat.getString(MediaFormat.KEY_MIME).startsWith(type + "/")) {
                return i;
            }
        }
        throw new TrackNotFoundException("\"" + type + "\" track not found.");
    }

    private static String createXML(String stitchingSoftware, Date timestamp) {
        // Setting the epoch and then only the date leaves midnight UTC on 1 January 1904, the MP4
        // time base. That makes epoch negative: -2,082,844,800 seconds from the Unix epoch.
        Calendar mp4Epoch = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        mp4Epoch.setTimeInMillis(0L);
        mp4Epoch.set(1904, 0, 1);
        long epoch = mp4Epoch.getTimeInMillis() / 1000L;

        StringBuilder xmlBuilder = new StringBuilder();

        xmlBuilder.append("<?xml version=\"1.0\"?><rdf:SphericalVideo xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns:GSpherical=\"http://ns.google.com/videos/1.0/spherical/\"><GSpherical:Spherical>true</GSpherical:Spherical><GSpherical:Stitched>true</GSpherical:Stitched><GSpherical:StitchingSoftware>")
                .append(TextUtils.htmlEncode(String.valueOf(stitchingSoftware)))
                .append("</GSpherical:StitchingSoftware><GSpherical:ProjectionType>equirectangular</GSpherical:ProjectionType><GSpherical:SourceCount>1</GSpherical:SourceCount>");
        // Without a source timestamp the Timestamp element is left out.
        if (timestamp != null) {
            long utc = timestamp.getTime() / 1000L;
            // Converts the Date back to seconds since 1904. Example: a Date at the Unix epoch
            // gives 0 - (-2,082,844,800) = 2,082,844,800.
            long relative = utc - epoch;
            xmlBuilder.append("<GSpherical:Timestamp>").append(relative).append("</GSpherical:Timestamp>");
        }
        xmlBuilder.append("</rdf:SphericalVideo>");
        String xml = xmlBuilder.toString();
        return xml;
    }

    private static Date readTimestamp(String pathName) throws IOException {
        IsoFile isoFile = createRandomAccessIsoFile(new File(pathName));
        try {
            // Only the first movie header is used; a file without one yields null and so no
            // Timestamp element.
            List<MovieHeaderBox> mvhd = isoFile.getMovieBox().getBoxes(MovieHeaderBox.class);

            if (mvhd.size() > 0) {
                return mvhd.get(0).getModificationTime();
            }
            return null;
        } finally {
            isoFile.close();
        }
    }


    private static void attachXML(File inputFile, String xml, String outputPathName) throws IOException {
        IsoFile isoFile = createRandomAccessIsoFile(inputFile);
        try {
            MovieBox movieBox = isoFile.getMovieBox();

            // Remove existing 'meta'
            List<Box> origBoxes = movieBox.getBoxes();
            List<Box> newBoxes = new ArrayList<>();
            for (Box box : origBoxes) {
                if (!"meta".equals(box.getType())) {
                    newBoxes.add(box);
                }
            }
            movieBox.setBoxes(newBoxes);

            // Read after the 'meta' boxes are removed, so the parsed size no longer counts them
            // and the difference from the file length is the number of bytes taken out.
            long sizeBefore = inputFile.length() - isoFile.getSize();
            long movieBoxSizeBefore = movieBox.getSize();

            TrackBox trackBox = findVideoTrack(movieBox);
            if (trackBox == null) {
                // create then returns normally with no output file written.
                return;  // nothing is written without a video track
            }
            UuidBasedSphericalVideoHeaderBox spherical = new UuidBasedSphericalVideoHeaderBox();
            spherical.setXml(xml);
            trackBox.addBox(spherical);

            // Net growth in front of the media data: the spherical box's bytes minus the removed
            // 'meta' bytes. Example: dropping 200 bytes of 'meta' and adding a 700-byte box gives
            // 500. That value is passed to ChangeMetaData.correctChunkOffsets.
            long offset = movieBox.getSize() - movieBoxSizeBefore - sizeBefore;

            if (ChangeMetaData.needsOffsetCorrection(isoFile)) {
                ChangeMetaData.correctChunkOffsets(isoFile, offset);
            }

            // Output
            Container out = new BasicContainer();
            // The parsed top-level boxes, including the edited movie box, are written through a
            // new container. isoFile is closed only after writing, because the written boxes come
            // from it.
            out.setBoxes(isoFile.getBoxes());

            FileOutputStream outputStream = new FileOutputStream(outputPathName);
            try {
                // Channel and stream close in nested finally blocks, so each closes even if
                // writing fails.
                FileChannel fc = outputStream.getChannel();
                try {
                    out.writeContainer(fc);
                } finally {
                    fc.close();
                }
            } finally {
                outputStream.close();
            }
        } finally {
            isoFile.close();
        }
    }

    private static TrackBox findVideoTrack(MovieBox moov) {
        int trackCount = moov.getTrackCount();
        for (int i = 0; i < trackCount; i++) {
            List<TrackBox> trackBoxes = moov.getBoxes(TrackBox.class);
            TrackBox trackBox = trackBoxes.get(i);
            MediaBox mediaBox = trackBox.getMediaBox();
            if (mediaBox != null) {
                HandlerBox handlerBox = mediaBox.getHandlerBox();
                if (handlerBox != null) {
                    String handlerType = handlerBox.getHandlerType();
                    // 'vide' is the handler type of video tracks in ISO base media files; the
                    // first such track receives the spherical box.
                    if ("vide".equals(handlerType)) {
                        return trackBox;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The caller owns the returned IsoFile and must close it to release the file.
     */
    private static IsoFile createRandomAccessIsoFile(File file) throws IOException {
        DataSource rdds = new DirectFileReadDataSource(file);
        return new IsoFile(rdds);
    }
}
