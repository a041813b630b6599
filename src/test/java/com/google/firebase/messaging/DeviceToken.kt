/*
 * Clears any FirebaseApp and messaging store left by an earlier test, then runs the init provider
 * so that FirebaseApp.getInstance() works. Last, it stores the token under the default sender id
 * and the app's version code. The steps must run in this order.
 */
package com.google.firebase.messaging

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import org.robolectric.Robolectric

/**
 * Firebase as the phone has it: FirebaseInitProvider run at process start (Robolectric starts no
 * providers), and the registration token that Play services (absent here) handed this device in
 * FirebaseMessaging's own store, where getToken() finds it.
 */
fun deviceWithToken(context: Context, token: String) {
    FirebaseApp.clearInstancesForTest()
    FirebaseMessaging.clearStoreForTest()
    Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "de.elralia.android.firebaseinitprovider")
    Store(context).saveToken("", Metadata.getDefaultSenderId(FirebaseApp.getInstance()), token, Metadata(context).appVersionCode)
}
