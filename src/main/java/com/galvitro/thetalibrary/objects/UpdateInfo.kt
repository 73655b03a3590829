/*
 * Holds an optional version, url and description, each defaulting to null, and carries them
 * through JSON and through Android Parcels.
 */
package com.galvitro.thetalibrary.objects

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

/**
 * アップデート情報
 *
 */
@JsonClass(generateAdapter = true) data class UpdateInfo(var version: String? = null,
    var url: String? = null,
    var description: String? = null) : Parcelable {

  /**
   * バージョン情報を持つParcelable実装
   *
   * @param parcel Parcel
   */
  private constructor(parcel: Parcel) : this(parcel.readString(),
      parcel.readString(), parcel.readString())

  /**
   * 内容を記述
   *
   * @return コンテンツの説明
   */
  override fun describeContents(): Int = 0

  /**
   * Parcel書き込み
   *
   * @param parcel Parcel
   * @param flags フラグ
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    // The write order must match the read order in the Parcel constructor: version, url,
    // description. A null written here is read back as null.
    parcel.writeString(version)
    parcel.writeString(url)
    parcel.writeString(description)
  }

  companion object {

    @JvmField val CREATOR = object : Parcelable.Creator<UpdateInfo> {
      override fun createFromParcel(parcel: Parcel): UpdateInfo = UpdateInfo(parcel)

      override fun newArray(size: Int): Array<UpdateInfo?> = arrayOfNulls(size)
    }
  }
}
