/*
 * Builds and refreshes a profile screen as a RecyclerView list of view-model rows, filled from
 * five account requests (email validation state, customer, payment, contract SIM, replacement SIM)
 * plus a push-token registration. Each fetch method marks its key false in subscriptionFlags and
 * enqueues a request through ApiManager. Its callback stores the body in the UserDataManager
 * session and the matching view model, marks the key true and calls rebuildItems, which rebuilds
 * the whole list and diffs it against the previous one. refreshAll starts the five fetches from
 * onResume, onShown and swipe-to-refresh, and onHttpError replays a request by key after a 401
 * session refresh. When the arguments ask for scroll "sim", scrollToSimSection polls on the
 * main-thread handler until every request has reported success; clicks send a confirmation email
 * or drive the notification permission flow.
 */
package de.elralia.android.ui.fragment.profile

import android.Manifest
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.Keep
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.decoration.SpacingItemDecoration
import app.dialog.DialogBundle
import de.elralia.android.model.singleton.DialogManager
import app.dialog.DialogLauncher
import app.diff.ItemDiffCallback
import app.image.JsonHelper
import timber.log.Timber
import permission.PermissionChecker as PermissionHelper
import app.session.RequestParams
import app.service.ElraliaApiService
import app.tariff.ProfileDelegateAdapter
import de.elralia.android.BuildConfig
import de.elralia.android.R
import de.elralia.android.features.notifications.domain.NotificationHelper
import de.elralia.android.model.apimodel.ContractSimData
import de.elralia.android.model.apimodel.CustomerData
import de.elralia.android.model.apimodel.EmailState
import de.elralia.android.model.apimodel.PaymentData
import de.elralia.android.model.apimodel.ReplacementSim
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.BiometricHelper
import de.elralia.android.model.utils.ResponseCacheHelper
import de.elralia.android.model.utils.ScreenTracking
import de.elralia.android.model.utils.SecurePrefs
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.model.viewmodels.CheckItem
import de.elralia.android.model.viewmodels.CustomerInfoVM
import de.elralia.android.model.viewmodels.CustomerInfoViewModel
import de.elralia.android.model.viewmodels.FlagVM
import de.elralia.android.model.viewmodels.LabelEntry
import de.elralia.android.model.viewmodels.MarkerVM
import de.elralia.android.model.viewmodels.SimCardItem
import de.elralia.android.model.viewmodels.StringWrapperVM
import de.elralia.android.model.viewmodels.TextItem
import de.elralia.android.model.viewmodels.ToggleItem
import de.elralia.android.model.viewmodels.UserDataAddressVM
import de.elralia.android.model.viewmodels.UserDataPaymentVM
import de.elralia.android.model.viewmodels.ViewModelBase
import de.elralia.android.ui.activities.BottomNavActivity
import de.elralia.android.ui.activities.ModalActivity
import de.elralia.android.ui.fragment.BaseToolbarFragment
import de.elralia.android.ui.view.BaseAppBar
import de.elralia.android.ui.view.text.CustomProgressButton
import de.elralia.android.utils.BuildType
import de.elralia.android.utils.helper.NPALinearLayoutManager
import retrofit2.adapter.rxjava.Result
import rx.Observable

/**
 * Implements the error handler passed to every ApiSubscriber created below, the click listener
 * used by onClick, and the window-insets listener.
 */
