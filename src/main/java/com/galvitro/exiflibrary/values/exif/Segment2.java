/*
 * Pairs an IFD kind with its Ifd2 contents. RmknSegment2 keeps a list of these and uses the first
 * segment whose kind matches a query.
 */
package com.galvitro.exiflibrary.values.exif;

public class Segment2 {
    private IfdType2 mIfdType;
    private Ifd2 mIfd;

    public Segment2(IfdType2 ifdType, Ifd2 ifd) {
        this.mIfdType = ifdType;
        this.mIfd = ifd;
    }

    public IfdType2 getIfdType() {
        return mIfdType;
    }

    public Ifd2 getIfd() {
        return mIfd;
    }


}
