package com.galvitro.thetalibrary.http.entity;

/**
 * Response of takePicture and startCapture; the command ID is kept to ask for the status.
 */
public class CaptureResponseBody extends CommandsResponseBody {
}
