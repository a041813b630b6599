/*
 * Shows the inbox documents for the MSISDN stored in UserDataManager in a swipe-to-refresh list,
 * and opens an entry either as a web page or as a downloaded PDF. A list load starts from onShown,
 * from onResume when NavigationManager.tabList is null, or from a pull gesture. loadDocumentList
 * asks ElraliaApiService for the documents, and ApiManager runs the request under a tag;
 * DocumentListCallback then fills the adapter and switches between the progress view and the list.
 * Tapping a non-web document shows an overlay and queues a download, which
 * DocumentDownloadCallback saves and opens. Errors from both callbacks go to onHttpError, and
 * about 250 ms after each onShown a main-looper message may ask once for notification permission.
 */
package de.elralia.android.ui.fragment.inbox

import app.service.ElraliaApiService
import app.tariff.InboxAdapter
import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import de.elralia.android.ui.view.DividerItemDecoration as SpacingDecoration
import de.elralia.android.R
import de.elralia.android.features.notifications.domain.NotificationHelper
import de.elralia.android.model.apimodel.DocumentData
import de.elralia.android.model.apimodel.DocumentsData
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.AppRatingManager
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.ResponseCacheHelper
import de.elralia.android.model.utils.SecurePrefs
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.ui.activities.BottomNavActivity
import de.elralia.android.ui.fragment.BaseToolbarFragment
import de.elralia.android.ui.fragment.GenericWebviewFragment
import de.elralia.android.utils.helper.NPALinearLayoutManager
import de.elralia.android.model.singleton.DialogManager
import app.dialog.DialogBundle
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import app.image.JsonHelper
import retrofit2.adapter.rxjava.Result
import permission.PermissionChecker

/**
 * Acts as the menu provider, as the error handler for its own API subscribers, and as the
 * adapter's click listener, so the adapter, the callbacks and the menu host all call back into
 * this one instance.
 */
class InboxFragment : BaseToolbarFragment(), MenuProvider, ApiSubscriber.ErrorHandler, InboxAdapter.OnDocumentClickListener {
    /**
     * Delivers the delayed push-permission check on the main looper. It holds the fragment only
     * weakly, so a message still waiting in the queue does not keep a destroyed fragment alive; if
     * the fragment has been collected, the message is dropped.
     */
    private class FragmentHandler(looper: Looper, fragment: InboxFragment) : Handler(looper) {
        private val fragmentRef = WeakReference(fragment)

        override fun handleMessage(msg: Message) {
            // What 1 is the only message this handler acts on; it is posted by onShown and removed
            // again in onPause.
            when (msg.what) {
                1 -> {
                    val fragment = fragmentRef.get()
                    if (fragment != null) {
                        InboxFragment.Companion.checkPushPermission(fragment)
                    }
                }

                else -> super.handleMessage(msg)
            }
        }
    }

    private var mAdapter: InboxAdapter? = null
    private var mRequestManager: ApiManager? = null
    private var mProgressView: View? = null
    private var mMenu: Menu? = null
    private var handler: FragmentHandler? = null
    /**
     * Registered in a field initializer, because registerForActivityResult must run before the
     * fragment is created. Only a granted result creates or updates the notification channel; a
     * denial does nothing.
     */
    val permissionLauncher: ActivityResultLauncher<String> = registerForActivityResult<String, Boolean>(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        if (isGranted) {
            // Set up notifications once the permission is granted
            activity?.let { NotificationHelper(it).createOrUpdateChannel() }
        }
    }
    /**
     * Seeded from SecurePrefs in onCreate and set again when the dialog is shown, so the
     * permission question appears at most once per installation, not once per fragment.
     */
    private var hasAskedForPushNotificationPermission = false

    var swipeRefreshLayout: SwipeRefreshLayout? = null
        private set
    var recyclerView: RecyclerView? = null
        private set

    private fun createDocumentListCallback(uuid: String): ApiSubscriber {
        return DocumentListCallback(uuid, this, requireContext())
    }

    fun createDocumentDownloadCallback(uuid: String, type: String?): ApiSubscriber {
        return DocumentDownloadCallback(uuid, this, type, requireContext())
    }

