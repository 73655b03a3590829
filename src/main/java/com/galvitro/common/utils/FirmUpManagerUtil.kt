package com.galvitro.common.utils

import android.content.Context
import com.galvitro.R
import com.galvitro.thetalibrary.objects.FirmwareObject
import java.io.File
import java.io.FilenameFilter

object FirmUpManagerUtil {
    /**
     * アップデートに必要な容量が確保されているかどうかチェック対象の
     * バージョン情報
     */
    private const val FIRM_1001 = "1.00.1"
    private const val FIRM_1002 = "1.00.2"

    /**
     * 拡張子が .frm のファイルをフィルタリングする
     */
    private val firmFileFilter = FilenameFilter { _, name -> name.endsWith(".frm") }

    /**
     * アップデートに必要な容量が確保されているかどうかチェック対象の
     * バージョンかどうか判定する
     *
     * @param cameraFirmInfo カメラから取得したバージョン情報
     * @return cameraFirmInfoのバージョンが {FIRM_1001, FIRM_1002} に一致するかどうか
     */
    fun capacityCheckRequired(cameraFirmInfo: FirmwareObject): Boolean {
        val version = cameraFirmInfo.version
        return version == FIRM_1001 || version == FIRM_1002
    }

    /**
     * ファイルサイズ整形
     *
     * @param context コンテキスト
     * @param byteSize バイトサイズ
     * @return 整形済文字列
     */
    fun convertUnitSize(context: Context, byteSize: Int): String {
        // Sizes are floored to whole megabytes, e.g. 3,500,000 bytes gives 3.
        val mb = byteSize.toLong() / (1024 * 1024)
        val unitMb = context.getString(R.string.text_unit_mb)
        // Sizes below one megabyte show as zero.
        return if (byteSize < (1024 * 1024)) {
            "0$unitMb"
        } else {
            "$mb$unitMb"
        }
    }

    /**
     * ファームファイルとして保存されているファイルを全て削除する
     *
     * @param context コンテキスト
     */
    fun deleteAllFirmFile(context: Context) {
        // No files or an unreadable directory leaves nothing deleted.
        getFirmFiles(context)?.forEach {
            context.deleteFile(it.name)
        }
    }

    /**
     * ファームファイルのみを取得する
     *
     * @param context コンテキスト
     * @return ファームファイルリスト
     */
    private fun getFirmFiles(context: Context): List<File>? {
        // Only the app's internal files directory is searched, by the .frm suffix.
        return context.filesDir.listFiles(firmFileFilter)?.toList()
    }
}
