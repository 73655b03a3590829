/*
 * Asks the PackageManager for the package's info; getPackageInfo throws NameNotFoundException for
 * an unknown package, and that exception becomes false.
 */
package com.galvitro.thetalibrary.utils

import android.content.Context
import android.content.pm.PackageManager

object ExternalUtil {

    /**
     * True when a package of that name is installed on the device.
     */
    fun isInstalled(context: Context, packageName: String): Boolean =
        try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
}
