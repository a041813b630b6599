/*
 * Shows the number-porting-out state of the current user's msisdn as rows in a RecyclerView and
 * lets a click fetch the same data as a PDF to share. onCreateView builds the list, then either
 * fills it at once for the "MMO" user type or calls loadMnpOut, whose MnpOutObserver routes the
 * response to populateList, showEmptyState or onHttpError. onClick runs loadMnpOutPdf, whose
 * MnpPdfObserver writes the body to a cache file and opens a share chooser. The items list is
 * handed to the adapter once and afterwards only changed in place, followed by
 * notifyDataSetChanged. On a 401, onHttpError refreshes the session and onAuthResult repeats the
 * request named by its key with forceRefresh set.
 */
package de.elralia.android.ui.fragment.service.forms.belatedmnp

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.FileProvider
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.R
import de.elralia.android.model.apimodel.MnpOutData
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.ResponseCacheHelper
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.model.viewmodels.StringPairFlagVM
import de.elralia.android.model.viewmodels.StringValueVM
import de.elralia.android.ui.fragment.FormFragment
import de.elralia.android.utils.helper.NPALinearLayoutManager
import app.image.JsonHelper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import okhttp3.ResponseBody
import retrofit2.adapter.rxjava.Result
import rx.Observable
import app.service.ElraliaApiService
import app.tariff.ProfileExportAdapter

@StabilityInferred(parameters = 0)
class MnpInfoFragment : FormFragment(), MenuProvider, ApiSubscriber.ErrorHandler, View.OnClickListener {
    /**
     * Assigned in onCreateView; while it is null, buildKey yields no key, so neither load method
     * enqueues anything.
     */
    private var requestManager: ApiManager? = null
    private var footerView: View? = null
    private var progressView: View? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Created in onCreateView before the adapter is built, then cleared and refilled by
     * populateList and showEmptyState rather than replaced.
     */
    private var items: MutableList<Any>? = null

    /**
     * Holds the fragment so that response handling can update its list and views; the context
     * comes from requireContext when the observer is created.
     */
    class MnpOutObserver(key: String, private val fragment: MnpInfoFragment, context: Context) :
        ApiSubscriber(context, key, fragment) {

        /**
         * super.onNext runs first, then the response picks the branch: a success code with a body
         * fills the list and 404 shows the empty state. With code 200 but a null body, the call
         * falls into the last branch and reports 200 to onHttpError, which goes back. With no
         * response at all, -1 is reported.
         */
        override fun onNext(o: Any?) {
            val result = o as Result<*>
            super.onNext(result)
            val response = result.response()
            if (response != null) {
                val code = response.code()
                val outData = response.body() as MnpOutData?

                if (outData != null && ResponseCacheHelper.isSuccessCode(code)) {
                    // populateList also hides the progress and footer views, so this branch needs
                    // no separate hide.
                    fragment.populateList(outData)
                } else if (code == 404) {
                    fragment.showEmptyState()
                } else {
                    fragment.progressView?.visibility = View.GONE
                    fragment.onHttpError(
                        context,
                        code,
                        JsonHelper.parseRequestData(o),
                        "SUB_MNP_OUT",
                        true
                    )
                }
            } else {
                // -1 is not 401, so onHttpError posts the error handling and goes back without a
                // session refresh.
                fragment.onHttpError(
                    context,
                    -1,
                    JsonHelper.parseRequestData(o),
                    "SUB_MNP_OUT",
                    true
                )
            }
        }
    }

