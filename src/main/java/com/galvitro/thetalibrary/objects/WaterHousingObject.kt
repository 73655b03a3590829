/*
 * Holds three boolean flags, waterHousing, underWater and land, which travel through JSON and
 * through Android Parcels.
 */
package com.galvitro.thetalibrary.objects

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

/**
 * 水中ハウジングの情報
 *
 */
@JsonClass(generateAdapter = true) data class WaterHousingObject(var waterHousing: Boolean, var underWater: Boolean,
    var land: Boolean) : Parcelable {

  /**
   * modeの情報を持つParcelable実装
   *
   * @param parcel Parcel
   */
  private constructor(parcel: Parcel) : this(parcel.readInt() != 0, parcel.readInt() != 0, parcel.readInt() != 0)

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
    // Each flag is written as an int, 1 for true and 0 for false. The Parcel constructor reads the
    // three back in this same order and treats any non-zero value as true.
    parcel.writeInt((if (waterHousing) 1 else 0))
    parcel.writeInt((if (underWater) 1 else 0))
    parcel.writeInt((if (land) 1 else 0))
  }

  companion object {

    @JvmField val CREATOR = object : Parcelable.Creator<WaterHousingObject> {
      override fun createFromParcel(parcel: Parcel): WaterHousingObject = WaterHousingObject(parcel)

      override fun newArray(size: Int): Array<WaterHousingObject?> = arrayOfNulls(size)
    }
  }
}
