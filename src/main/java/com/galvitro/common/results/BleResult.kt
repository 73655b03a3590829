/*
 * Pairs a UUID with an optional byte buffer and an integer status.
 */
package com.galvitro.common.results

import java.nio.ByteBuffer
import java.util.UUID

data class BleResult(val uuid: UUID, val value: ByteBuffer?, val status: Int)