    /**
     * Saves the PDF response to the cache directory and offers it to other apps through a share
     * chooser.
     */
    class MnpPdfObserver(key: String, private val fragment: MnpInfoFragment, context: Context) :
        ApiSubscriber(context, key, fragment) {

        /**
         * Every outcome ends by hiding the progress view that onClick showed: a failed status
         * reports its code, a copy IOException reports -1, and a missing response reports -1 with
         * no error data.
         */
        override fun onNext(o: Any?) {
            val result = o as Result<*>
            super.onNext(result)
            val response = result.response()
            if (response != null) {
                val code = response.code()
                if (response.isSuccessful) {
                    try {
                        // Every download uses one fixed file name in the cache directory,
                        // replacing any earlier copy.
                        val file = File(context.cacheDir, "Rufnummernmitnahme.pdf")
                        if (file.exists()) {
                            file.delete()
                        }
                        var input: InputStream? = null
                        var output: FileOutputStream? = null
                        try {
                            // Copies in 4096-byte chunks until read returns -1. If the body is
                            // null, input stays null, the loop never runs and an empty file is
                            // left.
                            val buffer = ByteArray(4096)
                            input = (response.body() as ResponseBody?)?.byteStream()
                            output = FileOutputStream(file)
                            while (input != null) {
                                val read = input.read(buffer)
                                if (read == -1) {
                                    output.flush()
                                    break
                                }
                                output.write(buffer, 0, read)
                            }
                        } catch (copyError: IOException) {
                            // a failed copy is reported through the outer handler and nothing is shared
                            throw copyError
                        } finally {
                            // Both streams are closed on success and on failure, before the outer
                            // catch or the sharing step runs.
                            input?.close()
                            output?.close()
                        }
                        if (file.exists()) {
                            // Other apps get a content URI rather than a file path. The authority
                            // must match a FileProvider declared for the app, or getUriForFile
                            // throws IllegalArgumentException.
                            val contentUri = FileProvider.getUriForFile(
                                context,
                                "de.elralia.android.provider.files",
                                file
                            )
                            val send = Intent(Intent.ACTION_SEND)
                            send.type = "application/pdf"
                            send.putExtra(Intent.EXTRA_STREAM, contentUri)
                            // setFlags replaces all other flags with the read grant, so the
                            // receiving app can open the content URI.
                            send.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            val packageManager = context.packageManager
                            if (fragment.activity != null) {
                                // When no installed app handles ACTION_SEND for application/pdf,
                                // nothing is started and no message is shown.
                                if (send.resolveActivity(packageManager) != null) {
                                    val intent = Intent.createChooser(send, null)
                                    fragment.activity?.startActivity(intent)
                                }
                            }
                        }
                    } catch (io: IOException) {
                        // Reached when the copy fails; the same key lets a later 401-style retry
                        // pick the PDF request.
                        fragment.onHttpError(
                            context,
                            -1,
                            JsonHelper.parseRequestData(o),
                            "SUB_MNP_OUT_PDF",
                            true
                        )
                    }
                } else {
                    fragment.onHttpError(
                        context,
                        code,
                        JsonHelper.parseRequestData(o),
                        "SUB_MNP_OUT_PDF",
                        true
                    )
                }
            } else {
                fragment.onHttpError(context, -1, null, "SUB_MNP_OUT_PDF", true)
            }
            fragment.progressView?.visibility = View.GONE
        }
    }

    /**
     * The "SUB_MNP_OUT" tag used here is the one onAuthResult matches to repeat this load after a
     * session refresh.
     */
    private fun loadMnpOut(forceRefresh: Boolean) {
        // start loading data
        progressView?.visibility = View.VISIBLE
        val msisdn = UserDataManager.getInstance().getMsisdn(context)

        var subscriber: ApiSubscriber? = null

        val key = requestManager?.buildKey(this, "SUB_MNP_OUT")
        if (key != null) {
            subscriber = createMnpOutObserver(key)
        }

        // The observable is built even when no key was made; it is then never enqueued.
        val observable: Observable<*> =
            ElraliaApiService.getInstance().getMnpOutState(msisdn)

        if (subscriber != null) {
            requestManager?.enqueue(observable, subscriber, forceRefresh)
        }
    }

    /**
     * requireContext throws if the fragment is not attached, so this is only safe to call while it
     * is.
     */
    private fun createMnpOutObserver(key: String): ApiSubscriber {
        return MnpOutObserver(key, this, requireContext())
    }

    /**
     * The fragment is passed to the adapter as its click listener; any click routed here starts
     * the PDF download without forcing a refresh.
     */
    override fun onClick(view: View) {
        progressView?.visibility = View.VISIBLE
        loadMnpOutPdf(false)
    }

