/*
 * Looks up firmware entries by exact version or by a file name found in their full or patch paths,
 * and decides whether a dotted version string is newer than another. Lookups scan in list order
 * and return the first hit.
 */
package com.galvitro.common.utils

import com.galvitro.thetalibrary.objects.FirmwareInfo
import com.galvitro.thetalibrary.objects.FirmwareObject
import com.galvitro.thetalibrary.values.FirmwareUpType
import com.galvitro.thetalibrary.values.theta.ThetaModel
import timber.log.Timber

object FirmwareUtil {
    const val FIRMWARE_FILE_EXTENSION = "frm"
    private const val FIRMVERSION_SEPARATOR = "."
    private const val FIRMVERSION_BLOCK_COUNT = 2
    private const val V_Z1_FIRMVERSION_BLOCK_COUNT = 3

    /**
     * Exact, case-sensitive match; returns the first matching entry, or null when nothing matches
     * or the list is empty.
     */
    fun getFromVersion(firmwareList: List<FirmwareObject>, version: String): FirmwareObject? {
        for (firmwareObject in firmwareList) {
            if (version == firmwareObject.version) return firmwareObject
        }
        return null
    }

    fun getFromFileName(
        firmwareInfo: FirmwareInfo,
        filName: String
    ): Pair<FirmwareObject?, FirmwareUpType?> {
        // Matching is substring containment, so a short name can match several paths; the earliest
        // entry in the list wins, and Pair(null, null) means no match.
        for (firmwareObject in firmwareInfo.firmwareList) {
            // A null filePath or patchFilePath is skipped, and the
            // full-file match is tried before the patch match.
            if (firmwareObject.filePath?.contains(filName) == true) {
                return Pair(firmwareObject, FirmwareUpType.FULL)
            }
            if (firmwareObject.patchFilePath?.contains(filName) == true) {
                return Pair(firmwareObject, FirmwareUpType.DIFF)
            }
        }

        return Pair(null, null)
    }

    /**
     * Returns the text after the last '/', or the whole string when there is none; "a/b/c.frm"
     * gives "c.frm".
     */
    fun getFileNameForPath(filePath: String): String {
        val strings = filePath.split("/".toRegex())
        return strings[strings.size - 1]
    }

    /**
     * Returns true only when latestVersion is strictly newer. On a three-block model, "1.20.1"
     * against "1.30.0" stops at 20 vs 30 and returns true; equal versions fall through to false.
     */
    fun comparedFirmVersion(
        comparedFirmStr: String, latestVersion: String,
        model: ThetaModel
    ): Boolean {
        val firmVersionSplitArray: List<String>
        var firmUpSplitArray: List<String>
        val twoBlocks = arrayOf(ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B)
        val firmVersionBlockCount: Int =
            if (model in twoBlocks) {
                FIRMVERSION_BLOCK_COUNT
            } else {
                V_Z1_FIRMVERSION_BLOCK_COUNT
            }
        firmUpSplitArray = latestVersion.split(FIRMVERSION_SEPARATOR)
        firmVersionSplitArray = comparedFirmStr.split(FIRMVERSION_SEPARATOR)
        // A block count that does not fit the model, such as "1.2" on a three-block model, gives
        // false without comparing.
        if ((firmVersionSplitArray.size != firmVersionBlockCount) ||
            (firmUpSplitArray.size != firmVersionBlockCount)
        ) {
            return false
        }
        // toInt throws on a non-numeric block such as "1a"; it is caught, logged and reported as
        // false.
        try {
            for (i in 0 until firmVersionBlockCount) {
                val firmVersionBlock = firmVersionSplitArray[i].toInt()
                val firmUpBlock = firmUpSplitArray[i].toInt()
                if (firmVersionBlock != firmUpBlock) {
                    return firmUpBlock > firmVersionBlock
                }
            }
        } catch (e: Exception) {
            Timber.e("Failed to parse firm version.")
            return false
        }
        return false
    }
}