    /**
     * Does nothing when the MSISDN is empty. With no ApiManager there is no key and no subscriber,
     * so the observable is built but never enqueued.
     */
    private fun loadDocumentList() {
        val msisdn = UserDataManager.getInstance().getMsisdn(context)

        if (!TextUtils.isEmpty(msisdn)) {
            val uuid = if (mRequestManager == null) null else mRequestManager!!.buildKey(this, "SUB_DOCUMENT_LIST_GET")
            val subscriber = if (uuid == null) null else createDocumentListCallback(uuid)
            // The subscriber is passed both to the service call and to enqueue; it reports back
            // under the fixed tag SUB_DOCUMENT_LIST_GET, and onDetach cancels requests by that
            // tag.
            val observable = ElraliaApiService.getInstance().getDocuments(msisdn, subscriber)
            if (subscriber != null) {
                mRequestManager?.enqueue(observable, subscriber, false)
            }
        }
    }

    /**
     * Downloads one document by id, using the same MSISDN and ApiManager checks as
     * loadDocumentList. The document type is kept only for the download tracking data.
     */
    fun loadDocument(documentData: DocumentData?) {
        if (documentData == null) {
            return
        }
        // AppRatingManager is told about each download attempt as if the activity had resumed.
        AppRatingManager.getInstance().onActivityResumed(activity)

        val msisdn = UserDataManager.getInstance().getMsisdn(context)

        if (!TextUtils.isEmpty(msisdn)) {
            val uuid: String?
            if (mRequestManager == null) {
                uuid = null
            } else {
                uuid = mRequestManager!!.buildKey(this, "SUB_DOCUMENT_GET")
            }

            val subscriber = if (uuid == null) null else createDocumentDownloadCallback(uuid, documentData.type)
            // Unlike the list request, the subscriber is not given to getDocumentById; it is
            // attached only through enqueue.
            val observable = ElraliaApiService.getInstance().getDocumentById(msisdn, documentData.id)
            if (subscriber != null) {
                mRequestManager?.enqueue(observable, subscriber, false)
            }
        }
    }

    /**
     * Read from the same key that showPushPermissionDialog writes, so a question shown in an
     * earlier session counts as already asked.
     */
    private val pushQuestionShown: Boolean
        get() = SecurePrefs.getBoolean(requireContext(), "PUSH_QUESTION_SHOWN_NEW", false)

    /**
     * Runs only after onCreateView has set both the list view and the adapter.
     * attachScrollListener adds the listener that onDestroyView clears again.
     */
    private fun setupRecyclerView() {
        if (recyclerView != null && mAdapter != null) {
            recyclerView!!.setLayoutManager(NPALinearLayoutManager(requireActivity()))
            recyclerView!!.addItemDecoration(SpacingDecoration(requireActivity()))
            recyclerView!!.setAdapter(mAdapter)
            attachScrollListener(recyclerView!!)
        }
    }

    /**
     * The progress view and the list are always shown in turn: true shows the spinner and hides
     * the list, and false does the opposite.
     */
    fun updateLoadingState(isLoading: Boolean) {
        if (mProgressView != null) {
            mProgressView!!.setVisibility(if (isLoading) View.VISIBLE else View.GONE)
        }
        if (recyclerView != null) {
            recyclerView!!.setVisibility(if (!isLoading) View.VISIBLE else View.GONE)
        }
    }

