/*
 * Pairs an Ifd with the IfdType that Segment compares each lookup against.
 */
package com.galvitro.exiflibrary.objects

import com.galvitro.exiflibrary.exif.Ifd
import com.galvitro.exiflibrary.values.IfdType

data class SegmentEntry (val ifdType: IfdType, val ifd: Ifd)
