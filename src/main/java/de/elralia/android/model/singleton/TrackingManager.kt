/*
 * Records analytics screen views and user actions. Each public track method builds a string map of
 * "o."-prefixed keys and passes it to logState or logAction, which stamp it and append an Event to
 * the in-memory events list. The same map then goes to MobileCore's trackState or trackAction, but
 * only when isTrackingEnabled is true, so events are logged locally even with tracking off.
 * Screen-style calls go through buildScreenData, which reads and then advances previousScreen and
 * consumes pending AppConfig values, so the order of screen calls decides what each map carries. A
 * single instance per process comes from getInstance and keeps only the application context.
 */
package de.elralia.android.model.singleton

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import app.session.AppConfig
import com.adobe.marketing.mobile.MobileCore
import dto.Event
import de.elralia.android.model.utils.ScreenTracking
import de.elralia.android.model.utils.SecurePrefs
import java.text.SimpleDateFormat
import java.util.Date

class TrackingManager private constructor(context: Context) {
    /**
     * Name of the last screen passed to buildScreenData. It is empty until the first screen call
     * and can only be changed inside this class.
     */
    var previousScreen: String = ""
        private set
    /**
     * The application context is held so that the process-wide instance does not keep the caller's
     * context, which may be an Activity.
     */
    private val appContext: Context = context.applicationContext
    private var eventBuffer: ArrayList<Any>? = null
    /**
     * Trace of every logged call, appended whether or not tracking is enabled. It is public and
     * mutable, so callers can read it or swap it out.
     */
    var events: MutableList<Event> = mutableListOf()

    // Tracking
    fun trackScreen(screenName: String, screenType: String) {
        // buildScreenData is not side-effect free: it sets previousScreen to screenName and clears
        // pending AppConfig values.
        val data = buildScreenData(screenName, screenType)
        // logState runs before the send and writes "event_type" into this same map, so that key
        // also reaches MobileCore.
        logState(screenName, data)

        if (isTrackingEnabled) MobileCore.trackState(screenName, data)
    }

    fun trackScreenWithData(screenName: String, screenType: String, additionalData: HashMap<String, String>) {
        val data = buildScreenData(screenName, screenType)
        // Caller entries are merged after the base keys, so a same-named key such as o.ScreenType
        // or o.PreviousScreen is overwritten by the caller's value.
        data.putAll(additionalData)
        logState(screenName, data)

        if (isTrackingEnabled) MobileCore.trackState(screenName, data)
    }

    fun trackFormStep(screenName: String, screenType: String, formName: String, formStepNumber: String, formStepName: String, data: HashMap<String, String>?) {
        val formData = buildScreenData(screenName, screenType)
        formData["o.FormType"] = "service"
        formData["o.FormName"] = formName
        formData["o.FormStepNumber"] = formStepNumber
        formData["o.FormStepName"] = formStepName

        // A null map adds nothing. Non-null entries are merged last and can override the form keys
        // set above.
        data?.let { formData.putAll(it) }

        logState(screenName, formData)

        if (isTrackingEnabled) MobileCore.trackState(screenName, formData)
    }

    fun trackJourneyStart(journeyName: String, data: HashMap<String, String>?) {
        val journeyData = HashMap<String, String>()
        // Every journey call sends the action name "button:click". The journey phase is carried
        // only in o.Action, which caller data may still override.
        journeyData["o.Action"] = "journey:start"
        journeyData["o.JourneyName"] = journeyName
        journeyData["o.CustomerType"] = getCustomerType()

        data?.let { journeyData.putAll(it) }

        logAction("button:click", journeyData)

        if (isTrackingEnabled) MobileCore.trackAction("button:click", journeyData)
    }

    fun trackJourneyFinish(journeyName: String, data: HashMap<String, String>?) {
        val journeyData = HashMap<String, String>()
        journeyData["o.Action"] = "journey:finish"
        journeyData["o.JourneyName"] = journeyName
        journeyData["o.CustomerType"] = getCustomerType()

        data?.let { journeyData.putAll(it) }

        logAction("button:click", journeyData)

        if (isTrackingEnabled) MobileCore.trackAction("button:click", journeyData)
    }