    /**
     * The click is tracked before the request starts, so a repeat after re-authentication tracks
     * it again.
     */
    private fun loadMnpOutPdf(forceRefresh: Boolean) {
        // track
        context?.let { TrackingManager.getInstance(it).trackButtonClick("download data as pdf") }
        val msisdn = UserDataManager.getInstance().getMsisdn(context)

        var subscriber: ApiSubscriber? = null

        val key = requestManager?.buildKey(this, "SUB_MNP_OUT_PDF")
        if (key != null) {
            subscriber = createMnpPdfObserver(key)
        }

        val observable: Observable<*> =
            ElraliaApiService.getInstance().getMnpOutPdf(msisdn)

        if (subscriber != null) {
            requestManager?.enqueue(observable, subscriber, forceRefresh)
        }
    }

    private fun createMnpPdfObserver(key: String): ApiSubscriber {
        return MnpPdfObserver(key, this, requireContext())
    }

    /**
     * Accepts null data for the MMO path. Each missing field shows as a single space, so a
     * response with requestDate null still gets its row, showing " ".
     */
    private fun populateList(inData: MnpOutData?) {
        // hide loading indicator
        progressView?.visibility = View.GONE
        footerView?.visibility = View.GONE

        // Clearing first keeps repeated calls, such as a reload after re-authentication, from
        // adding the rows twice.
        items?.clear()

        // The user type is read again here, so an MMO user gets only the info row even when data
        // is passed.
        val userType = UserDataManager.getInstance().getUserType(context)
        val isMmo = "MMO" == userType
        if (!isMmo) {
            // header
            items?.add(
                StringPairFlagVM(
                    "",
                    WordingManager.getInstance().lookup(getString(R.string.mnp_information)),
                    true
                )
            )
            items?.add(
                StringPairFlagVM(
                    WordingManager.getInstance().lookup(getString(R.string.mnp_announced)),
                    "",
                    false
                )
            )
            items?.add(
                StringPairFlagVM(
                    WordingManager.getInstance().lookup(getString(R.string.mnp_request_date)),
                    inData?.requestDate?.let { UiHelpers.formatDate(it) } ?: " ",
                    false
                )
            )
            // Both texts in this row come from wording lookups; no response field is used.
            items?.add(
                StringPairFlagVM(
                    WordingManager.getInstance().lookup(getString(R.string.mnp_data_new_provider)),
                    WordingManager.getInstance().lookup(getString(R.string.mnp_out_new_provider)),
                    false
                )
            )
            items?.add(
                StringPairFlagVM(
                    WordingManager.getInstance().lookup(getString(R.string.mnp_data_last_name)),
                    inData?.lastName ?: " ",
                    false
                )
            )
            items?.add(
                StringPairFlagVM(
                    WordingManager.getInstance().lookup(getString(R.string.mnp_data_first_name)),
                    inData?.firstName ?: " ",
                    false
                )
            )
            items?.add(
                StringPairFlagVM(
                    WordingManager.getInstance().lookup(getString(R.string.mnp_dob)),
                    inData?.dateOfBirth?.let { UiHelpers.formatDate(it) } ?: " ",
                    false
                )
            )
            items?.add(
                StringPairFlagVM(
                    WordingManager.getInstance().lookup(getString(R.string.mnp_number)),
                    inData?.msisdn ?: " ",
                    false
                )
            )
            items?.add(
                StringPairFlagVM(
                    WordingManager.getInstance().lookup(getString(R.string.mnp_provider_code)),
                    inData?.serviceProviderCode ?: " ",
                    false
                )
            )
            items?.add(
                StringPairFlagVM(
                    WordingManager.getInstance().lookup(getString(R.string.mnp_terminate_phone)),
                    inData?.terminationDate?.let { UiHelpers.formatDate(it) } ?: " ",
                    false
                )
            )
            items?.add(
                StringPairFlagVM(
                    WordingManager.getInstance().lookup(getString(R.string.mnp_code_validity)),
                    inData?.optinValidity?.let { UiHelpers.formatDate(it) } ?: " ",
                    true
                )
            )
            // A single-value row closes the list after the validity row.
            items?.add(
                StringValueVM(
                    WordingManager.getInstance().lookup(getString(R.string.mnp_out_validity))
                )
            )
        } else {
            // MMO users only get an info text
            items?.add(
                StringPairFlagVM(
                    "",
                    WordingManager.getInstance().lookup(getString(R.string.mnp_info_mmo)),
                    false
                )
            )
        }

        // refresh list
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    /**
     * Used for a 404 response: the list is replaced by one row holding the absence text.
     */
    private fun showEmptyState() {
        progressView?.visibility = View.GONE
        footerView?.visibility = View.GONE
        items?.clear()
        items?.add(
            StringPairFlagVM(
                "",
                WordingManager.getInstance().lookup(getString(R.string.mnp_out_abs)),
                true
            )
        )
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarMode = -1
    }

    /**
     * Tracks the screen, inflates the layout, wires the list and then starts the first load, or
     * fills the list directly for MMO users.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // track
        val tracker = context?.let { TrackingManager.getInstance(it) }
        tracker?.trackScreen("account:settings:number retention", "content")
        // setup
        val view = inflater.inflate(R.layout.fragment_mnp_info, container, false)
        requestManager = ApiManager.getInstance()

        // content id from the arguments
        arguments?.let {
            // Bundle.getInt returns 0 when the key is missing; when there are no arguments,
            // screenId is left as it was.
            screenId = it.getInt("SUB_CONTENT")
        }

        // initialize data
        items = ArrayList()
        footerView = view.findViewById(R.id.footerView)
        progressView = view.findViewById(R.id.progressView)

        // init recycler view
        recyclerView = view.findViewById<View>(R.id.list) as RecyclerView?
        if (recyclerView != null) {
            (recyclerView as RecyclerView?)?.layoutManager =
                NPALinearLayoutManager(inflater.context)
            (recyclerView as RecyclerView?)?.adapter =
                ProfileExportAdapter(items, this, context)
            // Scroll listeners added here are removed in onDestroyView.
            attachScrollListener(recyclerView!!)
        }

        // MMO users never request the porting state; they see only the info text.
        val userType = UserDataManager.getInstance().getUserType(context)
        if ("MMO" == userType) {
            populateList(null)
        } else {
            loadMnpOut(false)
        }
        return view
    }

    /**
     * Clears the scroll listeners before the view goes away, so none outlives it.
     */
    override fun onDestroyView() {
        recyclerView?.clearOnScrollListeners()
        super.onDestroyView()
    }

    /**
     * No menu items are added; the provider only handles the home action.
     */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
    }

