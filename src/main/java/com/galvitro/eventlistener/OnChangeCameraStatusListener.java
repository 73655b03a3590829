/*
 * Interface whose implementers receive an Options object through onChangeOptions.
 */
package com.galvitro.eventlistener;

import com.galvitro.thetalibrary.http.entity.Options;

public interface OnChangeCameraStatusListener {
    void onChangeOptions(Options options);
}
