/*
 * Groups directories by IfdType and forwards each typed lookup to the Ifd of the first
 * SegmentEntry of that type, which does the tag search. The TiffHeader only supplies the byte
 * order.
 */
package com.galvitro.exiflibrary.exif

import com.galvitro.exiflibrary.objects.IfdEntry
import com.galvitro.exiflibrary.objects.SegmentEntry
import com.galvitro.exiflibrary.objects.TiffHeader
import com.galvitro.exiflibrary.values.IfdType
import com.galvitro.exiflibrary.values.Tag
import java.nio.ByteBuffer
import java.nio.ByteOrder

class Segment {

    private val segmentList: ArrayList<SegmentEntry> = ArrayList<SegmentEntry>()
    /**
     * Stays null after the no-argument constructor, and then getByteOrder throws a
     * NullPointerException through the !! operator.
     */
    private var tiffHeader: TiffHeader? = null

    constructor()
    constructor(tiffHeader: TiffHeader) : this() {
        this.tiffHeader = tiffHeader
    }

    fun addSegment(segment: SegmentEntry) {
        segmentList.add(segment)
    }

    fun getByteOrder(): ByteOrder {
        return tiffHeader!!.byteOrder;
    }
    fun getString(ifdType: IfdType,tag: Tag): String? {
        // Returns at the first segment of the type even if its Ifd lacks the tag, so a later
        // segment of the same type is never searched.
        segmentList.forEach {  value->
            if (value.ifdType == ifdType) {
                return value.ifd.getString(tag)
            }
        }
        return null
    }

    fun getTagValue(ifdType: IfdType, tag: Tag): ByteBuffer? {
        segmentList.forEach {  value->
            if (value.ifdType == ifdType) {
                return value.ifd.getTagValue(tag)
            }
        }
        return null
    }

    fun getIfdEntry(ifdType: IfdType, tag: Tag): IfdEntry? {
        segmentList.forEach {  value->
            if (value.ifdType == ifdType) {
                return value.ifd.getIfdEntry(tag)
            }
        }
        return null
    }
}
