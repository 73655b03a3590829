/*
 * Classifies media files by extension, builds absolute paths inside public Pictures and Movies
 * subfolders, and writes JPEG thumbnails into app-private storage. The three folder paths are
 * computed once, when the object is first used, and their folders are created lazily by makeFile
 * and makeExportedFile.
 */
package com.galvitro.common.utils

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import com.galvitro.thetalibrary.values.ImageFileFormat
import com.galvitro.thetalibrary.values.VideoFileFormat
import java.io.File
import java.io.FileNotFoundException

object PhotoUtil {
    private const val EXTENSION_DNG = "DNG"
    const val EXTENSION_JPG = "JPG"
    const val EXTENSION_MP4 = "MP4"

    private const val LITTLE_PLANET_THUMB_SIDE_LENGTH = 210
    const val RICOH_THETA = "RICOH THETA"
    const val RICOH_THETA_EXPORTED = "RICOH THETA EXPORTED"
    const val CONVERTED_FILE = "temp_converted"
    const val TEMP_FILE = "temp"
    /**
     * Images go under Pictures and both videos and exported files under Movies, in folders named
     * by the two constants above.
     */
    private val imagePath = Environment.getExternalStoragePublicDirectory(
        Environment.DIRECTORY_PICTURES
    ).toString() + "/" + RICOH_THETA
    private val videoPath = Environment.getExternalStoragePublicDirectory(
        Environment.DIRECTORY_MOVIES
    ).toString() + "/" + RICOH_THETA
    private val exportedPath = Environment.getExternalStoragePublicDirectory(
        Environment.DIRECTORY_MOVIES
    ).toString() + "/" + RICOH_THETA_EXPORTED


    fun getUri(filePath: String): Uri = Uri.fromFile(File(filePath))

    // 1: image, 3: video, 0: unknown
    fun getMimeType(fileName: String?): Int {
        // The extension is upper-cased first, so "a.jpg" and "a.JPG" both count as images; a null
        // fileName makes the File constructor throw NullPointerException.
        return when (File(fileName).extension.uppercase()) {
            EXTENSION_JPG, EXTENSION_DNG -> {
                MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
            }
            EXTENSION_MP4 -> {
                MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
            }
            else -> {
                MediaStore.Files.FileColumns.MEDIA_TYPE_NONE
            }
        }
    }

    fun isDNG(fileName: String?): Boolean {
        // Unlike getMimeType, this compares without changing case, so "a.dng" returns false and
        // only "a.DNG" returns true.
        return File(fileName).extension == EXTENSION_DNG
    }

    fun isVideo(fileName: String?): Boolean {
        return getMimeType(fileName) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
    }

    fun is4KVideo(fileName: String?, width: Int): Boolean {
        // Only the width is checked against the format; the height is not compared.
        return isVideo(fileName) && (width == VideoFileFormat.MP4_3840_1920_264.width)
    }

    fun is5point7KVideo(fileName: String?, width: Int): Boolean {
        return isVideo(fileName) && (width == VideoFileFormat.MP4_5760_2880_264_30.width)
    }

    fun is8KVideo(fileName: String?, width: Int): Boolean {
        return isVideo(fileName) && (width == VideoFileFormat.MP4_7680_3840_264_10.width)
    }

    /**
     * Same result as FirmwareUtil.getFileNameForPath: the segment after the last '/'.
     */
    fun getCameraFileName(fileUrl: String) = fileUrl.split("/").run { this[this.size - 1] }

    /**
     * True when any enum entry of the chosen kind has exactly this width and height; empty enums
     * or no match give false.
     */
    fun isThetaFormat(width: Int, height: Int, isImage: Boolean): Boolean {
        if (isImage) {
            for (format in ImageFileFormat.values()) {
                if (format.width == width && format.height == height) {
                    return true
                }
            }
        } else {
            for (format in VideoFileFormat.values()) {
                if (format.width == width && format.height == height) {
                    return true
                }
            }
        }
        return false
    }

    fun saveAppThumbFile(context: Context, appImageThumbFileName: String, bitmap: Bitmap) {
        // The file is overwritten if it exists, and use closes the stream even when compression
        // throws.
        context.openFileOutput(appImageThumbFileName, Context.MODE_PRIVATE).use {
            // Scaled to a 210 by 210 square whatever the source aspect ratio, then written as JPEG
            // at quality 100.
            val scaleBitmap = Bitmap.createScaledBitmap(
                bitmap, LITTLE_PLANET_THUMB_SIDE_LENGTH, LITTLE_PLANET_THUMB_SIDE_LENGTH, true
            )
            scaleBitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
        }
    }

    @Throws(FileNotFoundException::class)
    fun saveVideoFirstFrameFile(context: Context, appImageThumbFileName: String, bitmap: Bitmap) {
        // Unlike saveAppThumbFile, the frame keeps its original size.
        context.openFileOutput(appImageThumbFileName, Context.MODE_PRIVATE).use {
            val copyBitmap = Bitmap.createBitmap(bitmap)
            copyBitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
        }
    }

    /**
     * Creates the target folder when missing and returns the absolute path; the file itself is not
     * created here.
     */
    fun makeFile(isImages: Boolean, fileName: String): String {
        val file = if (isImages) {
            makeDirectory(imagePath)
            File(imagePath, fileName)
        } else {
            makeDirectory(videoPath)
            File(videoPath, fileName)
        }
        return file.absolutePath
    }

    fun makeExportedFile(fileName: String): String {
        makeDirectory(exportedPath)
        val file = File(exportedPath, fileName)
        return file.absolutePath
    }

    private fun makeDirectory(path: String) {
        val file = File(path)
        if (!file.exists()) {
            file.mkdirs()
        }
    }

    fun getMimeTypeString(isImage: Boolean): String =
        if (isImage) {
            "image/jpeg"
        } else {
            "video/mp4"
        }
}
