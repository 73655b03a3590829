/*
 * Wraps one Toast for a fixed message resource and duration; each show cancels the previous toast
 * and shows a new one, and showWithUI runs show on the activity's UI thread.
 */
package com.galvitro.view;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class ThetaToast {
    Context context;
    int resId;
    int duration;
    Toast toast;

    public ThetaToast(Context context, int resId, int duration) {
        this.context = context;
        this.resId = resId;
        this.duration = duration;
    }

    public void show() {
        if (toast == null) {
            toast = Toast.makeText(context, resId, duration);
            toast.show();
        } else {
            // Cancelling first makes repeated calls replace the visible toast rather than queue
            // behind it.
            toast.cancel();
            toast = Toast.makeText(context, resId, duration);
            if (toast.getView() == null || !toast.getView().isShown()) {
                toast.show();
            }
        }
    }

    public void showWithUI(Activity activity) {
        // Toast.makeText needs a thread with a Looper, so posting to the UI thread lets callers on
        // other threads use show.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                show();
            }
        });
    }
}
