/*
 * Reads the app's own version name and version code from PackageManager into an immutable value.
 */
package jp.quasatro.util

import android.content.Context
import android.content.pm.PackageManager

/**
 * Androidアプリのバージョン情報
 *
 */
data class VersionInfo(val versionName: String, val versionCode: Int) {

    companion object {

        /**
         * Returns null if getPackageInfo returns null or throws NameNotFoundException; the
         * exception is logged through MyLog.ee.
         */
        fun getVersionInfo(context: Context): VersionInfo? {

            try {
                val packageInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_META_DATA)
                    ?: return null

                val packageVersionName = packageInfo.versionName
                val packageVersionCode = packageInfo.versionCode

                return VersionInfo(packageVersionName, packageVersionCode)

            } catch (e: PackageManager.NameNotFoundException) {
                MyLog.ee(e)
            }

            return null
        }
    }
}
