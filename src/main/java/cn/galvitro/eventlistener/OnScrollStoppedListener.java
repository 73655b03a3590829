/*
 * Abstract callbacks that each receive an Options object: stepping to the previous or next
 * exposure program, and scroll stop.
 */
package cn.galvitro.eventlistener;

import com.galvitro.thetalibrary.http.entity.Options;

public abstract class OnScrollStoppedListener {

    abstract public void onPrevExposureProgram(Options options);

    abstract public void onNextExposureProgram(Options options);

    abstract public void onScrollStop(Options options);
}
