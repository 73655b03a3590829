/*
 * Uploads a video to the Graph API me/videos endpoint in three phases, all on one instance. start
 * sends the file size and receives a session id and the first byte range. transfer reads that
 * range from the open stream, sends it, and receives the next range; it repeats until start_offset
 * reaches the file size. finish sends the description and checks the success flag. Every request
 * uses the current AccessToken and goes through executeAndWaitWithRetry. An error response that
 * remains after the retries becomes an UploadException.
 */
package com.galvitro.sns;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.galvitro.util.OnProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Facebook への動画の分割アップロード（start / transfer / finish の各フェーズ）の実装。
 */
public class FacebookVideoUploader {

    /**
     * Opened in uploadAndWait and read only forward, so each readRange continues where the
     * previous read stopped.
     */
    private FileInputStream videoInputStream;
    /**
     * Zero until start succeeds. The phase methods check it to enforce the order start, then
     * transfer, then finish.
     */
    private long uploadSessionId;
    /**
     * startOffset and endOffset bound the byte range the server asked for next. Each start and
     * transfer response replaces both.
     */
    private long startOffset;
    private long endOffset;
    private long fileSize;
    private String description;

    /**
     * 長い動画ファイルを分割して Facebook に動画アップロードする。
     * Blocking で動作し、動画投稿まで完了しなければリターンしないので呼び出し元でバックグラウンドスレッドで動作させること。
     */
    public static void uploadAndWait(
            File videoFile,
            String description,
            OnProgressListener progressListener) throws IOException, UploadException {

        FacebookVideoUploader uploader = new FacebookVideoUploader();
        uploader.description = description;
        uploader.fileSize = videoFile.length();
        uploader.videoInputStream = new FileInputStream(videoFile);

        try {
            // start phase
            uploader.start();
            // Reports 1/fileSize after start, so progress sits just above zero before any chunk is
            // sent. For example, a 50,000,000-byte file reports 0.00000002.
            progressListener.onProgress(1.0 / uploader.fileSize);

            // Ends only when the server returns a start_offset at or past the file size. The
            // server, not this code, decides the chunk sizes.
            while (uploader.startOffset < uploader.fileSize) {

                // transfer phase
                uploader.transfer();
                // After a transfer, endOffset is the end of the next requested range. For example,
                // 20,000,000 of 50,000,000 reports 0.4.
                progressListener.onProgress((double) uploader.endOffset / uploader.fileSize);
            }

            // finish phase
            uploader.finish();
            progressListener.onProgress(1.0);
        } catch (JSONException e) {
            Timber.e(e);
            throw new UploadException(e);
        } finally {
            // Closes the stream on every exit. UploadException and IOException then reach the
            // caller.
            uploader.videoInputStream.close();
        }
    }

    private FacebookVideoUploader() {
    }

    private void start() throws UploadException, JSONException {

        // A second start on the same instance throws IllegalStateException instead of opening
        // another session.
        if(uploadSessionId != 0) {
            throw new IllegalStateException();
        }

        Bundle params = new Bundle(1);
        params.putString("upload_phase", "start");
        params.putLong("file_size", fileSize);

        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "me/videos",
                params,
                HttpMethod.POST,
                null);

        // A response that still has an error after the retries becomes an UploadException wrapping
        // the SDK's exception.
        GraphResponse response = executeAndWaitWithRetry(request);

        if (response.getError() != null) {
            throw new UploadException(response.getError().getException());
        }

        JSONObject json = response.getJSONObject();
        // getLong throws JSONException when a key is missing, and uploadAndWait rethrows that as
        // UploadException.
        uploadSessionId = json.getLong("upload_session_id");
        long videoId = json.getLong("video_id");
        startOffset = json.getLong("start_offset");
        endOffset = json.getLong("end_offset");

        Timber.d("Uploading video to Facebook. video_id: %d", videoId);
    }

    private void transfer() throws IOException, UploadException, JSONException {

        if (uploadSessionId == 0) {
            throw new IllegalStateException();
        }

        Bundle params = new Bundle();
        params.putString("upload_phase", "transfer");
        params.putLong("upload_session_id", uploadSessionId);
        params.putLong("start_offset", startOffset);
        // The chunk length is endOffset minus startOffset from the previous response.
        byte[] chunk = readRange();
        params.putByteArray("video_file_chunk", chunk);
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "me/videos",
                params,
                HttpMethod.POST,
                null);

        GraphResponse response = executeAndWaitWithRetry(request);

        if (response.getError() != null) {
            throw new UploadException(response.getError().getException());
        }

        JSONObject json = response.getJSONObject();
        // The new offsets drive both the loop condition in uploadAndWait and the size of the next
        // chunk.
        startOffset = json.getLong("start_offset");
        endOffset = json.getLong("end_offset");
    }

    private void finish() throws UploadException, JSONException {

        if (uploadSessionId == 0) {
            throw new IllegalStateException();
        }

        Bundle params = new Bundle();
        params.putString("upload_phase", "finish");
        params.putString("description", description);
        params.putLong("upload_session_id", uploadSessionId);

        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "me/videos",
                params,
                HttpMethod.POST,
                null);

        GraphResponse response = executeAndWaitWithRetry(request);

        if (response.getError() != null) {
            throw new UploadException(response.getError().getException());
        }

        // A false success value fails the upload even though the request itself returned no error.
        Boolean success = response.getJSONObject().getBoolean("success");
        if (!success) {
            throw new UploadException();
        }
    }

    private byte[] readRange() throws IOException {
        // For example, offsets 0 and 1,048,576 allocate a 1 MiB buffer. The int cast limits one
        // chunk to Integer.MAX_VALUE bytes.
        byte[] buffer = new byte[(int) (endOffset - startOffset)];
        videoInputStream.read(buffer);
        return buffer;
    }

    private GraphResponse executeAndWaitWithRetry(GraphRequest request) {
        GraphResponse response;
        Timber.i("request = %s", request.toString());
        // Up to six attempts in all: the first try plus five retries, with a 3-second sleep before
        // each retry. A request that keeps failing therefore blocks for at least 15 seconds before
        // its error response is returned.
        int tried = 0;
        while (true) {
            response = request.executeAndWait();
            if (response.getError() == null) {
                break;
            } else {
                // This log line reads the keys of every phase. Keys a phase does not send show as
                // 0 or null.
                Bundle parameters = request.getParameters();
                byte[] fileChunk = parameters.getByteArray("video_file_chunk");

                Timber.i("Request failed." +
                        " phase: " + parameters.getString("upload_phase") +
                        ", file_size: " + parameters.getLong("file_size") +
                        ", start_offset: " + parameters.getLong("start_offset") +
                        ", chunk length: " + ((fileChunk == null) ? "null" : fileChunk.length) +
                        ", " + response.getError().getException().getMessage());

                // retry up to 5 times
                if (tried >= 5) {
                    return response;
                }

                try {
                    // An interrupt during the sleep is logged, and the retry still goes ahead.
                    Thread.sleep(3000L);
                } catch (InterruptedException e) {
                    Timber.e(e, "Interrupted.");
                }

                tried++;
                Timber.i("Request retrying... (%d)", tried);
            }
        }
        if (tried > 0) {
            Timber.i("Request succeeded.");
        }
        Timber.i("response = %s", response.toString());
        return response;
    }

    /**
     * Either wraps the SDK or JSON exception, or, when finish sees success false, has no cause.
     */
    public static class UploadException extends Exception {
        public UploadException(Throwable t) {
            super(t);
        }

        public UploadException() {
            super();
        }
    }
}
