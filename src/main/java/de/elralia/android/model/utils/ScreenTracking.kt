package de.elralia.android.model.utils

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.UserDataManager
import timber.log.Timber

/**
 * class to track screens
 */
object ScreenTracking {

    /**
     * track screen view
     * @param context Context
     * @param screenClass screen class
     * @param screenName screen name
     */
    @JvmStatic
    fun trackScreenView(context: Context, screenClass: String, screenName: String) {
        trackScreenView(context, screenClass, screenName, null)
    }

    @JvmStatic
    fun trackScreenView(context: Context, screenClass: String, screenName: String, currentUrl: String?) {
        // When tracking is disabled, nothing is sent to Firebase or logged.
        if (TrackingManager.getInstance(context).isTrackingEnabled) {
            // bundle
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass)
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)

            // send to firebase service
            val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)

            // log
            if (currentUrl != null) {
                Timber.i("url: $currentUrl | screen Class :$screenClass | Screen Name :$screenName")
                Timber.i("trackScreenView url: $currentUrl")
            }
            Timber.i("trackScreenView SCREEN_CLASS: $screenClass SCREEN_NAME: $screenName")
        }
    }

    /**
     * Ids 1 and 2 are the manual modes; any other id, including 0, reports "automatic".
     */
    fun getDisplayModeName(id: Int): String {
        return when (id) {
            1 -> "manual:light"
            2 -> "manual:dark"
            else -> "automatic"
        }
    }

    /**
     * @return [String] the current display mode: manual:light, manual:dark or the system theme setting
     */
    fun getDisplayMode(context: Context): String {
        val id = SecurePrefs.getInt(context, "DISPLAY_MODE", 0)

        // Unlike getDisplayModeName, any id other than 1 or 2, including the default 0, reports
        // the system theme setting.
        return when (id) {
            1 -> "manual:light"
            2 -> "manual:dark"
            else -> DisplayHelper.getThemeModeSetting(context)
        }
    }

    /**
     * @return true if the user has one of the mydata scopes and is enabled.
     */
    fun hasMyDataAccess(): Boolean {
        val scope = UserDataManager.getInstance().scope
        val hasByScope = scope.contains("mydata") ||
                scope.contains("mydata:write") ||
                scope.contains("mydata:write:consents") ||
                scope.contains("mydata:write:gdpr")
        // A matching scope is not enough; the user must also be enabled.
        return hasByScope && UserDataManager.getInstance().enabled
    }
}
