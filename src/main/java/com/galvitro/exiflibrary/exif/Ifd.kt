/*
 * Holds one directory's entries in insertion order and answers lookups by tag, each a linear scan
 * where the first matching entry wins. nextIfdPointer is a plain stored field, defaulting to 0,
 * that no lookup here reads.
 */
package com.galvitro.exiflibrary.exif

import com.galvitro.exiflibrary.objects.IfdEntry
import com.galvitro.exiflibrary.values.Tag
import java.nio.ByteBuffer

class Ifd() {

    private val ifdEntryList: ArrayList<IfdEntry> = ArrayList<IfdEntry>();
    var nextIfdPointer: Long = 0

    fun addEntry(ifdEntry: IfdEntry) {
        ifdEntryList.add(ifdEntry);
    }

    /**
     * With duplicate tags, the earliest added entry is returned, and null means that no entry
     * carries the tag.
     */
    fun getIfdEntry(tag: Tag): IfdEntry? {
        ifdEntryList.forEach { value ->
            if (value.tag == tag.value) {
                return value
            }
        }

        return null
    }

    /**
     * Unlike getIfdEntry, a matching entry whose value is null is skipped, so a later duplicate
     * that has a value can still be returned.
     */
    fun getTagValue(tag: Tag): ByteBuffer? {
        ifdEntryList.forEach { value ->
            if (value.tag == tag.value) {
                value.value?.let {
                    return value.value
                }
            }
        }

        return null
    }

    fun getString(tag: Tag): String? {
        ifdEntryList.forEach { value ->
            if (value.tag == tag.value) {
                value.value?.let {
                    // Decodes the whole backing array with the platform default charset and
                    // removes every NUL character, so padded bytes "AB\0\0" yield "AB".
                    return String(value.value!!.array()).replace("\u0000", "")
                }
            }
        }

        return null
    }
}
