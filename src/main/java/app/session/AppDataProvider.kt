/*
 * Lazily created singleton that keeps the package name from the first context it gets and formats
 * the installed app's version name and code using the package manager.
 */
package app.session

import android.content.Context
import android.content.pm.PackageManager

class AppDataProvider private constructor(context: Context) {
    val packageName: String = context.getPackageName()

    fun getVersionString(context: Context): String {
        var versionString = ""
        try {
            val info = context.packageManager.getPackageInfo(packageName, 0)

            // Only NameNotFoundException is caught, and in that case the string stays empty; for
            // example, versionName 1.2 with versionCode 5 gives "1.2 (5)".
            val version = info.versionName!!
            versionString = version + " (" + info.versionCode + ")"

        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return versionString
    }

    companion object {
        private var instance: AppDataProvider? = null

        @Synchronized
        fun getInstance(context: Context): AppDataProvider {
            if (instance == null) {
                instance = AppDataProvider(context)
            }
            return instance as AppDataProvider
        }
    }
}
