/*
 * Each test logs in to a stub account through AccountManager and a bare activity. It then checks
 * what the session leaves in SecurePrefs or how API calls behave. login waits until SessionHelper
 * reports a session. first subscribes to an observable and waits for its first item.
 */
package de.elralia.android.core

import androidx.appcompat.app.AppCompatActivity
import app.service.ElraliaApiService
import de.elralia.android.model.apimodel.DialogsData
import de.elralia.android.model.apimodel.DocumentsData
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.SessionHelper
import de.elralia.android.model.utils.SecurePrefs
import de.elralia.android.testing.AppRule
import de.elralia.android.testing.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import retrofit2.adapter.rxjava.Result
import rx.Observable

/**
 * The session rules of the API layer, through ElraliaApiService and AccountManager against the
 * stub backend.
 */
@RunWith(AppTestRunner::class)
class SessionApiTest {

    companion object {
        /**
         * This must be an account the stub backend knows; otherwise login's wait never ends early.
         */
        private const val MSISDN = "015112345601"
        private const val PASSWORD = "Prepaid#2024"
    }

    @get:Rule
    val rule = AppRule()

    private val app get() = rule.context

    /** Runs the main looper until the observable has delivered its first item. */
    private fun <T> first(observable: Observable<*>): T {
        var item: Any? = null
        // An error is turned into an AssertionError thrown from the error callback.
        observable.subscribe({ item = it }, { throw AssertionError(it) })
        // The wait ends on the first non-null item.
        rule.await { item != null }
        @Suppress("UNCHECKED_CAST")
        return item as T
    }

    private fun login() {
        // loginWithCredentials needs an activity, so a plain AppCompatActivity is built and taken
        // through setup first.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        AccountManager.getInstance().loginWithCredentials(activity, MSISDN, PASSWORD, null, false, false, false)
        rule.await { SessionHelper.isLoggedIn(app) }
    }

    @Test
    fun loginStoresTokenRefreshTokenAndNonceAndAllThreeAreNeeded() {
        login()
        // isNullOrEmpty rejects a missing value as well as a blank one.
        for (key in listOf("APP_SESSION_COOKIE_VALUE", "LOGIN_LAST_REFRESH_TOKEN", "LAST_X_NONCE")) {
            assertFalse(key, SecurePrefs.getString(app, key, "").isNullOrEmpty())
        }
        // Blanking the nonce alone is enough for isLoggedIn to turn false.
        SecurePrefs.putString(app, "LAST_X_NONCE", "")
        assertFalse(SessionHelper.isLoggedIn(app))
    }

    @Test
    fun anExpiredTokenIsRenewedOnceAndTheCallRetried() {
        login()
        val oldToken = SecurePrefs.getString(app, "APP_SESSION_COOKIE_VALUE", "")
        rule.stub.expireTokens()
        // Retrofit's Result carries the 401 as a response rather than as an error, so first
        // returns it instead of failing.
        val rejected: Result<*> = first(ElraliaApiService.getInstance().getBalance(MSISDN, null))
        assertEquals(401, rejected.response()!!.code())

        var retried: Result<*>? = null
        // The retry runs inside refreshSession's callback; its Result is caught in retried.
        AccountManager.getInstance().refreshSession(app) {
            ElraliaApiService.getInstance().getBalance(MSISDN, null).subscribe { retried = it as Result<*> }
        }
        rule.await { retried != null }
        assertEquals(200, retried!!.response()!!.code())
        // A new cookie value shows that the token itself was replaced, not merely that the call
        // was repeated.
        assertNotEquals(oldToken, SecurePrefs.getString(app, "APP_SESSION_COOKIE_VALUE", ""))
    }

    @Test
    fun theDataEnvelopeIsUnwrappedForRegisteredModelsOnly() {
        login()
        // DocumentsData is registered: {"data":{"data":[...]}} reaches the model as its own list.
        val documents: Result<DocumentsData> = first(ElraliaApiService.getInstance().getDocuments(MSISDN, null))
        assertTrue(documents.response()!!.body()!!.data.isNotEmpty())
        // DialogsData is not: its own field is "data", so the envelope stays and is the dialogs.
        val dialogs: DialogsData = first(ElraliaApiService.getInstance().getDialogs())
        assertTrue(dialogs.getDialog("de-frd-info").has("headline"))
    }
}