    fun trackJourneyError(journeyName: String, data: HashMap<String, String>?) {
        val journeyData = HashMap<String, String>()
        journeyData["o.Action"] = "journey:error"
        journeyData["o.JourneyName"] = journeyName
        journeyData["o.CustomerType"] = getCustomerType()

        data?.let { journeyData.putAll(it) }

        logAction("button:click", journeyData)

        if (isTrackingEnabled) MobileCore.trackAction("button:click", journeyData)
    }

    fun trackJourneyClick(journeyName: String, data: HashMap<String, String>?) {
        val journeyData = HashMap<String, String>()
        // No o.Action is set here, so the map carries one only if data supplies it.
        journeyData["o.JourneyName"] = journeyName
        journeyData["o.CustomerType"] = getCustomerType()

        data?.let { journeyData.putAll(it) }

        logAction("button:click", journeyData)

        if (isTrackingEnabled) MobileCore.trackAction("button:click", journeyData)
    }

    fun trackBannerClick(clickedItemName: String, linkType: String) {
        val bannerData = HashMap<String, String>()
        bannerData["o.Action"] = "banner:click"
        bannerData["o.CustomerType"] = getCustomerType()
        bannerData["o.BannerName"] = clickedItemName
        bannerData["o.LinkType"] = linkType

        logAction("banner:click", bannerData)

        if (isTrackingEnabled) MobileCore.trackAction("banner:click", bannerData)
    }

    fun trackButtonClick(clickedItemName: String) {
        val bannerData = HashMap<String, String>()
        bannerData["o.Action"] = "button:click"
        bannerData["o.CustomerType"] = getCustomerType()
        bannerData["o.ButtonName"] = clickedItemName

        logAction("button:click", bannerData)

        if (isTrackingEnabled) MobileCore.trackAction("button:click", bannerData)
    }

    fun trackToggle(clickedItemName: String, isOn: Boolean, toggleLocation: String) {
        val toggleData = HashMap<String, String>()
        toggleData["o.Action"] = "toggle:switch"
        toggleData["o.CustomerType"] = getCustomerType()
        toggleData["o.ToggleAction"] = if (isOn) "on" else "off"
        toggleData["o.ToggleLocation"] = toggleLocation
        toggleData["o.ToggleName"] = clickedItemName

        logAction("toggle:switch", toggleData)

        if (isTrackingEnabled) MobileCore.trackAction("toggle:switch", toggleData)
    }

    fun trackButtonClickWithData(clickedItemName: String, additionalData: HashMap<String, String>) {
        val data = HashMap<String, String>()
        data["o.Action"] = "button:click"
        data["o.CustomerType"] = getCustomerType()
        data["o.ButtonName"] = clickedItemName
        data.putAll(additionalData)

        logAction("button:click", data)

        if (isTrackingEnabled) MobileCore.trackAction("button:click", data)
    }

    fun trackAction(actionName: String, additionalData: HashMap<String, String>) {
        val data = HashMap<String, String>()
        // The caller map is merged first and o.CustomerType is set afterwards, so here, unlike the
        // other action methods, callers cannot override the customer type.
        data.putAll(additionalData)
        data["o.CustomerType"] = getCustomerType()

        logAction(actionName, data)

        if (isTrackingEnabled) MobileCore.trackAction(actionName, data)
    }

    /**
     * The older screens' tracking catalogue (TrackingState, as the Java twin tracked it): an event
     * is sent as an action, a page view as a state, the name with spaces and line feeds as "_".
     */
    @JvmOverloads
    fun track(trackingState: TrackingState, name: String = "") {
        // The name is appended with no separator, and the default empty name sends the state's
        // string alone.
        track(trackingState.toString() + name, trackingState.action)
    }

    fun track(trackingState: TrackingState, isTrue: Boolean) {
        // Appends "yes" or "no" to the state's string through the overload above.
        track(trackingState, if (isTrue) "yes" else "no")
    }

