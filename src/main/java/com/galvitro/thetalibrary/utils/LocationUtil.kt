/*
 * Returns true only when the BuildConfig build tag is exactly "cn".
 */
package com.galvitro.thetalibrary.utils

import com.galvitro.thetalibrary.BuildConfig

object LocationUtil {

    fun isChina(): Boolean = CN == BuildConfig.BUILD_TAG

    private const val CN = "cn"
}
