/*
 * Reads a multipart MJPEG HTTP response one frame at a time. The constructor takes the part
 * boundary from the Content-Type header. readMjpegFrame skips to the next boundary line and reads
 * part headers through readHeaderString. It returns the JPEG body either as exactly Content-Length
 * bytes via readFrameBytes or, with no length, by walking JPEG markers in readJpeg up to the
 * end-of-image marker. readHeaderString may replace the wrapped stream with a PushbackInputStream,
 * and every later read goes through it.
 */
package com.galvitro.thetalibrary.http.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.PushbackInputStream;
import java.net.HttpURLConnection;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * ライブプレビュー機能を提供します。
 */
public class MjpegInputStream extends DataInputStream {
    private static final String CONTENT_TYPE = "content-type";
    private final String CONTENT_LENGTH = "content-length";
    private static final int FRAME_MAX_LENGTH = 100 * 1024;
    private String boundary;
    /**
     * Markers are compared as big-endian two-byte chars; the byte cast keeps only EOI's low byte,
     * 0xD9.
     */
    private static final char SOI = (char) 0xFFD8;
    private static final byte EOI = (byte) 0xFFD9;
    private static final char SOS = (char) 0xFFDA;

    private char[] lineBuffer;

    /**
     * コンストラクタ
     * @param urlConnection HttpURLConnection
     * @throws IOException
     */
    public MjpegInputStream(HttpURLConnection urlConnection) throws IOException {
        super(new BufferedInputStream(urlConnection.getInputStream()));

        final String contentTypeHeader = urlConnection.getHeaderField("Content-Type");
        if(contentTypeHeader == null) throw new IOException("unknown Conetnt-Type");
        final String contentType = contentTypeHeader.trim();
        // Keeps what follows boundary= (9 characters) without quotes, e.g. boundary="frame" gives
        // frame; lines are later matched if they contain it anywhere, so --frame matches.
        boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"","");
    }

    /**
     * ヘッダ行を読み込みヘッダ行を返します。
     * @return ヘッダ行
     * @throws IOException MJPEGストリーム読み取りに失敗した場合
     */
    private String readHeaderString() throws IOException {
        // Reads bytes up to LF, CR or CR LF, storing each byte as one char with no charset
        // decoding and leaving out the terminator. A blank line gives an empty string; null comes
        // only at end of stream with nothing read.
        int buffIndex = 0;
        int c = -1;
        char[] linebuf = lineBuffer;
        if (linebuf == null) {
            linebuf = new char[128];
            lineBuffer = linebuf;
        }
        int buffSize = linebuf.length;

        loop:
        while (true) {
            int ch = in.read();
            c = ch;
            switch (ch) {
                case -1:
                    break loop;
                case '\r':
                    final int c2 = in.read();
                    // A byte after a lone CR is pushed back for the next read; the stream is
                    // wrapped once and stays wrapped, and the CR case falls through to end the
                    // line.
                    if ((c2 != '\n') && (c2 != -1)) {
                        if (!(in instanceof PushbackInputStream)) {
                            this.in = new PushbackInputStream(in);
                        }
                        ((PushbackInputStream) in).unread(c2);
                    }
                case '\n':
                    break loop;
                default:
                    // buffSize counts free slots; once they run out the buffer grows to the filled
                    // length plus 128, less one slot for the char stored next.
                    if (--buffSize < 0) {
                        buffSize = buffIndex + 128;
                        final char[] newbuf = new char[buffSize];
                        System.arraycopy(linebuf, 0, newbuf, 0, buffIndex);

                        lineBuffer = linebuf = newbuf;
                        buffSize = buffSize - buffIndex - 1;
                    }
                    linebuf[buffIndex++] = (char) c;
                    break;
            }
        }
        if ((c == -1) && (buffIndex == 0)) {
            return null;
        }
        return String.copyValueOf(linebuf, 0, buffIndex);
    }

    /**
     * MJPEGフレーム情報を取得します。
     * @return MJPEGフレーム情報
     * @throws IOException MJPEGストリーム読み取りに失敗した場合
     */
    public byte[] readMjpegFrame() throws IOException {
        String data;
        do{
            data = readHeaderString();
            // End of stream before a boundary throws, while end of stream among the headers below
            // returns null.
            if(data == null) throw new IOException();
        }while(data.trim().indexOf(boundary) == -1);
        boolean flag = false;
        int length = -1;
        while(true){
            data = readHeaderString();
            if(data == null) return null;
            data = data.trim();
            if(data.toLowerCase(Locale.ENGLISH).startsWith(CONTENT_TYPE)){
                // A non-JPEG part returns null, which the preview thread counts as an empty frame.
                if(data.endsWith("image/jpeg")){
                    flag = true;
                }else{
                    return null;
                }
            }else if(data.toLowerCase(Locale.ENGLISH).startsWith(CONTENT_LENGTH)){
                // Content-Length: 34567 splits into Content-Length and 34567.
                final String[] split = Pattern.compile("[:\\s]+").split(data);
                length = Integer.parseInt(split[1]);
            }
            if(data.isEmpty()){
                if(!flag) return null;
                byte[] frameBytes = null;
                // With no length the whole 100 KiB array is returned, including unused bytes after
                // the end marker.
                if(length == -1){
                    frameBytes = new byte[FRAME_MAX_LENGTH];
                    readJpeg(frameBytes, frameBytes.length);
                }else {
                    frameBytes = readFrameBytes(length);
                }
                return frameBytes;
            }
        }
    }


    /**
     * JPEGデータをSOIからEOIまで読み込みます。
     * @param frameBytes 読み込み先のバッファ
     * @param frameInfoSize 読み込む最大サイズ
     * @throws IOException JPEGデータの読み取りに失敗した場合
     */
    private void readJpeg(byte[] frameBytes, int frameInfoSize) throws IOException {
        // Copies SOI, then each segment's marker, two-byte length (which counts itself) and
        // payload up to and including SOS, then scan data byte by byte until 0xFF is followed by
        // 0xD9.
        int byteIndex = 0;
        char SegmentMarker = 0;
        char SegmentMarkerSizeChar = 0;
        short SegmentMarkerSizeChar_buf = 0;

        byte[] SegmentData = null;

        SegmentMarkerSizeChar = readChar();
        if (SegmentMarkerSizeChar != SOI) {
            throw new InvalidObjectException("SOI not found.");
        }
        System.arraycopy(char2bytes(SegmentMarkerSizeChar), 0, frameBytes, byteIndex, 2);
        byteIndex += 2;

        try {
            do {
                int segmentDataIndex = 0;

                SegmentMarker = readChar();
                byte[] byte2char = char2bytes(SegmentMarker);
                if (byte2char[0] != (byte) 0xFF) {

                    throw new InvalidObjectException("not JpegMarkerSegment format." + '[' + byte2char[0] + ']' + '[' + byte2char[1] + ']');
                }
                SegmentMarkerSizeChar = (char) readShort();
                // shortToInt reads the length as unsigned, e.g. 0xFFFE as 65534, for sizing and
                // reading the payload.
                int SegmentMarkerSize = shortToInt((short) SegmentMarkerSizeChar);
                if (SegmentData == null || SegmentData.length < SegmentMarkerSize) {
                    SegmentData = new byte[SegmentMarkerSize];
                }
                if (SegmentMarkerSize < 2) {
                    throw new InvalidObjectException("Invalid segment data length." + SegmentMarkerSize);
                }
                // readFully keeps reading until the segment is full, and throws at end of stream.
                readFully(SegmentData, segmentDataIndex, SegmentMarkerSize - 2);

                System.arraycopy(char2bytes(SegmentMarker), 0, frameBytes, byteIndex, 2);
                byteIndex += 2;
                // 符号付きの値として扱います
                SegmentMarkerSizeChar_buf = (short) SegmentMarkerSizeChar;
                System.arraycopy(char2bytes(SegmentMarkerSizeChar), 0, frameBytes, byteIndex, 2);
                byteIndex += 2;

                // This check uses the signed value, so a length of 0x8000 or more is read but its
                // payload is not copied.
                if (SegmentMarkerSizeChar_buf >= 2) {
                    System.arraycopy(SegmentData, 0, frameBytes, byteIndex, SegmentMarkerSizeChar_buf - 2);
                    byteIndex += SegmentMarkerSizeChar_buf - 2;
                }

            } while (SegmentMarker != SOS);
        } catch (IOException e) {
            e.printStackTrace();
            // InvalidObjectException is itself an IOException, so callers still catch it as one.
            throw new InvalidObjectException("readJpeg failed");
        }

        // Stopping at frameInfoSize - 2 keeps the byte read after 0xFF, at i + 1, inside the
        // buffer.
        for (int i = byteIndex; i <= frameInfoSize - 2; i++) {

            frameBytes[i] = readByte();

            if (frameBytes[i] == (byte) 0xFF) {
                i++;
                frameBytes[i] = readByte();
                if (frameBytes[i] == EOI) {
                    return;
                }
            }
        }
        throw new InvalidObjectException("Invalid image data.");
    }
    /**
     * 指定された長さのフレームデータを、受信した分だけ領域を確保しながら読み込みます。
     * @param length Content-Lengthで示された長さ
     * @return フレームデータ
     * @throws IOException 読み取りに失敗した場合
     */
    private byte[] readFrameBytes(int length) throws IOException {
        // Reads exactly length bytes in chunks of at most 100 KiB, e.g. 250000 as 102400, 102400
        // and 45200. Zero gives an empty array, and readFully throws EOFException if the stream
        // ends early.
        if (length < 0) {
            throw new IOException("Invalid content length." + length);
        }
        final int chunkSize = Math.min(length, FRAME_MAX_LENGTH);
        final ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
        final byte[] chunk = new byte[chunkSize];
        int remaining = length;
        while (remaining > 0) {
            final int size = Math.min(remaining, chunk.length);
            this.readFully(chunk, 0, size);
            out.write(chunk, 0, size);
            remaining -= size;
        }
        return out.toByteArray();
    }

    // bytes[1]の値を2byte目に格納
    private static byte[] char2bytes(char ch) {
        byte[] switchBytes = new byte[2];
        // Big-endian split, e.g. 0xFFD8 gives 0xFF then 0xD8.
        switchBytes[0] = (byte) (ch >> 8);
        switchBytes[1] = (byte) (ch & (char) 0x00FF);
        return switchBytes;
    }
    private static int shortToInt(short shortval) {
        return shortval & 0xffff;
    }
}