    /**
     * The home action is consumed even when the fragment is detached, but back navigation only
     * runs while it is added.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == android.R.id.home) {
            if (activity != null && isAdded) {
                hideKeyboard()
                activity?.onBackPressedDispatcher?.onBackPressed()
            }
            return true
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        onResumeHook()
        setToolbarLabel(null)
        suppressBackPress = true
    }

    /**
     * Tied to the view lifecycle and active only while RESUMED, so the provider is removed with
     * the view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val menuHost: MenuHost = requireActivity()
        menuHost.addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    /**
     * Handles failures from both observers: 401 refreshes the session and retries, and every other
     * code posts ResponseCacheHelper.handleError 500 ms later on the main thread and then goes
     * back.
     */
    override fun onHttpError(
        context: Context,
        code: Int,
        errorData: RequestData?,
        key: String?,
        ignoreQueuing: Boolean
    ) {
        when (code) {
            401 -> {
                // After the session refresh the runnable passes the failed request's key to
                // onAuthResult, which repeats that request.
                val r = Runnable { this.onAuthResult(key) }
                AccountManager.getInstance().refreshSession(this.context, r)
            }
            422 -> Handler(Looper.getMainLooper()).postDelayed(
                { ResponseCacheHelper.handleError(context, errorData, ignoreQueuing) },
                500
            )
            else -> Handler(Looper.getMainLooper()).postDelayed(
                { ResponseCacheHelper.handleError(context, errorData, ignoreQueuing) },
                500L
            )
        }

        // Runs at once, before the delayed handler. For a 500, back navigation comes first and the
        // error handling follows 500 ms later.
        if (code != 401) {
            activity?.onBackPressedDispatcher?.onBackPressed()
        }
    }

    /**
     * Maps a key back to its load with forceRefresh true; a null or unknown key does nothing.
     */
    private fun onAuthResult(key: String?) {
        if ("SUB_MNP_OUT" == key) {
            loadMnpOut(true)
        } else if ("SUB_MNP_OUT_PDF" == key) {
            loadMnpOutPdf(true)
        }
    }

    companion object {
        @Keep
        @JvmStatic
        fun newInstance(args: Bundle?): MnpInfoFragment {
            val frag = MnpInfoFragment()
            frag.arguments = args
            return frag
        }
    }
}
