package com.galvitro.movie.mp4;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.Box;
import com.googlecode.mp4parser.DirectFileReadDataSource;
import com.googlecode.mp4parser.util.Path;
import com.mp4parser.iso14496.part15.AvcConfigurationBox;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

import timber.log.Timber;

/**
 * Reads the {@code video_full_range_flag} value from a file or URL.
 */
public class MP4Reader {
    /** The path to the {@code avcC} tag in the THETA MP4 file. */
    private static final String AVCC_PATH = "/moov/trak/mdia/minf/stbl/stsd/avc1/avcC";

    private MP4Reader() {
        /* nop */
    }

    /**
     * Reads the {@code fullRange} value from the specified MP4 file.
     *
     * @return {@code true} if the fullRange flag is specified; {@code false} otherwise.
     */
    public static boolean isVideoFullRange(File file) throws IOException {
        IsoFile isoFile = new IsoFile(new DirectFileReadDataSource(file));
        try {
            boolean fullRange = false;
            try {
                // Only the first avcC found is examined.
                List<Box> avcCBoxList = Path.getPaths(isoFile, AVCC_PATH);
                if (avcCBoxList.size() >= 1) {
                    AvcConfigurationBox avcCBox = (AvcConfigurationBox)avcCBoxList.get(0);
                    fullRange = isVideoFullRange(avcCBox);
                }
            } catch (NoSuchElementException e) {
                Timber.d(e, "isVideoFullRange");
                return false;
            }
            return fullRange;
        } finally {
            isoFile.close();
        }
    }

    /**
     * Reads the {@code fullRange} value from the specified MP4 file URL.
     *
     * @return {@code true} if the fullRange flag is specified; {@code false} otherwise.
     */
    public static boolean isVideoFullRange(URL url) throws IOException {
        ByteBuffer avc1Buffer = fetchAvc1(url);
        if (avc1Buffer == null) {
            return false;
        }
        ByteBuffer buffer = findAvcC(avc1Buffer);
        if (buffer == null) {
            return false;
        }
        AvcConfigurationBox avcc = new AvcConfigurationBox();
        avcc._parseDetails(buffer);
        return isVideoFullRange(avcc);
    }

    /**
     * Reads the {@code fullRange} value from the specified {@link AvcConfigurationBox}.
     *
     * @return {@code true} if the fullRange flag is specified; {@code false} otherwise.
     */
    private static boolean isVideoFullRange(AvcConfigurationBox avcC) {
        List<byte[]> spsBuffers = avcC.getSequenceParameterSets();
        if (spsBuffers.size() <= 0) {
            return false;
        }
        try {
            return AVCCParser.readVideoFullRangeFlagFromSPS(ByteBuffer.wrap(spsBuffers.get(0)));
        } catch (Exception e) {
            Timber.w(e, "Parse failed.");
            return false;
        }
    }

    /**
     * Fetches the box data containing the {@code avc1} box from the specified URL.
     *
     * @return The buffer containing {@code avc1} box.
     */
    private static ByteBuffer fetchAvc1(URL url) throws IOException {
        String[]     elements = AVCC_PATH.split("/");
        List<String> path     = Arrays.asList(elements);

        // Drops the leading empty element and the trailing "avc1" and "avcC", giving moov through
        // stsd; the stsd payload then holds avc1.
        path = path.subList(1, path.size() - 2);

        InputStream stream = url.openStream();
        try {
            // No length bound at the top level; the search ends when the stream does.
            return find(stream, Long.MAX_VALUE, path);
        } finally {
            stream.close();
        }
    }

