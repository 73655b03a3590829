/*
 * Starts a capture in time-shift mode by passing CaptureMode.TIME_SHIFT and the given options to
 * StartCaptureTask, adding no behavior of its own.
 */
package com.galvitro.activity;

import android.content.Context;

import com.galvitro.connectiontask.StartCaptureTask;
import com.galvitro.thetalibrary.http.entity.Options;

/**
 * Time Shift start shooting task.
 */
public class StartTimeShiftCaptureTask extends StartCaptureTask {

  public StartTimeShiftCaptureTask(Context ctx, ResultCallback callback, Options options) {
    super(ctx, callback, CaptureMode.TIME_SHIFT, options);

  }
}
