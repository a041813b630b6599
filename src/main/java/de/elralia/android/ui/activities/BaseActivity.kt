/*
 * Base activity that ties screen-wide work to the lifecycle for each subclass. Fragment lifecycle
 * tracking runs from onCreate to onDestroy. A connectivity broadcast receiver and a
 * maintenance-mode subscription run from onResume to onPause. In non-release builds with a stored
 * switch on, an accelerometer listener opens EventTrackerActivity when the device is shaken. Each
 * boolean emitted by the maintenance stream goes to setOverlayVisible, which adds or removes an
 * OverlayFragment in fragmentOverlayContainer, so a subclass layout needs a view with that id.
 */
package de.elralia.android.ui.activities

import android.content.Intent
import android.content.IntentFilter
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import de.elralia.android.receiver.ConnectivityReceiver
import de.elralia.android.BuildConfig
import de.elralia.android.R
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.utils.SecurePrefs
import de.elralia.android.tracker.FragmentTrackerCallbacks
import de.elralia.android.utils.BuildType
import timber.log.Timber
import overlay.OverlayFragment
import rx.Subscription
import rx.subscriptions.Subscriptions
import kotlin.math.sqrt

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Set only by toggleShakeDetection(true); onPause and the off branch check accelerometer
     * before unregistering, because the listener is registered only when a sensor was found.
     */
    var sensorManager: SensorManager? = null
    var accelerometer: Sensor? = null
    private val connectivityReceiver: ConnectivityReceiver by lazy { ConnectivityReceiver(this) }

    /**
     * Starts as an empty subscription, so onPause can unsubscribe before any onResume has run;
     * each onResume replaces it.
     */
    var subscription: Subscription? = Subscriptions.empty()

    private val fragmentTracker: FragmentTrackerCallbacks by lazy {
        FragmentTrackerCallbacks(this@BaseActivity)
    }

    // Opens the event tracker when the device is shaken
    private val shakeListener: SensorEventListener = object : SensorEventListener {
        val minInterval: Int = 500 // in milliseconds
        // Measured in g, and a device at rest reads about 1.0 from gravity alone. Readings (0, 0,
        // 9.81) give 1.0 and are ignored, while (5, 0, 9.81) give sqrt(0.26 + 1.0) ≈ 1.12 and
        // count as a shake.
        val threshold: Float = 1.1f
        // Holds epoch milliseconds of the last accepted shake; starting at 0 lets the first shake
        // through.
        var lastShakeTime: Long = 0

        override fun onSensorChanged(e: SensorEvent) {
            val x = e.values[0]
            val y = e.values[1]
            val z = e.values[2]
            // Dividing each axis by standard gravity turns m/s² into g, so the threshold is
            // independent of units.
            val accelerationX: Float = x / SensorManager.GRAVITY_EARTH
            val accelerationY: Float = y / SensorManager.GRAVITY_EARTH
            val accelerationZ: Float = z / SensorManager.GRAVITY_EARTH
            // Total acceleration in g
            val acceleration =
                sqrt((accelerationX * accelerationX + accelerationY * accelerationY + accelerationZ * accelerationZ).toDouble())
                    .toFloat()

            if (acceleration > threshold) {
                val now = System.currentTimeMillis()
                // Debounce check: with a last shake at 10000 ms, a reading at 10400 is dropped
                // (10500 > 10400), while one at 10600 is accepted.
                if ((lastShakeTime + minInterval) > now) {
                    return
                }

                lastShakeTime = now

                Timber.d("Shake event detected. Acceleration is $acceleration")
                val intent = Intent(baseContext, EventTrackerActivity::class.java)
                startActivity(intent)
            }
        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing true also tracks nested child fragments; the callbacks are removed again in
        // onDestroy.
        supportFragmentManager.registerFragmentLifecycleCallbacks(fragmentTracker, true)
    }

    override fun onDestroy() {
        super.onDestroy()
        supportFragmentManager.unregisterFragmentLifecycleCallbacks(fragmentTracker)
    }

    override fun onPause() {
        super.onPause()
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // it is logged so the rest of onPause still runs.
        try {
            unregisterReceiver(connectivityReceiver)
        } catch (e: IllegalArgumentException) {
            Timber.e(e)
        }

        if (!(accelerometer == null)) {
            if (sensorManager != null) {
                sensorManager?.unregisterListener(shakeListener)
            }
        }

        if (subscription != null) {
            subscription?.unsubscribe()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume because onPause removes the shake listener.
        enableDebugTracking()

        val intentFilter = IntentFilter()
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(connectivityReceiver, intentFilter)

        // A true emission shows the overlay and false hides it; errors are only logged.
        subscription = NavigationManager.maintenanceMode.subscribe({
            setOverlayVisible(it)
        }, { error ->
            Timber.e(error)
        })

    }

    fun enableDebugTracking() {
        // Shake detection turns on only when the build type differs from the release label and the
        // stored switch is true.
        if (BuildType.RELEASE.label != BuildConfig.BUILD_TYPE && SecurePrefs.getBoolean(this, "DEBUGGER_TRACKING_SWITCH", false)) {
            toggleShakeDetection(isActive = true)
        }
    }

    fun toggleShakeDetection(isActive: Boolean) {
        if (isActive) {
            sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
            accelerometer = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
            if (accelerometer != null) {
                if (sensorManager != null) {
                    sensorManager?.registerListener(
                        shakeListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL
                    )
                }
            } else {
                // Without an accelerometer, the toast is shown and the activity closes itself.
                Toast.makeText(
                    this, "ACCELEROMETER Sensor not found", Toast.LENGTH_LONG
                ).show()
                finish()
            }
        } else {
            if (accelerometer != null) {
                // Turning detection off also clears the tracked events, but only if an
                // accelerometer had been found.
                TrackingManager.getInstance(this).clearEvents()
                if (sensorManager != null) {
                    sensorManager?.unregisterListener(shakeListener)
                }
            }
        }
    }

    fun setOverlayVisible(isVisible: Boolean) {
        val ft = supportFragmentManager.beginTransaction()
        // The !! throws when the current layout has no fragmentOverlayContainer.
        val fragmentContainer = findViewById<View>(R.id.fragmentOverlayContainer)!!

        if (isVisible) {
            ft.add(fragmentContainer.id, OverlayFragment())
            fragmentContainer.visibility = View.VISIBLE
        } else {
            val fragment = supportFragmentManager.findFragmentById(fragmentContainer.id)

            // The container is hidden only when a fragment is attached to it; otherwise an empty
            // transaction is committed.
            if (fragment != null) {
                ft.remove(fragment)
                fragmentContainer.visibility = View.GONE
            }
        }

        ft.commit()
    }

}