    fun track(name: String, action: TrackingState.Action) {
        // For example, "my page\nnext" becomes "my_page_next". Tabs and other whitespace are left
        // as they are.
        val escaped = name.replace(" ", "_").replace("\n", "_")
        when (action) {
            TrackingState.Action.trackEvent -> {
                // The local log gets a fresh map holding only event_type, while MobileCore is
                // given null context data.
                logAction(escaped, HashMap())
                if (isTrackingEnabled) MobileCore.trackAction(escaped, null)
            }
            TrackingState.Action.trackPageView -> {
                logState(escaped, HashMap())
                if (isTrackingEnabled) MobileCore.trackState(escaped, null)
            }
        }
    }

    fun trackOfferButtonView(additionalData: Map<String, String>) {
        val offerData = HashMap<String, String>()
        offerData["o.ButtonName"] = "nba:offer"
        offerData["o.CustomerType"] = getCustomerType()
        offerData["o.Action"] = "button:view"
        // Caller data is merged last, so it may replace o.ButtonName or o.Action.
        offerData.putAll(additionalData)

        logAction("button:view", offerData)

        if (isTrackingEnabled) MobileCore.trackAction("button:view", offerData)
    }

    fun trackOfferButtonClick(additionalData: Map<String, String>) {
        val offerData = HashMap<String, String>()
        offerData["o.ButtonName"] = "nba:offer"
        offerData["o.CustomerType"] = getCustomerType()
        offerData["o.Action"] = "button:click"
        offerData.putAll(additionalData)

        logAction("button:click", offerData)

        if (isTrackingEnabled) MobileCore.trackAction("button:click", offerData)
    }

    fun trackAppearanceChange(context: Context, mode: Int) {
        // The old mode is read from storage before the new one is written, so o.AppearanceSetting
        // records the change as "<old> | <new>".
        val oldMode = ScreenTracking.getDisplayMode(context)
        val newMode = ScreenTracking.getDisplayModeName(mode)

        // Persisting the new mode first means later buildScreenData calls report the new
        // appearance.
        SecurePrefs.putString(context, "TRACKING_DISPLAY_MODE", newMode)

        val appearanceData = "$oldMode | $newMode"
        val actionName = "update appearance setting"

        val data = HashMap<String, String>()
        data["o.AppearanceSetting"] = appearanceData
        data["o.Action"] = actionName
        data["o.CustomerType"] = getCustomerType()

        logAction(actionName, data)

        if (isTrackingEnabled) MobileCore.trackAction(actionName, data)
    }

    fun trackMenuClick(menuItemName: String) {
        val menuData = HashMap<String, String>()
        menuData["vf.Action"] = "menu:click"
        menuData["vf.CustomerType"] = getCustomerType()
        menuData["vf.MenuItemName"] = menuItemName

        logAction("menu:click", menuData)

        if (isTrackingEnabled) MobileCore.trackAction("menu:click", menuData)
    }

    fun trackCarouselClick(screenName: String, clickedItemName: String, linkType: String) {
        val carouselData = HashMap<String, String>()
        // The screen name serves both as the action name sent to MobileCore and as the o.Action
        // value.
        carouselData["o.Action"] = screenName
        carouselData["o.CustomerType"] = getCustomerType()
        carouselData["o.CarouselItem"] = clickedItemName
        carouselData["o.LinkType"] = linkType

        logAction(screenName, carouselData)

        if (isTrackingEnabled) MobileCore.trackAction(screenName, carouselData)
    }

    fun trackError(actionName: String, errorCode: String?, errorMessage: String?, errorOrigin: String?) {
        val errorData = HashMap<String, String>()
        errorData["o.Action"] = actionName

        // Null inputs are recorded as "unavailable". No customer type is added to error events.
        errorData["o.ErrorCode"] = errorCode ?: "unavailable"
        errorData["o.ErrorMessage"] = errorMessage ?: "unavailable"
        errorData["o.ErrorOrigin"] = errorOrigin ?: "unavailable"

        logAction("error:show", errorData)

        if (isTrackingEnabled) MobileCore.trackAction("error:show", errorData)
    }

    // Tracing methods
    fun logAction(name: String, data: HashMap<String, String>) {
        // Uses the device's default locale and time zone. The format is day-first with second
        // precision, so events in the same second get equal timestamps.
        val formatter = SimpleDateFormat("dd-MM-yyyy - HH:mm:ss")

        val time = formatter.format(Date())
        // This marks the caller's map in place, so the map that is then sent also carries this
        // key.
        data["event_type"] = "Action"

        events.add(Event(name, time, data))
    }

