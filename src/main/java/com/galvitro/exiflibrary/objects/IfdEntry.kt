/*
 * Records one directory entry by tag, type and count, and keeps offset and value mutable, with
 * defaults of 0 and null.
 */
package com.galvitro.exiflibrary.objects

import com.galvitro.exiflibrary.values.DataType
import java.nio.ByteBuffer

data class IfdEntry(val position:Long, val tag: Short, val type:DataType, val count:Int, var offset: Long? = 0, var value: ByteBuffer? = null)
