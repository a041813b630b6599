/*
 * Checks that, with the tracking debug switch on, shaking the phone opens the event tracker on the
 * last recorded action. The test logs in, sets the switch, adds a shadow accelerometer, builds the
 * shell, drains what the shell started at launch and records one action. It then feeds the sensor
 * a resting reading and a strong one, expects exactly one tracker start, and builds that tracker
 * to look for the action's name and property.
 */
package de.elralia.android.debug

import android.hardware.Sensor
import android.hardware.SensorManager
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.utils.SecurePrefs
import de.elralia.android.testing.AppRule
import de.elralia.android.testing.AppTestRunner
import de.elralia.android.ui.activities.BottomNavActivity
import de.elralia.android.ui.activities.EventTrackerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.SensorEventBuilder

/** In a non-release build with the tracking debugger switched on, a shake opens the recorded events. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class EventTrackerTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun aShakeOpensTheEventTrackerOnTheLastRecordedEvent() {
        val shellIntent = app.login("016098765402", "Vertrag#2024")
        // The switch is set before the shell is built, so it is already on when the shell starts.
        SecurePrefs.putBoolean(app.context, "DEBUGGER_TRACKING_SWITCH", true)
        val sensors = app.context.getSystemService(SensorManager::class.java)
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        // The accelerometer is added before the shell is built, so an accelerometer is present
        // when the shell sets up.
        shadowOf(sensors).addSensor(accelerometer)
        val shell = Robolectric.buildActivity(BottomNavActivity::class.java, shellIntent).setup().get()
        // Emptying the queue here means the later null checks only see what the shake started.
        while (shadowOf(shell).nextStartedActivity != null) Unit // what the shell opened at start
        // Gives the tracker a last event whose name, property key and value the snapshot is
        // searched for at the end.
        TrackingManager.getInstance(app.context).trackAction("test:shake", hashMapOf("o.Screen" to "status"))

        // The values are x, y, z in m/s²: (0, 0, g) has a magnitude of exactly 1 g.
        val reading = SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(0f, 0f, SensorManager.GRAVITY_EARTH)).build()
        // at rest: 1 g is no shake
        shadowOf(sensors).sendSensorEventToListeners(reading)
        assertNull(shadowOf(shell).nextStartedActivity)
        // The event is reused with x raised to 2 g, so the magnitude becomes √(4 + 1) g, about
        // 2.24 g.
        reading.values[0] = 2 * SensorManager.GRAVITY_EARTH
        shadowOf(sensors).sendSensorEventToListeners(reading)
        shadowOf(sensors).sendSensorEventToListeners(reading) // the same shake: opens the tracker once
        val trackerIntent = shadowOf(shell).nextStartedActivity
        assertEquals(EventTrackerActivity::class.java.name, trackerIntent.component!!.className)
        // A second start here would mean the repeated reading counted as a new shake.
        assertNull(shadowOf(shell).nextStartedActivity)

        val tracker = Robolectric.buildActivity(EventTrackerActivity::class.java, trackerIntent).setup().get()
        // Runs the work the tracker posted at setup, so its list is filled before the snapshot.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val texts = app.snapshot(tracker, "event-tracker")
        assertTrue(texts.toString(), "test:shake" in texts && "o.Screen" in texts && "status" in texts)
    }
}
