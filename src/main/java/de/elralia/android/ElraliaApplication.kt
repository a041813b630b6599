/*
 * Sets up the process and serves the REST API. onCreate runs the base start-up, migrates old
 * preferences, applies the stored night mode, loads the brand font, pings AppIndexingReceiver and
 * publishes itself in instance last. getRestApi lazily builds a disk cache and one RestApiClient
 * and reuses both on later calls. It also writes the base and core URLs to SecurePrefs on every
 * call.
 */
package de.elralia.android

import app.image.TimeUtils
import app.service.RestApiClient

import android.content.Context
import android.content.Intent
import android.graphics.Typeface

import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.res.ResourcesCompat
import androidx.multidex.MultiDex

import de.elralia.android.model.backend.ElraliaRestApi
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.utils.DisplayHelper
import de.elralia.android.model.utils.SecurePrefs
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.sticker.AppIndexingReceiver

import okhttp3.Cache

import java.io.File

@StabilityInferred(parameters = 0)
class ElraliaApplication : BaseApplication() {
    /**
     * Built on the first getRestApi call and then reused. Its base URL is fixed from apiOrigin at
     * that moment, so a later elralia.api.origin change reaches SecurePrefs but not this client.
     */
    private var api: RestApiClient? = null

    var typeface: Typeface? = null
        private set

    /**
     * Returns the REST API, creating the client on first use.
     */
    fun getRestApi(ignoreCache: Boolean): ElraliaRestApi {
        // Runs first so that cache is non-null, which makes the first call take the RestApiClient
        // branch below.
        initCacheAndEndpoints()
        val shortCacheSeconds = TimeUtils.minutesToSeconds(1)
        val longCacheSeconds = TimeUtils.daysToSeconds(10)
        val prefs = SecurePrefs
        prefs.putString(this, "APP_BASE_URL", apiOrigin + "api/v2/")
        prefs.putString(this, "APP_CORE_URL", apiOrigin)
        if (api == null) {
            api = if (cache != null) RestApiClient(
                this,
                apiOrigin + "api/v2/",
                cache!!
            ) else null
        }
        // create runs on every call with the caller's ignoreCache and the two cache lifetimes,
        // while the client underneath is shared.
        return api!!.create(ignoreCache, shortCacheSeconds, longCacheSeconds)
    }

    private var cache: Cache? = null

    /**
     * Refilled only while empty, so a non-empty list assigned from outside is kept as it is.
     */
    var endpoints: ArrayList<Endpoint?> = ArrayList<Endpoint?>();

    fun initCacheAndEndpoints() {
        if (cache == null) {
            val cacheFolder = File(this.cacheDir, "retrofit")
            cache = Cache(cacheFolder, CACHE_SIZE)
        }

        // Five labelled entries are added in the order live, uat, uat2, it, qa, with labels read
        // from string resources when the list is first filled.
        if (endpoints.isEmpty()) {
            endpoints = ArrayList()
            endpoints.add(
                Endpoint(
                    this.getString(R.string.endpoint_text_live),
                    "https://www.provider.example/api/v2/",
                    "https://www.provider.example/",
                    "https://www.provider.example/api/v3/"
                )
            )
            endpoints.add(
                Endpoint(
                    this.getString(R.string.endpoint_text_uat),
                    "https://www.provider.example/api/v2/",
                    "https://www.provider.example/",
                    "https://www.provider.example/api/v3/"
                )
            )
            endpoints.add(
                Endpoint(
                    this.getString(R.string.endpoint_text_uat2),
                    "https://www.provider.example/api/v2/",
                    "https://www.provider.example/",
                    "https://www.provider.example/api/v3/"
                )
            )
            endpoints.add(
                Endpoint(
                    this.getString(R.string.endpoint_text_it),
                    "https://www.provider.example/api/v2/",
                    "https://www.provider.example/",
                    "https://www.provider.example/api/v3/"
                )
            )
            endpoints.add(
                Endpoint(
                    this.getString(R.string.endpoint_text_qa),
                    "https://www.provider.example/api/v2/",
                    "https://www.provider.example/",
                    "https://www.provider.example/api/v3/"
                )
            )
        }
    }

    class Endpoint(
        val text: String,
        val url: String,
        val coreUrl: String,
        val microUrl: String
    )

    /**
     * Runs before onCreate, so MultiDex is in place before any of onCreate's steps.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)

        /* enable MultiDex */
        MultiDex.install(this)
    }

    /**
     * Copies the stored MSISDN and the tracking setting out of the old SharedPreferences file
     * into the current preferences and then clears the old file.
     */
    fun migratePreferences() {
        val prefs = getSharedPreferences("elralia_prefs", Context.MODE_PRIVATE)
        // Only a non-empty old file is migrated; clearing it afterwards means later starts skip
        // this block. If the msisdn key is missing, null is handed to SecurePrefs.
        if (prefs.all.isNotEmpty()) {
            SecurePrefs.putString(
                this,
                "LOGIN_USER_MSISDN",
                prefs.getString("msisdn", null)
            )
            UiHelpers.setTrackingEnabled(
                this,
                TrackingManager.getInstance(this).isTrackingEnabled
            )

            prefs.edit().clear().apply()
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Comes after super.onCreate, so BaseApplication has already read the tracking setting
        // before migratePreferences runs.
        migratePreferences()
        // DISPLAY_MODE falls back to 0 when nothing is stored.
        DisplayHelper.setNightMode(
            SecurePrefs.getInt(
                this,
                "DISPLAY_MODE", 0
            )
        )
        typeface = ResourcesCompat.getFont(this, R.font.brand)

        val intent = Intent(this, AppIndexingReceiver::class.java)
        intent.action = "com.google.firebase.appindexing.UPDATE_INDEX"
        sendBroadcast(intent)

        // Assigned after every step above, so any code those steps reach that reads instance or
        // orCreate still sees null or gets a new object.
        instance = this
    }

    companion object {
        /**
         * 10 × 1024 × 1024 = 10,485,760 bytes.
         */
        private const val CACHE_SIZE: Long = 10L * 1024 * 1024 // 10 MiB

        /**
         * The backend's origin. The system property elralia.api.origin (for example
         * http://127.0.0.1:8089/) points the app at another server.
         */
        @JvmStatic
        val apiOrigin: String
            get() = System.getProperty("elralia.api.origin") ?: "https://www.provider.example/"

        /**
         * Fetch the instance from memory. If it wasn't initialized yet return a new instance.
         */
        val orCreate: ElraliaApplication
            get() {
                val instance: ElraliaApplication? = ElraliaApplication.instance
                // Before onCreate has set instance, each call returns a new, separate
                // ElraliaApplication.
                return instance ?: ElraliaApplication()
            }

        @JvmStatic
        var instance: ElraliaApplication? = null
    }
}
