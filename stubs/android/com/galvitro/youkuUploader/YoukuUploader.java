// Stand-in for the Youku uploader SDK (com.galvitro.youkuUploader, missing here; Youku's upload server
// can't be had). It checks the upload's parameters and file as the SDK does, then reports what
// the SDK reports when the server is out of reach: error 50002, a connection error. Callbacks come on
// the main thread, from a worker thread that does the checks.
package com.galvitro.youkuUploader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Map;

public class YoukuUploader {

    private static YoukuUploader instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private YoukuUploader() {
    }

    public static synchronized YoukuUploader getInstance(String clientId, String clientSecret, Context context) {
        if (instance == null) {
            instance = new YoukuUploader();
        }
        return instance;
    }

    public void upload(final Map<String, String> accessTokenParams, final Map<String, String> uploadParams,
                       final IUploadResponseHandler handler) {
        mainHandler.post(handler::onStart);
        new Thread(() -> {
            JSONObject error;
            String fileName = uploadParams.get("file_name");
            if (accessTokenParams.get("access_token") == null) {
                error = error(1003, "access_token is missing");
            } else if (uploadParams.get("title") == null || uploadParams.get("title").isEmpty()) {
                error = error(120010101, "title is empty");
            } else if (fileName == null || !new File(fileName).isFile()) {
                error = error(120010223, "file not found: " + fileName);
            } else {
                error = error(50002, "connection error: the upload server can't be reached");
            }
            final JSONObject response = error;
            mainHandler.post(() -> {
                handler.onFailure(response);
                handler.onFinished();
            });
        }).start();
    }

    private static JSONObject error(int code, String description) {
        try {
            return new JSONObject().put("error", new JSONObject().put("code", code).put("description", description));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