    /**
     * Searches for the {@code box} that can be reached from the specified {@link InputStream} and
     * {@code path}.
     *
     * @param stream The input stream to search.
     * @param streamLength The number of bytes of the input stream to search within.
     * @param path The box names leading to the {@code box} to search, ending with that box.
     * @return The buffer containing the entire box data for the {@code box}, or {@code null} if
     *         no such {@code box} can be found.
     * @throws IOException If an I/O error occurs while reading the input stream.
     */
    private static ByteBuffer find(InputStream stream, long streamLength, List<String> path)
            throws IOException {
        long offset = 0;
        while (offset < streamLength) {
            ByteBuffer headerBuffer = ByteBuffer.allocate(8);
            // A single read may return fewer than 8 bytes, so reading continues until the header
            // is filled.
            int size = stream.read(headerBuffer.array());
            if (size < 0) {
                return null;
            }
            while (size < 8) {
                int read = stream.read(headerBuffer.array(), size, 8 - size);
                if (read < 0) {
                    return null;
                }
                size += read;
            }
            long headerSize     = headerBuffer.getInt() & 0xFFFFFFFFL;
            // Sizes below 8 include 0 (to end of file) and 1 (64-bit size), which this reader does
            // not follow.
            if (headerSize < 8) {
                return null;
            }
            byte[] headerBytes  = headerBuffer.array();
            String headerString = new String(headerBytes, 4, 4, Charset.forName("ISO-8859-1"));
            if (headerString.equals(path.get(0))) {
                if (path.size() <= 1) {
                    if (headerSize > Integer.MAX_VALUE) {
                        return null;
                    }
                    ByteBuffer payloadBuffer = readPayload(stream, headerSize);
                    if (payloadBuffer == null) {
                        return null;
                    }
                    ((Buffer) payloadBuffer).rewind();
                    return payloadBuffer;
                } else {
                    // Searches inside the box; if the rest of the path is not found the box's
                    // bytes have been consumed, so offset still moves by its full size.
                    ByteBuffer buffer = find(stream, headerSize, path.subList(1, path.size()));
                    if (buffer != null) {
                        return buffer;
                    }
                }
            } else {
                // skip may skip fewer bytes than asked, so skipping continues until the stream is
                // aligned with offset.
                long remaining = headerSize - 8;
                while (remaining > 0) {
                    long skipped = stream.skip(remaining);
                    if (skipped <= 0) {
                        if (stream.read() < 0) {
                            return null;
                        }
                        skipped = 1;
                    }
                    remaining -= skipped;
                }
            }
            offset += headerSize;
        }
        return null;
    }

    /**
     * Reads up to {@code length} bytes from the stream, growing the buffer only with data read.
     *
     * @return The buffer holding the bytes read, or {@code null} if the stream is at its end.
     */
    private static ByteBuffer readPayload(InputStream stream, long length) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        long remaining = length;
        while (remaining > 0) {
            // Reads in 8 KB chunks so a large header size does not allocate its full length up
            // front.
            int read = stream.read(chunk, 0, (int)Math.min(chunk.length, remaining));
            if (read < 0) {
                if (out.size() == 0) {
                    return null;
                }
                break;
            }
            out.write(chunk, 0, read);
            remaining -= read;
        }
        return ByteBuffer.wrap(out.toByteArray());
    }

    /**
     * Searches for the {@code avcC} box.
     *
     * @param avc1Buffer The buffer to find {@code avcC} box.
     * @return The buffer containing the entire box data for the {@code avcC} box, or {@code null} if
     *         no such {@code box} can be found.
     */
    private static ByteBuffer findAvcC(ByteBuffer avc1Buffer) {
        try {
            // The avc1 payload starts with sample entry fields before its child boxes, so this
            // scans byte by byte for a header naming avcC.
            while (avc1Buffer.hasRemaining()) {
                ((Buffer) avc1Buffer).mark();
                long headerSize = avc1Buffer.getInt() & 0xFFFFFFFFL;
                byte[] headerBytes = new byte[4];
                avc1Buffer.get(headerBytes);
                String headerString = new String(headerBytes, Charset.forName("ISO-8859-1"));
                if (headerString.equals("avcC")) {
                    // The declared size must fit in the bytes left, or the box is treated as
                    // absent.
                    if (headerSize < 8 || headerSize - 8 > avc1Buffer.remaining()) {
                        return null;
                    }
                    int size = (int)headerSize - 8;
                    ByteBuffer avccBuffer = ByteBuffer.allocate(size);
                    // Copies the avcC payload without its 8-byte header, the form _parseDetails
                    // reads.
                    avccBuffer.put(avc1Buffer.array(), avc1Buffer.position(), size);
                    ((Buffer) avccBuffer).rewind();
                    return avccBuffer;
                } else {
                    // Not a box header here: step forward one byte and scan again
                    ((Buffer) avc1Buffer).reset();
                    avc1Buffer.get();
                }
            }
        } catch (BufferUnderflowException e) {
            /* nop */
        }
        return null;
    }
}