    /**
     * Every condition must hold: there is a context, the platform is Android 13 (TIRAMISU) or
     * later where POST_NOTIFICATIONS is a runtime permission, notifications are off, and no
     * question has been asked yet.
     */
    fun showPushPermissionDialog() {
        val context = this.getContext()
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !NotificationHelper.isNotificationsEnabled(
                context
            ) && !hasAskedForPushNotificationPermission
        ) {
            val localContext = this.getContext()
            if (localContext != null) {
                // The flag is set and saved before the dialog opens, so closing the dialog in any
                // way still counts as asked.
                this.hasAskedForPushNotificationPermission = true
                // Set the flag to true
                SecurePrefs.putBoolean(localContext, "PUSH_QUESTION_SHOWN_NEW", true)
            }

            val listener: DialogManager.OnDialogButtonClickListener = object : DialogManager.OnDialogButtonClickListener {
                override fun onInputSubmit(activity: Activity, dialog: Dialog, input: String) {
                    // Nothing to do
                }

                override fun onButtonClick(activity: Activity, input: String?, view: View) {
                    // Only the secondary button starts the system permission request; the main
                    // button just closes the dialog.
                    if (view.getId() == R.id.dialog_btn_second) {
                        permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    }
                }
            }

            // buttonMain gets the string from Elralia_Push_Buttonnotnow_EN and buttonSecondary the
            // one from Elralia_Push_Buttonyes_EN, whatever the local variable names suggest. Each
            // string is passed to WordingManager.lookup as both the key and the default.
            val title = getString(R.string.Elralia_Push_Headline_EN)
            val message = getString(R.string.Elralia_Push_Copy_EN)
            val ok = getString(R.string.Elralia_Push_Buttonnotnow_EN)
            val cancel = getString(R.string.Elralia_Push_Buttonyes_EN)

            val dialogText = DialogBundle(
                headline = WordingManager.getInstance().lookup(title, title),
                copy = WordingManager.getInstance().lookup(message, message),
                buttonMain = WordingManager.getInstance().lookup(ok, ok),
                buttonSecondary = WordingManager.getInstance().lookup(cancel, cancel)
            )

            val localContext2 = this.getContext()
            if (localContext2 != null) {
                DialogManager.showDialog(localContext2, dialogText.toBundle(), listener)
            }
        }
    }

    override fun onShown() {
        super.onShown()
        // The permission check runs 250 ms later on the main looper. If onPause runs first, the
        // message is removed and the dialog does not appear.
        this.handler?.obtainMessage(1)?.let {
            handler?.sendMessageDelayed(
                it, 250
            )
        }
        if (this.getContext() != null) {
            TrackingManager.getInstance(requireContext())
                .trackScreen("mailbox", "content")
        }
        val defaultTitle = getString(R.string.Elralia_InboxHeaderKey_EN)
        val title = WordingManager.getInstance().lookup(defaultTitle, defaultTitle)
        setupToolbar(0, title)
        // Each time the fragment is shown, the list is fetched again, as well as in onResume when
        // tabList is null.
        loadDocumentList()
    }

    override fun onDocumentClick(document: DocumentData?) {
        // The overlay is shown only for a document download. The download path hides it again in
        // DocumentDownloadCallback once a result arrives.
        // Only the "webview" type opens in GenericWebviewFragment using the document's uri. A null
        // document or any other type goes to loadDocument, which ignores null.
        if (document != null && document.type == "webview") {
            if (this.getContext() != null) {
                TrackingManager.getInstance(requireContext()).trackScreen(
                    "mailbox:welcome",
                    "content"
                )
            }
            val bundle = Bundle()
            bundle.putString("FragmentToolbar", document.title)
            bundle.putString("WebViewUrl", document.uri)
            bundle.putInt("ActionBarIcon", 1)
            bundle.putString("BACK_TARGET", "InboxFragment")
            NavigationManager.openFragment(
                activity,
                GenericWebviewFragment::class.java,
                bundle,
                -1
            )
        } else {
            if (document != null) {
                showOverlayAndHideMenu(mMenu)
            }
            loadDocument(document)
        }
        // The adapter is redrawn after every click, both for the web view branch and for the
        // download branch.
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * The ApiManager and the handler are created here, before any view exists, so loads and
     * delayed messages from later callbacks find them set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mRequestManager = ApiManager.getInstance()
        handler = FragmentHandler(Looper.getMainLooper(), this)
        // Only raises the flag and never lowers it, so a true value that was already set in this
        // instance is kept.
        if (!this.hasAskedForPushNotificationPermission) {
            this.hasAskedForPushNotificationPermission = pushQuestionShown
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(
            de.elralia.android.R.layout.fragment_inbox_updated,
            container,
            false
        )

        // find swipe layer
        swipeRefreshLayout = view.findViewById(de.elralia.android.R.id.inbox_swipe_refresh_layout)

        // set refresh listener
        swipeRefreshLayout?.setOnRefreshListener { refreshInbox() }

        // styling
        val progressColor: Int = ContextCompat.getColor(inflater.context, R.color.elralia_blue)
        swipeRefreshLayout?.setColorSchemeColors(progressColor)

        recyclerView = view.findViewById(de.elralia.android.R.id.inbox_content)
        mAdapter = InboxAdapter(this)
        // The header and footer views come from the fragment layout and are handed to the adapter
        // before setupRecyclerView attaches it.
        mAdapter!!.headerView = view.findViewById(de.elralia.android.R.id.layout_inbox_header)

        mAdapter?.footerView = view.findViewById(de.elralia.android.R.id.inbox_content_footer)

        setupRecyclerView()

        mProgressView = view.findViewById(de.elralia.android.R.id.progress)
        return view
    }

    /**
     * Scroll listeners are removed before the view goes away, so the list view does not keep
     * calling into a listener that points at this fragment.
     */
    override fun onDestroyView() {
        if (recyclerView != null) {
            recyclerView!!.clearOnScrollListeners()
        }
        super.onDestroyView()
    }

    /**
     * Cancels both request tags for this fragment, so neither callback runs once the fragment is
     * no longer attached.
     */
    override fun onDetach() {
        super.onDetach()
        mRequestManager?.cancelForObject(
            this,
            "SUB_DOCUMENT_LIST_GET",
            "SUB_DOCUMENT_GET"
        )
    }

    /**
     * Only the toolbar home item is handled, and it acts like the system back button;
     * onBackPressed is called only while the fragment is attached.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        var handled = false
        if (menuItem.getItemId() == android.R.id.home) {
            if (getActivity() != null && isAdded()) {
                requireActivity().onBackPressedDispatcher.onBackPressed()
            }
            handled = true
        }
        return handled
    }

    /**
     * Removes the pending push-permission message, so the dialog cannot open while the fragment is
     * not in the foreground.
     */
    override fun onPause() {
        super.onPause()
        // pending handler messages need to be stopped
        if (handler != null) {
            handler!!.removeMessages(1)
        }
    }

    override fun onResume() {
        super.onResume()
        val activity = activity
        if (activity is BottomNavActivity) {
            // In BottomNavActivity, the toolbar visibility follows that activity's
            // noFriendPermission value.
            setToolbarVisibility((activity as BottomNavActivity).noFriendPermission)
        }
        // When PermissionChecker denies access, the tabList reload, the resume hook and the
        // toolbar setup are all skipped.
        if (PermissionChecker.hasAccess(getActivity(), R.id.content_container, "InboxFragment")) {
            // tabList is set to null by refreshInbox, so a null value here means the list should
            // be fetched again.
            if (NavigationManager.tabList == null) {
                loadDocumentList()
            }
            this.onResumeHook()
            val defaultTitle = getString(R.string.Elralia_InboxHeaderKey_EN)
            val title = WordingManager.getInstance().lookup(defaultTitle, defaultTitle)
            setupToolbar(0, title)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val menuHost: MenuHost = requireActivity()
        // The provider is tied to the view lifecycle and is active only while RESUMED, so menu
        // calls stop when the view is paused or destroyed.
        menuHost.addMenuProvider(this, this.getViewLifecycleOwner(), Lifecycle.State.RESUMED)
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
    }

    /**
     * uuid here is the request tag passed by the callbacks, not the key built by ApiManager. On a
     * 401 the session is refreshed and then retryRequest runs, which loads the list again only for
     * SUB_DOCUMENT_LIST_GET.
     */
    override fun onHttpError(
        context: Context,
        code: Int,
        data: RequestData?,
        uuid: String?,
        trackError: Boolean
    ) {
        if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
            // Unauthorized
            val runnable = Runnable { retryRequest(uuid, this) }
            AccountManager.getInstance().refreshSession(this.getContext(), runnable)
        } else if (uuid == "SUB_DOCUMENT_GET") {
            // document download errors do not change the list's loading state
            if (activity != null && this.isAdded()) {
                android.os.Handler(Looper.getMainLooper()).postDelayed({
                    InboxFragment.Companion.handleRequestError(
                        context,
                        data,
                        trackError
                    )
                }, 300)
            }
        } else {
            // Any other list error, including 5xx codes, shows the progress view and hides the
            // list.
            this.updateLoadingState(true)
        }
    }

    /**
     * Clearing tabList also makes the next onResume fetch the list again.
     */
    fun refreshInbox() {
        NavigationManager.tabList = null
        loadDocumentList()
    }

    /**
     * Handles the document-list response. It reaches the fragment's private state only through the
     * companion accessors.
     */
    private class DocumentListCallback(
        uuid: String,
        fragment: InboxFragment,
        context: Context
    ) : ApiSubscriber(context, uuid, fragment) {
        private val mFragment: InboxFragment

        public override fun onNext(result: Any?) {
            this.handleListResult(result as Result<*>?)
        }

        /**
         * The refresh spinner stops for every result. A success hides the progress view and passes
         * the documents and their cached flag to the adapter. A non-success code goes to
         * onHttpError. A result with no response shows the progress view.
         */
        fun handleListResult(result: Result<*>?) {
            super.onNext(result)
            val refreshLayout =
                InboxFragment.Companion.getSwipeRefreshLayout(mFragment) // grab reference
            refreshLayout?.setRefreshing(false) // stop spinner
            val response = result?.response()
            if (response != null) {
                val responseCode = response.code()
                // ResponseCacheHelper decides which codes count as success; an empty body still
                // hides the progress view and leaves the list unchanged.
                if (ResponseCacheHelper.isSuccessCode(responseCode)) {
                    InboxFragment.Companion.setLoading(mFragment, false)
                    val documentsData = response.body() as DocumentsData?
                    if (documentsData != null) {
                        val adapter = InboxFragment.Companion.getAdapter(mFragment)
                        adapter?.updateDocuments(documentsData.data, documentsData.isCached)
                    }
                } else {
                    mFragment.onHttpError(
                        context!!,
                        responseCode,
                        JsonHelper.parseRequestData(result),
                        "SUB_DOCUMENT_LIST_GET",
                        true
                    )
                }
            } else {
                InboxFragment.Companion.setLoading(mFragment, true)
            }
        }

        init {
            mFragment = fragment
        }
    }

    /**
     * Handles the download of one document; the type is kept only to tag the tracking event.
     */
    private class DocumentDownloadCallback(
        uuid: String,
        fragment: InboxFragment,
        type: String?,
        context: Context
    ) : ApiSubscriber(context, uuid, fragment) {
        private val mFragment: InboxFragment
        private val type: String?

        public override fun onNext(result: Any?) {
            this.handleDownloadResult(result as Result<*>?)
        }


        /**
         * The overlay is hidden first for every result. A success tracks the category, saves the
         * PDF and opens it only if the save reports true and an activity is still attached. A
         * missing response is reported as code -1 under SUB_DOCUMENT_GET.
         */
        fun handleDownloadResult(result: Result<*>?) {
            super.onNext(result)
            mFragment.hideOverlayAndShowMenu(InboxFragment.Companion.getMenu(mFragment))
            val response = result?.response()
            if (response != null) {
                val responseCode = response.code()
                if (ResponseCacheHelper.isSuccessCode(responseCode)) {
                    val trackData = java.util.HashMap<String, String>()
                    // A null type is sent as an empty category, so the tracking map always has the
                    // key.
                    trackData.put("o.MailboxItemCategory", type ?: "")
                    TrackingManager.getInstance(context)
                        .trackButtonClickWithData("mailbox:download message", trackData)

                    val documentData = response.body() as DocumentData?
                    if (UiHelpers.savePdfDocument(context, documentData)) {
                        val activity = mFragment.getActivity()
                        if (activity != null) {
                            UiHelpers.openPdf(activity)
                        }
                    }
                } else {
                    mFragment.onHttpError(
                        context!!,
                        responseCode,
                        JsonHelper.parseRequestData(result),
                        "SUB_DOCUMENT_GET",
                        true
                    )
                }
            } else {
                // no response received
                mFragment.onHttpError(
                    context!!,
                    -1,
                    JsonHelper.parseRequestData(result),
                    "SUB_DOCUMENT_GET",
                    true
                )
            }
        }

        init {
            mFragment = fragment
            this.type = type
        }
    }

    /**
     * The accessors let the nested callbacks and the handler reach the fragment's private members.
     */
    companion object {
        private fun getAdapter(fragment: InboxFragment): InboxAdapter? {
            return fragment.mAdapter
        }

        private fun getMenu(fragment: InboxFragment): Menu? {
            return fragment.mMenu
        }

        private fun getSwipeRefreshLayout(fragment: InboxFragment): SwipeRefreshLayout? {
            return fragment.swipeRefreshLayout
        }

        private fun setLoading(fragment: InboxFragment, show: Boolean) {
            fragment.updateLoadingState(show)
        }

        private fun checkPushPermission(fragment: InboxFragment) {
            fragment.showPushPermissionDialog()
        }

        /**
         * A single download is never retried after a session refresh, and unknown tags are
         * ignored.
         */
        private fun retryRequest(subscriber: String?, fragment: InboxFragment) {
            if (subscriber == "SUB_DOCUMENT_LIST_GET") {
                fragment.loadDocumentList()
            } else if (subscriber == "SUB_DOCUMENT_GET") {
                // a single document download is not retried
            }
        }

        private fun handleRequestError(context: Context, data: RequestData?, trackError: Boolean) {
            ResponseCacheHelper.handleError(context, data, trackError)
        }
        /**
         * Both factories are kept from shrinking and exposed as static methods; the second
         * attaches the bundle, which may be null, as the fragment arguments.
         */
        @Keep
                @JvmStatic
        fun newInstance(): InboxFragment {
            return InboxFragment()
        }

            @Keep
            @JvmStatic
        fun newInstance(bundle: Bundle?): InboxFragment {
            val fragment = InboxFragment()
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
