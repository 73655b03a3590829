/*
 * A value record for a box, holding its offset, type string, Int size and a separate Long
 * largeSize.
 */
package com.galvitro.exiflibrary.objects

data class BoxSpec(val offset: Long, val type: String, val size: Int, val largeSize: Long)
