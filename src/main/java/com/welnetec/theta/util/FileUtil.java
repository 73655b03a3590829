/*
 * Offers file helpers: finding a path's extension and MIME type, asking the media scanner to index
 * a file, copying files or streams with optional progress callbacks, and reading text files into
 * strings. The copy overloads form a chain. A File source is opened as a buffered stream, the
 * destination file is opened and truncated, and everything ends in the stream-to-stream loop.
 * After that loop the file's data is synced to the device.
 */
package com.welnetec.theta.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class FileUtil {

    public static final String MIME_TYPE_JPEG = "image/jpeg";
    public static final String MIME_TYPE_MP4 = "video/mp4";

    private static final String[] IMAGE_EXTENTION_LIST = {
            "jpg", "jpeg"
    };
    private static final String[] VIDEO_EXTENTION_LIST = {
            "mp4"
    };

    /**
     * 외부 저장소에 파일 저장 시 이를 바로 미디어 스캐너에 갱신하기 위한 코드
     *
     * @param context
     * @param path
     */
    public static void updateExternalMedia(Context context, String path) {
        // The callback only logs the scanned path and the Uri the scanner returns.
        MediaScannerConnection.OnScanCompletedListener scanComp = new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Log.d("MediaScannerConnection", "Scanned " + path + ":");
                Log.d("MediaScannerConnection", "-> uri=" + uri);
            }
        };
        // An extension that is not listed gives the empty MIME type, which is still passed to the
        // scanner.
        String mimeType = getMimeType(path);
        MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{mimeType},
                scanComp);
    }

    /**
     * Takes the text after the last dot in the whole path. "/a/b.JPG" gives "JPG", a path with no
     * dot gives "", and "name." gives "".
     */
    public static String getExtention(String path) {
        int pos = path.lastIndexOf(".");
        String ext = "";
        if (pos != -1) {
            ext = path.substring(pos + 1);
        }
        return ext;
    }

    /**
     * Matching ignores case, so "clip.MP4" gives video/mp4. Anything else gives "".
     */
    public static String getMimeType(String path) {
        String ext = getExtention(path);
        for (String image : IMAGE_EXTENTION_LIST) {
            if (ext.equalsIgnoreCase(image)) {
                return MIME_TYPE_JPEG;
            }
        }

        for (String video : VIDEO_EXTENTION_LIST) {
            if (ext.equalsIgnoreCase(video)) {
                return MIME_TYPE_MP4;
            }
        }
        return "";
    }

    /**
     * Copy the content of the file to the specified location.
     * <p>
     * <p>This creates the destination and truncates it if it already exists.</p>
     *
     * @param from the file to copy.
     * @param to   the destination file.
     */
    public static File copy(File from, File to)
            throws IOException {

        return copy(from, to, null);
    }

    public static File copy(File from, File to, OnCopyProgressChangedListener listener)
            throws IOException {
        // This overload closes the input stream it opens. The InputStream overload below leaves
        // the caller's stream open.
        try (InputStream in = new BufferedInputStream(new FileInputStream(from))) {
            return copy(in, to, listener);
        }
    }

    public static File copy(InputStream in, File to, OnCopyProgressChangedListener listener)
            throws IOException {
        // The false flag truncates an existing destination instead of appending to it.
        try (FileOutputStream fos = new FileOutputStream(to, false)) {
            try (OutputStream out = new BufferedOutputStream(fos)) {
                copy(in, out, listener);
                try {
                    // The stream loop flushes the buffered stream into fos first, so these bytes
                    // are already in fos when sync forces them to storage. Without that flush they
                    // could miss the sync.
                    fos.getFD().sync();
                } catch (IOException e) {
                    // a failed sync is ignored; the copied data is kept
                }
            }
        }
        return to;
    }

    public static void copy(InputStream in, OutputStream out, OnCopyProgressChangedListener listener)
            throws IOException {
        // The listener gets the running byte total after each read. For example, a 10000-byte file
        // read in full chunks reports 4096, 8192 and 10000. The total is an int, so past
        // Integer.MAX_VALUE bytes it wraps negative.
        byte[] buffer = new byte[4096];
        int lenMax = 0;
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
            lenMax += len;
            if (listener != null) {
                listener.onCopyProgressChanged(lenMax);
            }
        }
        out.flush();
    }

    /**
     * Joins lines with "\n" using the platform default charset. A final line break is dropped,
     * "\r\n" becomes "\n", and an empty stream gives "". Closing the reader also closes the
     * stream.
     */
    public static String convertStreamToString(InputStream is) throws IOException {
        final BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        final StringBuilder sb = new StringBuilder();
        String line;
        Boolean firstLine = true;
        while ((line = reader.readLine()) != null) {
            if (firstLine) {
                sb.append(line);
                firstLine = false;
            } else {
                sb.append("\n").append(line);
            }
        }
        reader.close();
        return sb.toString();
    }

    public static String getStringFromFile(String filePath) throws IOException {

        File fl = new File(filePath);
        FileInputStream fin = new FileInputStream(fl);
        String ret = convertStreamToString(fin);
        fin.close();
        return ret;
    }

    /**
     * status is the number of bytes copied so far.
     */
    public interface OnCopyProgressChangedListener {
        void onCopyProgressChanged(int status);
    }

}
