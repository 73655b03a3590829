// Stand-in for the Youku uploader SDK (com.galvitro.youkuUploader, missing here; Youku's upload server
// can't be had). The callbacks of one upload.
package com.galvitro.youkuUploader;

import org.json.JSONObject;

public interface IUploadResponseHandler {
    void onStart();

    void onSuccess(JSONObject response);

    void onProgressUpdate(int percent);

    void onFailure(JSONObject response);

    void onFinished();
}