    fun logState(name: String, data: HashMap<String, String>) {
        data["event_type"] = "State"

        val formatter = SimpleDateFormat("dd-MM-yyyy - HH:mm:ss")

        val time = formatter.format(Date())

        events.add(Event(name, time, data))
    }

    fun clearEvents() {
        // A new list is assigned instead of clearing the old one, so any reference read earlier
        // from events keeps its entries.
        events = mutableListOf()
    }

    fun clearBuffer() {
        eventBuffer = arrayListOf()
    }

    // Formatting
    fun buildAppData(): HashMap<String, String> {
        // Returns a fresh map on each call. Here o.AppOS includes Build.VERSION.RELEASE, while
        // buildScreenData sends just "android".
        val data = HashMap<String, String>()
        data["o.AppName"] = "elralia self care"
        data["o.AppOS"] = "Android " + Build.VERSION.RELEASE
        data["o.AppVersion"] = "3.8.1"
        data["o.AppCountry"] = "de"

        return data
    }

    private fun buildScreenData(name: String, screenType: String): HashMap<String, String> {
        val data = HashMap<String, String>()
        data["o.ScreenName"] = name
        // The part before the first colon: "account:overview" gives "account", and a name without
        // a colon, such as "home", is used whole.
        data["o.AppSection"] = name.substringBefore(":")
        data["o.AppName"] = "elralia self care"
        data["o.AppCountry"] = "de"
        data["o.AppOS"] = "android"
        data["o.AppVersion"] = "3.8.1"
        data["o.ScreenType"] = screenType
        // The previous screen is read here, before it is overwritten with this name further down.
        data["o.PreviousScreen"] = previousScreen

        data["o.CustomerType"] = getCustomerType()
        // Queried live from the system on each call, so a change in the notification setting shows
        // up on the next screen.
        data["o.PushNotificationsOptIn"] = pushNotificationsOptIn

        data["o.AppearanceSetting"] = ScreenTracking.getDisplayMode(appContext)

        // Updated on every screen call, whether or not tracking is enabled.
        previousScreen = name

        // Pending campaign and push values are sent once, then cleared
        AppConfig.authToken?.let {
            data["o.Campaign"] = it
            AppConfig.authToken = null
        }

        AppConfig.apiKey?.let {
            data["o.PushNotificationId"] = it
            AppConfig.apiKey = null
        }

        AppConfig.baseUrl?.let {
            data["o.PushNotificationTitle"] = it
            AppConfig.baseUrl = null
        }

        AppConfig.clientId?.let {
            data["o.CampaignDeepLink"] = it
            AppConfig.clientId = null
        }

        AppConfig.regionCode?.let {
            data["o.Channel"] = it
            AppConfig.regionCode = null
        }

        return data
    }

    private fun getCustomerType(): String {
        // Any user type other than exactly "PUC", including null, is reported as "prepaid".
        val userType = UserDataManager.getInstance().getUserType(appContext)

        return if (userType == "PUC") {
            "postpaid"
        } else {
            "prepaid"
        }
    }

    private val pushNotificationsOptIn: String
        get() {
            val enabled = NotificationManagerCompat.from(appContext).areNotificationsEnabled()
            return if (enabled) "yes" else "no"
        }

    val isTrackingEnabled: Boolean
        get() {
            // The stored preference wins. The companion's trackingEnabled is used only when no
            // value is stored.
            return SecurePrefs.getBoolean(appContext, "TRACKING_ENABLED", trackingEnabled)
        }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: TrackingManager? = null

        /**
         * Process-wide default for isTrackingEnabled, used when the TRACKING_ENABLED preference is
         * absent.
         */
        var trackingEnabled: Boolean = false

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): TrackingManager {
            // Only the first call's context is used; contexts passed later are ignored. The
            // @Synchronized getter stops concurrent first calls from creating two instances.
            if (instance == null) {
                instance = TrackingManager(context)
            }

            return instance as TrackingManager
        }
    }
}
