/*
 * Checks that the request-data adapter reads an error body, including its form field errors, into
 * error data whose fields survive a parcel round trip. It also checks that a resource id stays
 * fixed across builds.
 */
package de.elralia.android.model.apimodel

import android.os.Parcel
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import de.elralia.android.R
import de.elralia.android.model.apimodel.adapter.RequestDataAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The plain Application replaces the app's own class, so the app's start-up does not run for these
 * checks.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RequestDataAdapterTest {

    @Test
    fun errorBodyIsReadWithItsFormFieldErrorsAndSurvivesAParcel() {
        val body = """{"error":{"reason":"invalid","code":"0002","full_code":"01-03-0009-0000-0002","status":422,
            "debug_detail":"","domain":"auth","debug_trace":"","debug_hint":"",
            "form_field_errors":[{"field":"password","type":"too_short","debug_message":"Zu kurz"}]}}"""
        // No type or context is passed; the adapter works from the parsed element alone, and both
        // !! fail the test if the result or its error is missing.
        val error = RequestDataAdapter().deserialize(JsonParser.parseString(body), null, null)!!.error!!
        assertEquals("01-03-0009-0000-0002", error.fullCode)
        assertEquals(422, error.status)
        assertEquals(1, error.formFieldErrors.size)

        val parcel = Parcel.obtain()
        error.writeToParcel(parcel, 0)
        // Rewinds the parcel; without this, reading would start at the end of what was written.
        parcel.setDataPosition(0)
        val copy = ErrorData.CREATOR.createFromParcel(parcel)
        assertEquals(error.fullCode, copy.fullCode)
        assertEquals("password", copy.formFieldErrors[0].field)
    }

    @Test
    fun firstCommitResourceIdsAreKept() {
        // Pins the generated id to a fixed literal; the next line checks the literal still
        // resolves to the same entry name.
        assertEquals(2132017674, R.string.default_web_client_id)
        val resources = ApplicationProvider.getApplicationContext<android.app.Application>().resources
        assertEquals("default_web_client_id", resources.getResourceEntryName(2132017674))
        assertEquals("AlertDialog.AppCompat", resources.getResourceEntryName(R.style.AlertDialog_AppCompat))
    }
}
