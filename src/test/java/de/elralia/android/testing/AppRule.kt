package de.elralia.android.testing

import android.os.Build
import org.junit.rules.ExternalResource
import org.robolectric.util.ReflectionHelpers
import stub.backend.StubServer

/**
 * Each test starts on a phone (the Build fields a phone has, not an emulator's) with the app pointed
 * at the stub backend, whose store is back at its seed.
 */
class AppRule : ExternalResource() {
    lateinit var stub: StubServer

    override fun before() {
        for ((field, value) in mapOf(
            "FINGERPRINT" to "elralia/phone/phone:15/AP3A.241005.015/1:user/release-keys",
            "HARDWARE" to "qcom", "MODEL" to "Phone 8", "MANUFACTURER" to "Maker", "BRAND" to "maker",
            "DEVICE" to "phone", "PRODUCT" to "phone", "BOARD" to "msm", "BOOTLOADER" to "phone-1.0",
            "TAGS" to "release-keys", "TYPE" to "user",
        )) ReflectionHelpers.setStaticField(Build::class.java, field, value)
        stub = StubServer.start()
        stub.reset()
        System.setProperty("elralia.api.origin", stub.origin())
    }
}
