package com.galvitro.db.entity

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.parcelize.Parcelize

/**
 * One file of the app album or of the camera, as a row of the table ThetaEntity. The columns and
 * their order are those of ThetaDao_Impl.
 */
@Parcelize
@Entity
data class ThetaEntity(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "id") var id: Long?,
    @ColumnInfo(name = "serial_number") var serialNumber: String?,
    @ColumnInfo(name = "mime_type") var mimeType: Int,
    @ColumnInfo(name = "file_size") var fileSize: Float,
    @ColumnInfo(name = "date_time") var dateTime: String?,
    @ColumnInfo(name = "camera_file_name") var cameraFileName: String?,
    @ColumnInfo(name = "app_file_name") var appFileName: String?,
    @ColumnInfo(name = "app_image_thumb_file_name") var appImageThumbFileName: String?,
    @ColumnInfo(name = "app_video_thumb_file_name") var appVideoThumbFileName: String?,
    @ColumnInfo(name = "camera_thumb_file_name") var cameraThumbFileName: String?,
    @ColumnInfo(name = "file_url") var fileUrl: String?,
    @ColumnInfo(name = "width") var width: Int,
    @ColumnInfo(name = "projectionType") var projectionType: String?,
    @ColumnInfo(name = "record_time") var recordTime: Int?,
    @ColumnInfo(name = "transferred") var transferred: Boolean,
    @ColumnInfo(name = "favorite") var favorite: Boolean,
    @ColumnInfo(name = "file_uri") var fileUri: String?,
    @ColumnInfo(name = "three_dimensions_type") var threeDimensionsType: String,
    @ColumnInfo(name = "favorite_camera") var favoriteCamera: Boolean,
    @ColumnInfo(name = "object_handle") var objectHandle: Int?,
    @ColumnInfo(name = "object_format") var objectFormat: Int?,
    @ColumnInfo(name = "thumb_Compressed_Size") var thumbCompressedSize: Int?,
) : Parcelable
