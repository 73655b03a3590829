/*
 * Callbacks that receive an error as a resource id, screen taps with a path and position, share
 * requests, and delete requests with an id and position.
 */
package com.galvitro.eventlistener;

import com.galvitro.opengl.TextureViewRenderer;

import java.io.File;

public abstract class OnTimelineAdapterListener {
    public abstract void onException(int resourceId);
    public abstract void onClickScreen(String filepath, int position, boolean is2d);
    public abstract void onClickShare(File fileDataWrapper, TextureViewRenderer textureViewRenderer,
                                      boolean is2dFromAdapter);
    public abstract void onClickDelete(String id, int position);
}
