/*
 * Reads this app's own package info. isNewInstall counts equal first-install and last-update times
 * as a fresh install and returns false on any exception. getVersionName returns "---" when the
 * version name is null or the package is not found.
 */
package com.galvitro.thetalibrary.utils

import android.content.Context
import android.content.pm.PackageManager
import timber.log.Timber

object PackageUtil {

    fun isNewInstall(context: Context): Boolean {
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            return packageInfo.firstInstallTime == packageInfo.lastUpdateTime
        } catch (e: Exception) {
            Timber.e(e)
        }

        return false
    }

    fun getVersionName(context: Context): String {
        var versionName = VERSION_NAME_NOT_FOUND
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 1)
            versionName = packageInfo.versionName ?: versionName
        } catch (e: PackageManager.NameNotFoundException) {
            Timber.e(e)
        }
        return versionName
    }

    private const val VERSION_NAME_NOT_FOUND = "---"
}
