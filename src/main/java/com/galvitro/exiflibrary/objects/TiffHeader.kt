/*
 * An immutable record of the header's byte order, magic number and Int offset.
 */
package com.galvitro.exiflibrary.objects

import java.nio.ByteOrder

data class TiffHeader(val byteOrder:ByteOrder, val magicNo: Short, val offset:Int)
