/*
 * Abstract callback that receives an Exception through onException.
 */
package com.galvitro.eventlistener;

public abstract class OnMovieErrorListener {
    public abstract void onException(Exception e);
}
