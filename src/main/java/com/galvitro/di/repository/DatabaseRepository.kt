/*
 * Holds the pieces of a MediaStore query that lists images and videos under a given folder: the
 * column projection, a WHERE clause with three placeholders, and the matching arguments, all as
 * arrays or strings in the form ContentResolver.query takes.
 */
package com.galvitro.di.repository

import android.provider.MediaStore

import com.galvitro.db.dao.ThetaDao

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class DatabaseRepository @Inject constructor(private val thetaDao: ThetaDao) {

    companion object {

        val PROJECTION = listOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.TITLE,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.HEIGHT,
            MediaStore.Files.FileColumns.WIDTH,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
        ).toTypedArray()

        /**
         * Produces "_data LIKE ? AND ( media_type = ? OR media_type = ? ) "; the parentheses stop
         * the OR from bypassing the LIKE condition.
         */
        val SELECTION = StringBuilder()
            .append("${MediaStore.Files.FileColumns.DATA} LIKE ?")
            .append(" AND ")
            .append("( ")
            .append("${MediaStore.Files.FileColumns.MEDIA_TYPE} = ?")
            .append(" OR ")
            .append("${MediaStore.Files.FileColumns.MEDIA_TYPE} = ?")
            .append(" ) ")
            .toString()

        /**
         * Order must match the three placeholders: first the LIKE pattern, whose % wildcards match
         * the folder anywhere in the path, then the image and video type codes as strings.
         */
        val SELECTION_ARGS = listOf(
            "%RICOH_THETA/%",
            MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString(),
            MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO.toString()
        ).toTypedArray()
    }


}
