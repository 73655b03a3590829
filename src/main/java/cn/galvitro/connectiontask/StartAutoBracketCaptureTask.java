/*
 * A StartCaptureTask fixed to CaptureMode.AUTO_BRACKET, passing the context, callback and options
 * unchanged to the superclass constructor.
 */
package cn.galvitro.connectiontask;

import android.content.Context;

import com.galvitro.thetalibrary.http.entity.Options;

public class StartAutoBracketCaptureTask extends StartCaptureTask {

    public StartAutoBracketCaptureTask(Context context, StartCaptureTask.ResultCallback callback, Options options) {
        super(context, callback, CaptureMode.AUTO_BRACKET, options);
    }
}