class ProfileFragment : BaseToolbarFragment(), ApiSubscriber.ErrorHandler, View.OnClickListener,
    View.OnApplyWindowInsetsListener {
    /**
     * Created fresh in onResume and cleared of pending callbacks in onPause; while it is null,
     * scrollToSimSection does not reschedule itself.
     */
    private var handler: Handler? = null
    private var recyclerView: RecyclerView? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    /**
     * Set by showEmailConfirmDialog and consumed by the next rebuildItems, which then notifies the
     * address row by index.
     */
    private var addressChanged = false
    private val session = UserDataManager.getInstance()
    /**
     * Current rows in display order. The adapter receives this same list object, so rebuildItems
     * clears and refills it in place, and the order decides the index scrollToSimSection scrolls
     * to.
     */
    private val items: MutableList<ViewModelBase> = ArrayList()
    /**
     * Snapshot of items taken at the start of each rebuildItems, used only as the old side of the
     * DiffUtil comparison.
     */
    private val previousItems: MutableList<ViewModelBase> = ArrayList()
    /**
     * If this is null, the fetch methods still mark their flags false but enqueue nothing.
     */
    private var subscriptionManager: ApiManager? = ApiManager.getInstance()
    /**
     * Keeps the incomplete-profile dialog from showing twice in this instance, alongside the
     * stored HAS_SEEN_INCOMPLETE_DIALOG flag.
     */
    private var incompleteDialogShown = false
    /**
     * Replaced by a new instance in initViewModels each time the view is created; the customer
     * callback updates whichever instance is current.
     */
    private var customerHeader = CustomerInfoViewModel(session.customer)
    private val contactViewModel = CustomerInfoVM()
    private val paymentViewModel = UserDataPaymentVM(session.payment)
    private val addressViewModel = UserDataAddressVM()
    private val tariffViewModel = SimCardItem()
    /**
     * A true value lets the next trackSimStatus call send tracking data, and each call flips it.
     */
    private var skipSimTracking = true

    companion object {
        @JvmStatic
        @Keep
        fun newInstance(): ProfileFragment {
            return ProfileFragment()
        }

        @JvmStatic
        @Keep
        fun newInstance(args: Bundle?): ProfileFragment {
            val fragment = ProfileFragment()
            fragment.arguments = args
            return fragment
        }
    }

    // Completion state of the requests started by refreshAll(), keyed by subscription
    private var subscriptionFlags: MutableMap<String, Boolean> = HashMap()

    /**
     * Registered while the fragment is constructed, because AndroidX requires activity-result
     * registration before the fragment is created; the result goes to
     * onNotificationPermissionResult.
     */
    private val notificationPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            onNotificationPermissionResult(isGranted)
        }

    /**
     * Marks the contract key as pending before the call, so scrollToSimSection waits for it. The
     * key is built by ApiManager from this fragment and the name, and the same name is what
     * onDetach cancels. The reload flag goes to enqueue unchanged: false from refreshAll, true
     * when onHttpError replays after a 401.
     */
    private fun fetchContractData(reload: Boolean) {
        subscriptionFlags["SUB_CONTRACT_DATA_GET"] = false
        val msisdn = session.getMsisdn(context)
        val subKey = subscriptionManager?.buildKey(this, "SUB_CONTRACT_DATA_GET")
        val callback = subKey?.let { createContractCallback(it) }

        val obs: Observable<*> =
            ElraliaApiService.getInstance().getContractData(msisdn, callback)
        subscriptionManager?.let { callback?.let { it1 -> it.enqueue(obs, it1, reload) } }
    }

    /**
     * On a success code it stores the body, even a null one, as session.contractSim, copies the
     * MNP fields into the session, sends SIM tracking, updates the tariff row, marks the key done
     * and records the contract id. Other codes go to onHttpError, where a non-401 leads to the
     * incomplete-profile check. Whenever a response is present the list is rebuilt, so the tariff
     * row appears once contractSim is set.
     */
    private fun createContractCallback(key: String): ApiSubscriber {
        val ctx = requireContext()
        return object : ApiSubscriber(ctx, key, this@ProfileFragment) {
            override fun onNext(next: Any?) {
                val result = next as Result<ContractSimData?>?
                super.onNext(result)
                if (result?.response() != null) {
                    // Falls back to 400 when no code can be read, keeping the comparison on a
                    // non-null Int.
                    val responseCode = result.response()?.code() ?: 400
                    if (ResponseCacheHelper.isSuccessCode(responseCode)) {
                        val apiData = result.response()?.body() as? ContractSimData

                        session.contractSim = apiData
                        apiData?.let {
                            session.pending = it.isMnpPossible
                            session.belatedMnp = it.belatedMnp
                            trackSimStatus(it)
                        }

                        tariffViewModel.updateFromContract(apiData)
                        // Overwriting the same key keeps exactly one entry per request, so the
                        // size check of five in scrollToSimSection still holds.
                        subscriptionFlags.remove("SUB_CONTRACT_DATA_GET")
                        subscriptionFlags["SUB_CONTRACT_DATA_GET"] = true

                        // The contract id is passed to RequestParams only when the body parsed as
                        // ContractSimData; a null body leaves RequestParams untouched.
                        if (result.response()?.body() as? ContractSimData != null) {
                            val obj = result.response()?.body() as? ContractSimData
                            RequestParams.setContractId(obj?.contractId)
                        }
                    } else {
                        // This error path passes no request data, unlike the customer and payment
                        // callbacks.
                        this@ProfileFragment.onHttpError(ctx, responseCode, null, "SUB_CONTRACT_DATA_GET", true)
                    }
                    rebuildItems(true)
                }
            }
        }
    }

    /**
     * Same pattern as fetchContractData, except the service may return no Observable, in which
     * case nothing is enqueued and the customer flag stays false.
     */
    private fun fetchCustomerData(reload: Boolean) {
        subscriptionFlags["SUB_CUSTOMER_DATA_GET"] = false
        val msisdn = session.getMsisdn(context)
        val subKey = subscriptionManager?.buildKey(this, "SUB_CUSTOMER_DATA_GET")
        val callback: ApiSubscriber? = subKey?.let { createCustomerCallback(it) }

        val obs: Observable<*>? =
            ElraliaApiService.getInstance().getCustomerData(msisdn, callback)
        if (obs != null) {
            subscriptionManager?.let { callback?.let { it1 -> it.enqueue(obs, it1, reload) } }
        }
    }

    /**
     * On success the body replaces session.customer and is pushed into the header, contact and
     * address view models before the flag is set; rebuildItems(true) then shows the contact and
     * address rows only if session.customer is non-null. Errors hand the request data parsed from
     * the Result to onHttpError.
     */
    private fun createCustomerCallback(key: String): ApiSubscriber {
        val ctx = requireContext()
        return object : ApiSubscriber(ctx, key, this@ProfileFragment) {
            override fun onNext(next: Any?) {
                val result = next as Result<CustomerData?>?
                super.onNext(result)
                if (result?.response() != null) {
                    val responseCode = result.response()?.code() ?: 400
                    if (ResponseCacheHelper.isSuccessCode(responseCode)) {
                        val apiData = result.response()?.body()
                        session.customer = apiData

                        customerHeader.customerData = apiData
                        customerHeader.refresh(ctx)
                        contactViewModel.updateFromCustomer(apiData)

                        addressViewModel.loadFrom(ctx, apiData)

                        subscriptionFlags.remove("SUB_CUSTOMER_DATA_GET")
                        subscriptionFlags["SUB_CUSTOMER_DATA_GET"] = true
                    } else {
                        this@ProfileFragment.onHttpError(
                            ctx,
                            responseCode,
                            JsonHelper.parseRequestData(result),
                            "SUB_CUSTOMER_DATA_GET",
                            true
                        )
                    }
                    rebuildItems(true)
                }
            }
        }
    }

    /**
     * Also called with reload false by the email-validation send callback, which puts this flag
     * back to false until the new state arrives.
     */
    private fun fetchEmailValidation(reload: Boolean) {
        subscriptionFlags["SUB_EMAIL_VALIDATION_GET"] = false
        val msisdn = session.getMsisdn(context)
        val subKey = subscriptionManager?.buildKey(this, "SUB_EMAIL_VALIDATION_GET")
        val callback = subKey?.let { createEmailStateCallback(it) }

        val obs: Observable<*> =
            ElraliaApiService.getInstance().getEmailValidation(msisdn, callback)

        subscriptionManager?.let { callback?.let { it1 -> it.enqueue(obs, it1, reload) } }
    }

    /**
     * Only a body that parses as EmailState updates the address note, rebuilds the list and marks
     * the key done; a success with an empty body leaves the flag false. For user type "MMO" the
     * note is cleared instead of showing the status.
     */
    private fun createEmailStateCallback(key: String): ApiSubscriber {
        val ctx = requireContext()
        return object : ApiSubscriber(ctx, key, this@ProfileFragment) {
            override fun onNext(next: Any?) {
                val result = next as Result<EmailState?>?
                super.onNext(result)
                if (result?.response() != null) {
                    val responseCode = result.response()?.code() ?: 400
                    if (ResponseCacheHelper.isSuccessCode(responseCode)) {
                        if (result.response()?.body() as? EmailState != null) {
                            val apiData = result.response()?.body() as? EmailState
                            if (session.getUserType(ctx) != "MMO") {
                                addressViewModel.note = apiData?.status
                            } else {
                                addressViewModel.note = null
                            }
                            rebuildItems(true)

                            subscriptionFlags.remove("SUB_EMAIL_VALIDATION_GET")
                            subscriptionFlags["SUB_EMAIL_VALIDATION_GET"] = true
                        }
                    } else {
                        this@ProfileFragment.onHttpError(
                            ctx,
                            responseCode,
                            null,
                            "SUB_EMAIL_VALIDATION_GET",
                            true
                        )
                    }
                }
            }
        }
    }

    /**
     * The payment row is added by rebuildItems whether or not this data has arrived; the request
     * only fills it.
     */
    private fun fetchPaymentData(reload: Boolean) {
        subscriptionFlags["SUB_PAYMENT_DATA_GET"] = false
        val msisdn = session.getMsisdn(context)
        val subKey = subscriptionManager?.buildKey(this, "SUB_PAYMENT_DATA_GET")
        val callback = subKey?.let { createPaymentCallback(it) }

        val obs: Observable<*> =
            ElraliaApiService.getInstance().getPaymentData(msisdn, callback)
        subscriptionManager?.let { callback?.let { it1 -> it.enqueue(obs, it1, reload) } }
    }

    /**
     * A success stores the body in the session and reloads paymentViewModel from it. Unlike the
     * other callbacks, rebuildItems runs after every onNext, including one whose Result carries no
     * response.
     */
    private fun createPaymentCallback(key: String): ApiSubscriber {
        val ctx = requireContext()
        return object : ApiSubscriber(ctx, key, this@ProfileFragment) {
            override fun onNext(next: Any?) {
                val result = next as Result<PaymentData?>?
                super.onNext(result)
                if (result?.response() != null) {
                    val responseCode = result.response()?.code() ?: 400
                    if (ResponseCacheHelper.isSuccessCode(responseCode)) {
                        val apiData = result.response()?.body()
                        session.payment = apiData

                        paymentViewModel.paymentData = apiData
                        paymentViewModel.loadFrom(ctx)

                        subscriptionFlags.remove("SUB_PAYMENT_DATA_GET")
                        subscriptionFlags["SUB_PAYMENT_DATA_GET"] = true
                    } else {
                        this@ProfileFragment.onHttpError(
                            ctx,
                            responseCode,
                            JsonHelper.parseRequestData(result),
                            "SUB_PAYMENT_DATA_GET",
                            true
                        )
                    }
                }

                rebuildItems(true)
            }
        }
    }

    /**
     * Its callback is the only one that stops the swipe-refresh spinner.
     */
    private fun fetchReplacementSim(reload: Boolean) {
        subscriptionFlags["SUB_REPLACEMENT_GET"] = false
        val msisdn = session.getMsisdn(context)
        val subKey = subscriptionManager?.buildKey(this, "SUB_REPLACEMENT_GET")
        val callback = subKey?.let { createReplacementCallback(it) }
        val obs: Observable<*> =
            ElraliaApiService.getInstance().getReplacementSim(msisdn, callback)

        subscriptionManager?.let { callback?.let { it1 -> it.enqueue(obs, it1, reload) } }
    }

    /**
     * Every onNext here ends the refresh spinner, whatever the result and whether or not the other
     * four requests have answered. Success means code 200 or 201, checked directly rather than
     * through ResponseCacheHelper. The body, possibly null, becomes session.replacementSim before
     * the rebuild and the flag update.
     */
    private fun createReplacementCallback(key: String): ApiSubscriber {
        val ctx = requireContext()
        return object : ApiSubscriber(ctx, key, this@ProfileFragment) {
            override fun onNext(next: Any?) {
                val result = next as Result<ReplacementSim?>?
                super.onNext(result)
                swipeRefreshLayout?.isRefreshing = false
                if (result?.response() != null) {
                    val responseCode = result.response()?.code() ?: 400
                    if (responseCode != 200 && responseCode != 201) {
                        this@ProfileFragment.onHttpError(
                            ctx,
                            responseCode,
                            JsonHelper.parseRequestData(result),
                            "SUB_REPLACEMENT_GET",
                            true
                        )
                    } else {
                        session.replacementSim = result.response()?.body() as? ReplacementSim
                        rebuildItems(true)

                        subscriptionFlags.remove("SUB_REPLACEMENT_GET")
                        subscriptionFlags["SUB_REPLACEMENT_GET"] = true
                    }
                }
            }
        }
    }

    /**
     * Unlike the fetch methods, it sets no entry in subscriptionFlags and passes no callback to
     * the service call, so scrollToSimSection never waits for it. It runs from onClick with reload
     * false and from the 401 replay with reload true and no button.
     */
    private fun sendEmailValidation(reload: Boolean, button: CustomProgressButton?) {
        val msisdn = session.getMsisdn(context)
        val subKey = subscriptionManager?.buildKey(this, "SUB_EMAIL_VALIDATION")
        val callback: ApiSubscriber? = subKey?.let { createEmailValidationCallback(it, button) }

        val obs: Observable<*> =
            ElraliaApiService.getInstance().sendEmailValidation(msisdn)

        subscriptionManager?.let { callback?.let { it1 -> it.enqueue(obs, it1, reload) } }
    }

    /**
     * A success whose body parses as EmailState reloads the validation state and shows the
     * confirmation dialog; the button argument is not read here.
     */
    private fun createEmailValidationCallback(key: String, button: CustomProgressButton?): ApiSubscriber {
        val ctx = requireContext()
        return object : ApiSubscriber(ctx, key, this@ProfileFragment) {
            override fun onNext(next: Any?) {
                val result = next as Result<EmailState?>?
                super.onNext(result)
                if (result?.response() != null) {
                    val responseCode = result.response()?.code() ?: 400
                    if (ResponseCacheHelper.isSuccessCode(responseCode)) {
                        if (result.response()?.body() as? EmailState != null) {
                            fetchEmailValidation(false)
                            showEmailConfirmDialog(ctx)
                        }
                    } else {
                        this@ProfileFragment.onHttpError(
                            ctx,
                            responseCode,
                            null,
                            "SUB_EMAIL_VALIDATION",
                            true
                        )
                    }
                }
            }
        }
    }

    /**
     * The stored push token is set on RequestParams before buildRequestBody, so the body sent by
     * setPushToken carries it. No request goes out without a context, or when the MSISDN or the
     * token is null or empty. This key is absent from onHttpError's replay list and from the keys
     * cancelled in onDetach.
     */
    private fun registerPushToken() {
        val msisdn = session.getMsisdn(context)
        val ctx = context
        if (ctx != null) {
            val pushToken = SecurePrefs.getString(ctx, "PUSH_TOKEN", null)
            RequestParams.setToken(pushToken)
            if (!TextUtils.isEmpty(msisdn) && !TextUtils.isEmpty(pushToken)) {
                val subKey = subscriptionManager?.buildKey(this, "PUSH_TOKEN_GET")
                val callback: ApiSubscriber? = subKey?.let { createPushTokenCallback(it) }

                val obs: Observable<*> =
                    ElraliaApiService.getInstance().setPushToken(msisdn, RequestParams.buildRequestBody())

                subscriptionManager?.let { callback?.let { it1 -> it.enqueue(obs, it1, false) } }
            }
        }
    }

    /**
     * Only code 204 counts as registered. When that differs from whether the device allows
     * notifications, registration work is queued with the device state. For example, a 204 while
     * notifications are off queues work with false, and a 500 while they are on queues work with
     * true.
     */
    private fun createPushTokenCallback(key: String): ApiSubscriber {
        val ctx = requireContext()
        return object : ApiSubscriber(ctx, key, this@ProfileFragment) {
            override fun onNext(next: Any?) {
                val result = next as Result<Void?>?
                super.onNext(result)
                if (result?.response() != null) {
                    val success = result.response() != null && result.response()!!.code() == 204
                    val shouldEnable = NotificationHelper.isNotificationsEnabled(ctx)

                    // Server registration state differs from the device setting
                    if (success != shouldEnable) {
                        UiHelpers.enqueueRegistrationWork(ctx, shouldEnable)
                    }
                }
            }
        }
    }

    /**
     * Runs only when PermissionHelper.hasAccess for this fragment in fragment_container or
     * PermissionHelper.isAllowed returns true. A new flags map drops the results of the previous
     * round. rebuildItems(false) then shows every section, including placeholder contact, address
     * and tariff rows, before the five requests start. Each request adds its own false entry,
     * giving the five entries scrollToSimSection counts.
     */
    private fun refreshAll() {
        if (PermissionHelper.hasAccess(
                activity,
                R.id.fragment_container,
                "ProfileFragment"
            ) ||
            PermissionHelper.isAllowed(activity)
        ) {
            subscriptionFlags = HashMap()
            rebuildItems(false)

            fetchEmailValidation(false)
            fetchCustomerData(false)
            fetchPaymentData(false)
            fetchContractData(false)
            fetchReplacementSim(false)
        }
    }

    /**
     * Reached from onHttpError for a non-401 contract error. A list of fewer than two rows is
     * rebuilt and the push token registered. The dialog needs session.incomplete, and either the
     * stored flag or incompleteDialogShown suppresses it.
     */
    private fun showIncompleteProfileIfNeeded() {
        if (items.size < 2) {
            rebuildItems(true)
            registerPushToken()
        }
        val ctx = context
        if (ctx != null) {
            val alreadySeen = SecurePrefs.getBoolean(ctx, "HAS_SEEN_INCOMPLETE_DIALOG", false) || incompleteDialogShown
            if (session.incomplete && !alreadySeen) {
                showIncompleteDialog()
            }
        }
    }

    // Retries until all five requests have completed, then scrolls to the SIM card section
    private fun scrollToSimSection() {
        // Only a "scroll" argument equal to "sim" starts the check; missing or other arguments end
        // it at once.
        if (arguments != null && "sim" == arguments?.getString("scroll", null)) {
            // Until all five fetches have added their entry, the map is smaller than five and the
            // check is posted again after 100 ms.
            if (subscriptionFlags.size == 5) {
                var completedCount = 0
                val entrySet = subscriptionFlags.entries
                for ((_, value) in entrySet) {
                    if (value) {
                        completedCount = completedCount + 1
                    }
                }
                // Example: with five entries of which four are true, completedCount is 4, so the
                // check is reposted; once the fifth response sets its entry true, the count
                // reaches 5 and the scroll runs.
                if (completedCount == subscriptionFlags.size) {
                    // Offset 0 puts the tariff row at the top of the visible area, at its current
                    // index in items.
                    val layoutManager = (if (recyclerView != null) recyclerView!!.layoutManager else null) as NPALinearLayoutManager?
                    layoutManager?.scrollToPositionWithOffset(items.indexOf(tariffViewModel), 0)
                } else if (handler != null) {
                    handler!!.postDelayed({ this.scrollToSimSection() }, 100)
                }
            } else if (handler != null) {
                handler!!.postDelayed({ this.scrollToSimSection() }, 100)
            }
        }
    }

    /**
     * The adapter receives the fragment's own items list, which later rebuilds change in place,
     * together with the fragment itself.
     */
    private fun setupRecyclerView() {
        recyclerView?.let {
            it.layoutManager = NPALinearLayoutManager(requireContext())
            recyclerView?.addItemDecoration(SpacingItemDecoration(context))
            recyclerView?.adapter = ProfileDelegateAdapter(requireContext(), items, this)
        }
    }

    /**
     * The seen flag is written and the field set before the dialog opens, so a later contract
     * error does not show it again. Without a context nothing is recorded, but the dialog still
     * opens when an activity exists.
     */
    private fun showIncompleteDialog() {
        val ctx = context
        if (ctx != null) {
            SecurePrefs.putBoolean(ctx, "HAS_SEEN_INCOMPLETE_DIALOG", true)
            incompleteDialogShown = true
        }
        val activity = activity
        if (activity != null) {
            DialogLauncher(activity).show()
        }
    }

    /**
     * Sends tracking on alternate calls. onShown sets skipSimTracking to true, so the first
     * contract response tracks and sets it false; the next one returns early and sets it back to
     * true. The eSIM provision status is sent as given, and a null SIM status becomes an empty
     * string.
     */
    fun trackSimStatus(contractData: ContractSimData) {
        if (!skipSimTracking) {
            skipSimTracking = true
            return
        }
        skipSimTracking = false
        val data = HashMap<String, String>()
        data["o.EsimStatus"] = contractData.simcard.esimStatus.esimProvisionStatus
        data["o.SimStatus"] = contractData.simcard.status ?: ""
        TrackingManager.getInstance(requireContext()).trackScreenWithData("account", "content", data)
    }

    /**
     * Gives new arguments to an existing instance. The scroll check runs straight away and, while
     * requests are still open, reschedules itself through handler.
     */
    fun updateArguments(args: Bundle?) {
        arguments = args
        scrollToSimSection()
    }

    /**
     * Appended at the end of every rebuild: the account header row, then the debug, design-kit and
     * tracking-debugger rows in non-release builds, and finally a MarkerVM.
     */
    private fun addPrimaryItems() {
        val wording = WordingManager.getInstance()
        items.add(
            TextItem(
                wording.lookup(getString(R.string.profile_account_header)),
                12,
                null,
                false
            )
        )
        addDebugItems()
        addDesignKitItem()
        addTrackingDebugItem()
        items.add(MarkerVM())
    }

    private fun addDesignKitItem() {
        // A build counts as non-release whenever BuildConfig.BUILD_TYPE differs from the RELEASE
        // label; the same test gates the other debug rows.
        if (BuildType.RELEASE.label != BuildConfig.BUILD_TYPE) {
            items.add(
                TextItem(
                    "Design Komponenten",
                    27,
                    null,
                    false
                )
            )
        }
    }

    private fun addDebugItems() {
        if (BuildType.RELEASE.label != BuildConfig.BUILD_TYPE) {
            items.add(FlagVM())
            items.add(
                TextItem(
                    getString(R.string.debug_mode_title),
                    25,
                    null,
                    false
                )
            )
        }
    }

    private fun addTrackingDebugItem() {
        if (BuildType.RELEASE.label != BuildConfig.BUILD_TYPE) {
            val trackingItem = ToggleItem(
                "Tracking Debugger aktivieren",
                28,
                false
            )
            // The toggle shows the stored DEBUGGER_TRACKING_SWITCH value, off when nothing is
            // stored.
            trackingItem.enabled = SecurePrefs.getBoolean(
                requireContext(),
                "DEBUGGER_TRACKING_SWITCH",
                false
            )
            items.add(trackingItem)
        }
    }

    /**
     * Rebuilds the list from scratch each time, copying the old rows into previousItems first for
     * the diff. With updateDiff false, the contact, address and tariff rows are added even before
     * data has loaded; with true they appear only once session.customer or session.contractSim
     * exists. The address row and the biometrics toggle also need an attached activity.
     */
    private fun rebuildItems(updateDiff: Boolean) {
        previousItems.clear()
        previousItems.addAll(items)
        items.clear()

        items.add(customerHeader)

        val wording = WordingManager.getInstance()

        if (!updateDiff || session.customer != null) {
            items.add(contactViewModel)
        }

        items.add(
            TextItem(
                wording.lookup(getString(R.string.profile_contract_details)),
                0,
                null,
                false
            )
        )

        activity?.let {
            if (BiometricHelper.canUseBiometrics(it)) {
                val biometricsToggle = ToggleItem(
                    wording.lookup(getString(R.string.biometrics_switch)),
                    19,
                    false
                )
                // A stored value of 1 or 3 checks the toggle; any other value, including the
                // default 2 when nothing is stored, leaves it off. onPause turns a stored 3 back
                // into 2.
                val biometricsSelected = SecurePrefs.getInt(
                    it,
                    "LOGIN_BIOMETRICS_SELECTED",
                    2
                )
                val isUserEnabled = biometricsSelected == 1
                biometricsToggle.enabled = isUserEnabled || biometricsSelected == 3
                items.add(biometricsToggle)
            }
            if (!updateDiff || session.customer != null) {
                items.add(addressViewModel)
            }
        }
        items.add(paymentViewModel)

        if (!updateDiff || session.contractSim != null) {
            items.add(tariffViewModel)
        }
        val scope = UserDataManager.getInstance().scope
        items.add(StringWrapperVM(wording.lookup(getString(R.string.form_account_push_notifications_header))))

        items.add(
            TextItem(
                wording.lookup(getString(R.string.account_push_info)),
                85,
                null
            )
        )

        val notificationItem = CheckItem(
            wording.lookup(getString(R.string.profile_push_switch)),
            1,
            false
        )
        // Without a context the push row stays unchecked, and the user-type checks below receive a
        // null context.
        val ctx = context

        if (ctx != null) {
            val isPushEnabled = NotificationHelper.isNotificationsEnabled(ctx)
            Timber.tag("PUSH_NOTIFICATION").i("accountfrgment ist enabled $isPushEnabled")
            notificationItem.isChecked = isPushEnabled
        }
        items.add(notificationItem)

        items.add(
            TextItem(
                wording.lookup(
                    getString(R.string.profile_notifications_settings),
                    getString(R.string.profile_notifications_settings)
                ),
                26,
                null,
                false
            )
        )

        items.add(
            TextItem(
                wording.lookup(getString(R.string.profile_credentials)),
                24,
                null,
                false
            )
        )

        // The "PUC" user type gets both the signed row and the deletion row; every type except
        // "MMO" gets the password row.
        if ("PUC" == session.getUserType(ctx)) {
            items.add(
                TextItem(
                    wording.lookup(getString(R.string.ab_signed)),
                    2,
                    null,
                    false
                )
            )
        }

        if ("PUC" == session.getUserType(ctx)) {
            items.add(
                TextItem(
                    wording.lookup(getString(R.string.profile_deletion_header)),
                    16,
                    null,
                    false
                )
            )
        }

        if ("MMO" != session.getUserType(ctx)) {
            items.add(
                TextItem(
                    wording.lookup(getString(R.string.change_password_header)),
                    4,
                    null,
                    false
                )
            )
        }

        // Any one of the three scope entries adds the data-info row.
        if (scope.contains("mydata") ||
            scope.contains("mydata:read") ||
            scope.contains("mydata:read:mnpout")
        ) {
            items.add(
                TextItem(
                    wording.lookup(getString(R.string.form_mydata_info)),
                    23,
                    null,
                    false
                )
            )
        }

        items.add(FlagVM())

        items.add(
            TextItem(
                wording.lookup(getString(R.string.profile_logout)),
                20,
                null,
                false
            )
        )

        addPrimaryItems()

        // DiffUtil compares the snapshot with the new list and sends the changes to the adapter
        // when one is attached.
        val diffResult = DiffUtil.calculateDiff(ItemDiffCallback(previousItems, items))
        recyclerView?.adapter?.let { diffResult.dispatchUpdatesTo(it) }

        // After the email confirmation dialog, the address row is notified again by index, and the
        // flag is reset so later rebuilds skip this step.
        if (addressChanged) {
            addressChanged = false
            val idx = items.indexOf(addressViewModel)
            recyclerView?.adapter?.notifyItemChanged(idx)
        }
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    /**
     * Each time the screen is shown, the tracking alternation is reset so the next contract
     * response is tracked. The toolbar is set up with empty text, and all data is requested again.
     */
    override fun onShown() {
        super.onShown()
        skipSimTracking = true
        setupToolbar(0, "")
        refreshAll()
    }

    /**
     * Runs from onCreateView before the adapter exists. A new header built from the session's
     * current customer becomes the first row, and the contact, address and payment models are
     * filled from data already in the session.
     */
    private fun initViewModels() {
        customerHeader = CustomerInfoViewModel(session.customer)
        customerHeader.refresh(requireContext())
        items.add(customerHeader)
        contactViewModel.updateFromCustomer(session.customer)
        context?.let { addressViewModel.loadFrom(it, session.customer) }
        paymentViewModel.loadFrom(context)
    }

    /**
     * Tracks the overlay screen, looks up the title and message through WordingManager and shows
     * them via DialogManager. addressChanged makes the next rebuildItems also refresh the address
     * row. No dialog appears without a context, while the tracking call uses requireContext, which
     * throws when the fragment is not attached.
     */
    private fun showEmailConfirmDialog(context: Context?) {
        TrackingManager.getInstance(requireContext())
            .trackScreen("account:contact details:request confirmation email", "overlay")
        val title = context?.getString(R.string.email_confirmation_title)
        val message = context?.getString(R.string.email_confirmation_message)
        val wordedTitle = WordingManager.getInstance().lookup(title)
        val wordedMessage = WordingManager.getInstance().lookup(message)
        addressChanged = true
        val bundle = DialogBundle(
            headline = wordedTitle,
            copy = wordedMessage
        ).toBundle()
        if (context != null) {
            DialogManager.showDialog(context, bundle, null)
        }
    }

    /**
     * Handles errors for every callback created in this class. A 401 asks AccountManager to
     * refresh the session and hands it a runnable that replays the request named by key with
     * reload true; keys outside the list, such as PUSH_TOKEN_GET, are not replayed. Any other code
     * on the contract request leads to the incomplete-profile check, and other codes on other keys
     * go no further here.
     */
    override fun onHttpError(
        context: Context,
        errorCode: Int,
        errorData: RequestData?,
        key: String?,
        trackError: Boolean
    ) {
        if (errorCode == 401) {
            // Repeats the failed request once the session has been refreshed
            val runnable = Runnable {
                when (key) {
                    "SUB_CONTRACT_DATA_GET" -> fetchContractData(true)
                    "SUB_CUSTOMER_DATA_GET" -> fetchCustomerData(true)
                    "SUB_EMAIL_VALIDATION" -> sendEmailValidation(true, null)
                    "SUB_EMAIL_VALIDATION_GET" -> fetchEmailValidation(true)
                    "SUB_PAYMENT_DATA_GET" -> fetchPaymentData(true)
                    "SUB_REPLACEMENT_GET" -> fetchReplacementSim(true)
                }
            }
            AccountManager.getInstance().refreshSession(this.context, runnable)
        } else if (key == "SUB_CONTRACT_DATA_GET") {
            showIncompleteProfileIfNeeded()
        }
    }

    /**
     * Passes the insets to each direct child when the view is a CoordinatorLayout or
     * ConstraintLayout, and returns them unconsumed; for other view types nothing is forwarded.
     */
    override fun onApplyWindowInsets(view: View, windowInset: WindowInsets): WindowInsets {
        (view as? CoordinatorLayout)?.let {
            for (i in 0..<it.childCount) {
                it.getChildAt(i).dispatchApplyWindowInsets(windowInset)
            }
        }
        (view as? ConstraintLayout)?.let {
            for (i in 0..<it.childCount) {
                it.getChildAt(i).dispatchApplyWindowInsets(windowInset)
            }
        }
        return windowInset
    }

    /**
     * Rows are told apart by the tag on the clicked view. A LabelEntry tag sends a confirmation
     * email, with the view cast to CustomProgressButton; a CheckItem tag handles the push switch.
     */
    override fun onClick(v: View) {
        if (v.getTag() is LabelEntry) {
            sendEmailValidation(false, v as CustomProgressButton)
        } else if (v.getTag() is CheckItem) {
            val activity = getActivity()
            if (activity != null) {
                val pushQuestionShown = SecurePrefs.getBoolean(
                    activity,
                    "PUSH_QUESTION_SHOWN_NEW",
                    false
                )
                // On Android 13 and later the runtime permission is requested once, and only while
                // notifications are off; in every other case, including after that first request,
                // the system notification settings open.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                    !NotificationHelper.isNotificationsEnabled(activity) &&
                    !pushQuestionShown
                ) {
                    // The flag is stored before the request starts, so the permission question is
                    // asked at most once.
                    SecurePrefs.putBooleanCommit(
                        activity,
                        "PUSH_QUESTION_SHOWN_NEW",
                        true
                    )
                    notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                } else {
                    NotificationHelper.openNotificationSettings(activity, 4711)
                }
            }
        }
    }

    /**
     * Below Android 11 the toolbar spacer gets the rounded background. The view models are filled
     * and the adapter attached before swipe-to-refresh is wired to refreshAll.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_profile, container, false)

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            val toolbar = view.findViewById<BaseAppBar>(R.id.toolbar)
            toolbar.setSpacerBackground(R.drawable.background_bottom_radius)
        }

        recyclerView = view.findViewById(R.id.fragment_profile_scrollview)
        initViewModels()
        setupRecyclerView()

        swipeRefreshLayout = view.findViewById(R.id.fragment_product_swipe_refresh)
        swipeRefreshLayout?.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener { refreshAll() })
        val color = ContextCompat.getColor(inflater.context, R.color.black)
        swipeRefreshLayout?.setColorSchemeColors(color)

        subscriptionManager = ApiManager.getInstance()
        return view
    }

    /**
     * Both lists are emptied along with the view; the view models held in fields remain and are
     * refilled by the next onCreateView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        previousItems.clear()
        items.clear()
    }

    override fun onDetach() {
        super.onDetach()
        // Cancels only these six keys. The push token request is not cancelled here.
        subscriptionManager?.cancelForObject(this, "SUB_CUSTOMER_DATA_GET",
            "SUB_PAYMENT_DATA_GET",
            "SUB_REPLACEMENT_GET",
            "SUB_CONTRACT_DATA_GET",
            "SUB_EMAIL_VALIDATION_GET",
            "SUB_EMAIL_VALIDATION")
    }

    /**
     * Removing every pending handler callback stops the SIM scroll polling; onResume creates a new
     * handler. In a ModalActivity the nested toolbar background goes back to the plain layout
     * color, replacing the rounded drawable set in onResume.
     */
    override fun onPause() {
        super.onPause()
        handler?.removeCallbacksAndMessages(null)
        if (activity is ModalActivity) {
            activity?.findViewById<ViewGroup?>(R.id.toolbar_nested_linearlayout)?.background =
                ContextCompat.getDrawable(requireContext(), R.color.layoutBackground)
        }

        val activity = getActivity()
        if (activity != null) {
            val biometricSelected = SecurePrefs.getInt(
                activity,
                "LOGIN_BIOMETRICS_SELECTED",
                2
            )
            // A stored 3 is reset to 2 whenever the fragment pauses, so the toggle shows it as
            // checked only until then.
            if (biometricSelected == 3) {
                SecurePrefs.putInt(
                    activity,
                    "LOGIN_BIOMETRICS_SELECTED",
                    2
                )
            }
        }
    }

    /**
     * Order matters for the scroll. refreshAll replaces and refills subscriptionFlags before a new
     * handler posts the first scroll check 200 ms later, after which the check repeats every 100
     * ms.
     */
    override fun onResume() {
        super.onResume()
        val activity = getActivity()
        if (activity is BottomNavActivity) {
            setToolbarVisibility(activity.noFriendPermission)
        }
        if (getActivity() is ModalActivity) {
            getActivity()?.findViewById<ViewGroup?>(R.id.toolbar_nested_linearlayout)?.background =
                ContextCompat.getDrawable(requireContext(), R.drawable.background_bottom_radius)
        }

        // The toolbar setup and screen-view tracking need PermissionHelper.hasAccess in
        // fragment_container, while refreshAll below also accepts isAllowed.
        if (PermissionHelper.hasAccess(activity, R.id.fragment_container, "ProfileFragment")) {
            setupToolbar(0, "")
            ScreenTracking.trackScreenView(
                requireContext(),
                getActivity()?.javaClass?.simpleName ?: "no_activity",
                ProfileFragment::class.java.simpleName
            )
        }

        recyclerView?.adapter?.notifyDataSetChanged()

        refreshAll()
        handler = Handler(Looper.getMainLooper())
        val delayMillis = 200
        handler?.postDelayed({ this.scrollToSimSection() }, delayMillis.toLong())
    }

    /**
     * Only a granted result queues registration work; a denial changes nothing here, and the push
     * row keeps its state until the next rebuild.
     */
    private fun onNotificationPermissionResult(isGranted: Boolean) {
        if (isGranted) {
            val activity = getActivity()
            if (activity != null) {
                NotificationHelper.enqueueRegistrationWork(activity)
            }
        }
    }
}
