/*
 * Shows a three-column grid of avatars from the server and saves the one the user picks. onCreate
 * starts the list request, and AvatarListCallback merges the response into avatarList, which is
 * the same list the BannerDelegateAdapter draws. Clicks update selectedPosition, selectedAvatarId
 * and selectedAvatarUrl. Submitting sends setAvatar; on success AvatarUpdateCallback fetches
 * customer data, and CustomerDataCallback stores the customer and avatar in UserDataManager and
 * navigates back. A 401 refreshes the session and replays the failed request by its key, while
 * selectionPending and suppressBackPress decide whether back leaves at once or goes through the
 * base class's dialog.
 */
package de.elralia.android.ui.fragment.profile.forms

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.tariff.BannerDelegateAdapter
import app.service.ElraliaApiService
import app.ui.consent.AvatarDelegate
import de.elralia.android.model.singleton.DialogManager
import app.image.JsonHelper

import de.elralia.android.R
import de.elralia.android.model.apimodel.Avatars
import de.elralia.android.model.apimodel.CustomerData
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.ResponseCacheHelper
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.model.viewmodels.ImageItem
import de.elralia.android.model.viewmodels.ViewModelBase
import de.elralia.android.ui.fragment.FormFragment

import retrofit2.adapter.rxjava.Result

class AvatarFragment : FormFragment(), MenuProvider, AvatarDelegate.AvatarClickListener, ApiSubscriber.ErrorHandler {
    private var requestManager: ApiManager? = null
    private var adapter: BannerDelegateAdapter? = null
    /**
     * The backing list is shared with the adapter, so changes here must be followed by an adapter
     * notify; every entry is cast to ImageItem when read.
     */
    private var avatarList: ArrayList<ViewModelBase>? = null
    /**
     * -1 means no row is selected; it is recomputed after each list load and set on each click.
     */
    private var selectedPosition = -1
    private var selectedAvatarId: String? = null
    private var selectedAvatarUrl: String? = null
    /**
     * Stays true until the user taps an avatar; while true, back leaves directly and a successful
     * save shows no message.
     */
    private var selectionPending = true
    /**
     * Kept from configureMenu so the callbacks can restore the toolbar through
     * hideOverlayAndShowMenu.
     */
    private var menu: Menu? = null
    private var progressBar: ProgressBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestManager = ApiManager.getInstance()

        avatarList = ArrayList()
        adapter = BannerDelegateAdapter(avatarList, this)
        // The first load runs before onCreateView, so progressBar is still null and loadAvatars
        // does not show it here.
        loadAvatars()
        selectionPending = true
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(toolbarMode, menu)
        configureMenu(menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(
            R.layout.fragment_avatar,
            container,
            false
        )
        // getInt returns 0 when "SUB_CONTENT" is absent.
        arguments?.let {
            screenId = it.getInt("SUB_CONTENT")
        }

        progressBar = rootView.findViewById(R.id.progressBar)
        UiHelpers.setProgressBarColor(progressBar)
        // The stored avatar is read again each time the view is built, so the next list load marks
        // it selected.
        selectedAvatarId = UserDataManager.getInstance().getAvatarId(context)
        selectedAvatarUrl = UserDataManager.getInstance().getAvatarUrl(context)

        val rv: RecyclerView = rootView.findViewById(R.id.avatarListView)
        val manager = GridLayoutManager(context, 3)
        rv.layoutManager = manager
        rv.adapter = adapter
        return rootView
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            R.id.action_submit -> {
                // Sends whatever selectedAvatarId currently holds, which is the stored id if
                // nothing was tapped.
                submitAvatar(false)
                true
            }
            android.R.id.home -> {
                // The guard keeps hideKeyboard and the back handling from running while the
                // fragment is detached.
                if (activity != null && isAdded) {
                    hideKeyboard()
                    isBackPressHandledInsideFragment(null)
                }
                true
            }
            else -> false
        }
    }

    override fun onResume() {
        super.onResume()
        onResumeHook()
        setToolbarLabel(null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val menuHost: MenuHost = requireActivity()
        // Binding to viewLifecycleOwner with RESUMED shows the menu only while resumed and removes
        // it when the view is destroyed.
        menuHost.addMenuProvider(
            this,
            viewLifecycleOwner,
            Lifecycle.State.RESUMED
        )
    }

    override fun onHttpError(
        context: Context,
        errorCode: Int,
        errorData: RequestData?,
        key: String?,
        trackError: Boolean
    ) {
        // The toolbar is restored first so a failed request never leaves the submit overlay
        // showing.
        hideOverlayAndShowMenu(menu)
        if (errorCode == 401) {
            // Repeat the failed request once the session has been refreshed
            val action = Runnable {
                // Keys must match those the callbacks report. For example, a 401 on
                // "SUB_GET_AVATAR" reloads the list after the refresh, and any other key does
                // nothing.
                when (key) {
                    "SUB_UPDATE_AVATAR" -> submitAvatar(true)
                    "SUB_CUSTOMER_DATA_GET" -> fetchCustomerData(true)
                    "SUB_GET_AVATAR" -> loadAvatars()
                }
            }

            AccountManager.getInstance().refreshSession(this.context, action)
        } else {
            ResponseCacheHelper.handleError(context, errorData, trackError)
        }
    }

    override fun isBackPressHandledInsideFragment(listener: DialogManager.OnDialogButtonClickListener?): Boolean {
        // With no new selection, or when already told to skip the dialog, it dispatches a real
        // back press before deferring to the base implementation.
        if (selectionPending || suppressBackPress) {
            suppressBackPress = true
            activity?.onBackPressedDispatcher?.onBackPressed()
        } else {
            suppressBackPress = false
        }

        // Cancel in the base dialog leaves without saving, and proceed saves the selection.
        return super.isBackPressHandledInsideFragment(object : DialogManager.OnDialogButtonClickListener {
            override fun onInputSubmit(activity: Activity, dialog: Dialog, input: String) {
                // No text input is handled here
            }

            override fun onButtonClick(
                activity: Activity,
                email: String?,
                view: View
            ) {
                when (view.id) {
                    R.id.button_dialog_cancel -> {
                        suppressBackPress = true
                        (activity as AppCompatActivity).onBackPressedDispatcher.onBackPressed()
                    }
                    R.id.button_dialog_proceed -> {
                        submitAvatar(false)
                    }
                }
            }
        })
    }

    fun createAvatarListCallback(key: String): ApiSubscriber {
        // requireContext throws if the fragment is not attached, so these must only be called
        // while attached.
        return AvatarListCallback(key, this, requireContext())
    }

    fun createAvatarUpdateCallback(key: String): ApiSubscriber? {
        return AvatarUpdateCallback(key, this, requireContext())
    }

    private fun createCustomerDataCallback(key: String): ApiSubscriber? {
        return CustomerDataCallback(key, this, requireContext())
    }

    /**
     * Merges a fresh avatar list into owner.avatarList and refreshes the grid.
     */
    private class AvatarListCallback(key: String, private val owner: AvatarFragment, context: Context) :
        ApiSubscriber(context, key, owner) {
        fun handleResult(result: Result<Avatars>?) {
            if (owner.progressBar != null) {
                owner.progressBar?.visibility = View.GONE
            }

            // A response with no body falls to the error branch only when its code is not a
            // success.
            if (result?.response() != null && result.response()?.body() != null) {
                var avatars: Avatars? = null
                if (result.response() != null) {
                    avatars = result.response()!!.body()
                }
                // An empty list at the start means every row is new, so the whole grid is redrawn.
                var checkAll: Boolean? =
                    owner.avatarList?.isEmpty()
                avatars?.avatars?.indices?.let {
                    // Replace entries that changed and insert missing ones
                    for (index in it.first..it.last) {
                        var oldItem: ImageItem? = null
                        if (owner.avatarList != null && (owner.avatarList?.size ?: 0) > index) {
                            oldItem = owner.avatarList?.get(index) as ImageItem
                        }

                        val avatar = avatars.avatars.get(index)
                        if (oldItem == null || oldItem.name != avatar.id || oldItem.imageUrl != avatar.url) {
                            if (oldItem != null) {
                                owner.avatarList?.removeAt(index)
                            } else {
                                checkAll = true
                            }

                            val imageItem = ImageItem(avatar.id, avatar.url, avatar.id == owner.selectedAvatarId)
                            Log.d("Nimbly", "Avatar set selected: ${imageItem.isSelected}")
                            // This position is provisional; findSelectedIndex below sets the final
                            // one.
                            if (imageItem.isSelected) {
                                owner.avatarList?.let { list ->
                                    owner.selectedPosition = list.size
                                }
                            }

                            owner.avatarList?.add(
                                index,
                                imageItem
                            )
                            if (oldItem != null) {
                                owner.adapter?.notifyItemChanged(index)
                            }
                        }
                    }

                    // Also resets isSelected on the rows it scans, so only the matching row stays
                    // marked.
                    owner.selectedAvatarId?.let { selectedId ->
                        owner.selectedPosition = owner.findSelectedIndex(selectedId)
                    }

                    if (checkAll == true) {
                        owner.adapter?.notifyDataSetChanged()
                    } else if (owner.selectedPosition >= 0) {
                        owner.adapter?.notifyItemChanged(owner.selectedPosition)
                    }
                }
            } else if (result?.response() != null && !ResponseCacheHelper.isSuccessCode(result.response()!!.code())) {
                owner.onHttpError(
                    context,
                    result.response()!!.code(),
                    JsonHelper.parseRequestData(result),
                    "SUB_GET_AVATAR",
                    true
                )
            }
        }

        override fun onNext(result: Any?) {
            // The cast is unchecked; the subscriber is expected to deliver Result<Avatars>.
            handleResult(result as Result<Avatars>?)
        }
    }

    /**
     * Handles the save response. On success the overlay stays up until the customer data arrives.
     */
    private class AvatarUpdateCallback(key: String, private val owner: AvatarFragment, context: Context) :
        ApiSubscriber(context, key, owner) {

        fun handleResult(result: Result<Void?>?) {
            // The base onNext runs first, before any outcome handling.
            super.onNext(result)

            if (result?.response() != null) {
                var code = 400
                if (result.response() != null) {
                    code = result.response()!!.code()
                }

                if (ResponseCacheHelper.isSuccessCode(code)) {
                    owner.fetchCustomerData(false)
                } else {
                    // On failure the menu comes back and the error is reported as
                    // "SUB_UPDATE_AVATAR", which onHttpError replays with submitAvatar(true).
                    owner.hideOverlayAndShowMenu(owner.menu)
                    owner.onHttpError(
                        context,
                        code,
                        JsonHelper.parseRequestData(result),
                        "SUB_UPDATE_AVATAR",
                        true
                    )
                }
            }
        }

        override fun onNext(result: Any?) {
            handleResult(result as Result<Void?>?)
        }
    }

    /**
     * Stores the fetched customer and the chosen avatar, then leaves the screen.
     */
    private class CustomerDataCallback(key: String, private val owner: AvatarFragment, context: Context) :
        ApiSubscriber(context, key, owner) {
        fun handleResult(result: Result<CustomerData>?) {
            super.onNext(result)

            // The overlay is hidden for every outcome, including a result with no response.
            owner.hideOverlayAndShowMenu(owner.menu)
            if (result?.response() != null) {
                var code = 400
                if (result.response() != null) {
                    code = result.response()!!.code()
                }

                if (ResponseCacheHelper.isSuccessCode(code)) {
                    var address: CustomerData? = null
                    if (result.response() != null) {
                        address = result.response()!!.body()
                    }

                    val userDataManager = UserDataManager.getInstance()
                    userDataManager.customer = address
                    userDataManager.saveAvatarId(context, owner.selectedAvatarId)
                    // A null url is stored as an empty string.
                    userDataManager.saveAvatarUrl(context, owner.selectedAvatarUrl ?: "")

                    val preferenceChangeText = WordingManager.getInstance()
                        .getText(owner.getString(R.string.form_success_label))
                    // The success message is shown only after an actual tap. Then both flags are
                    // set so the following back press leaves without the dialog.
                    if (!owner.selectionPending) {
                        owner.finishWithMessage(owner.activity, preferenceChangeText, null)
                    }

                    owner.selectionPending = true
                    owner.suppressBackPress = true
                    owner.activity?.onBackPressedDispatcher?.onBackPressed()
                } else {
                    owner.onHttpError(
                        context,
                        code,
                        JsonHelper.parseRequestData(result),
                        "SUB_CUSTOMER_DATA_GET",
                        true
                    )
                }
            }
        }

        override fun onNext(result: Any?) {
            handleResult(result as Result<CustomerData>?)
        }
    }

    fun loadAvatars() {
        if (progressBar != null) {
            // The progress bar shows only when there is nothing to display yet, so later reloads
            // keep the grid visible.
            if (avatarList == null || avatarList?.isEmpty() == true) {
                progressBar?.visibility = View.VISIBLE
            }
        }

        val key = requestManager?.buildKey(this, "SUB_GET_AVATAR")
        // A null key means no request is sent and the list stays as it is.
        if (key != null) {
            val callback = createAvatarListCallback(key)
            val listObservable =
                ElraliaApiService.getInstance().getAvatars(callback)
            requestManager?.enqueue(listObservable, callback, false)
        }
    }

    /**
     * Walks the list in order, setting isSelected from the id match, and returns the first match.
     * Example: ids [a, b, c] with selectedId b gives a false and b true, returns 1, and leaves c
     * as it was. Returns -1 when nothing matches.
     */
    private fun findSelectedIndex(selectedId: String?): Int {
        avatarList?.forEachIndexed { index, any ->
            (any as ImageItem).let {
                it.isSelected = it.name == selectedId
                Log.d("Nimbly", "Avatar check selected: ${it.name} selected: $selectedId")
                Log.d("Nimbly", "Avatar is selected: ${it.isSelected}")
                if (it.isSelected) {
                    return index
                }
            }
        }

        return -1
    }

    override fun configureMenu(menu: Menu) {
        super.configureMenu(menu)
        this.menu = menu

        // Only the submit item's action view gets its title, which comes from WordingManager.
        val itemCount = menu.size()
        for (i in 0 until itemCount) {
            val item = menu.getItem(i)
            if (item.itemId == R.id.action_submit) {
                val pendingOrder = item.actionView
                if (pendingOrder != null) {
                    val title = pendingOrder.findViewById<TextView>(R.id.menu_title_text)
                    title.text = WordingManager.getInstance()
                        .getText(getString(R.string.submit_label))
                }
            }
        }
    }

    /**
     * Example: with selectedPosition 2 and a tap on 5, row 2 is unselected, rows 5 and 2 are
     * redrawn, and selectedPosition becomes 5.
     */
    override fun onAvatarClick(pos: Int, item: ImageItem?) {
        if (pos >= 0) {
            // The old row is cleared only when a different row was selected before.
            if (selectedPosition != pos && selectedPosition >= 0) {
                (avatarList?.get(selectedPosition) as ImageItem).isSelected = false
            }

            adapter?.notifyItemChanged(pos)
            if (selectedPosition >= 0) {
                adapter?.notifyItemChanged(selectedPosition)
            }

            suppressBackPress = false
        }

        selectedPosition = pos
        // A null item clears both the id and the url to empty strings while still recording pos.
        if (item != null) {
            selectedAvatarId = item.name
            selectedAvatarUrl = item.getSizedImageUrl()
        } else {
            selectedAvatarId = ""
            selectedAvatarUrl = ""
        }

        // Marks a real choice, so back now goes through the base dialog instead of leaving at
        // once.
        selectionPending = false
        suppressBackPress = false
    }

    private fun submitAvatar(reload: Boolean) {
        // The toolbar is switched to its busy state before the request. The callbacks undo this
        // via hideOverlayAndShowMenu, except on a successful save, where it holds until the
        // customer data is handled.
        applyToolbarTheme(menu, true)

        val msisdn = UserDataManager.getInstance().getMsisdn(context)
        // The request is built before the key is checked, so it is dropped unsent if buildKey
        // returns null.
        val listObservable =
            ElraliaApiService.getInstance().setAvatar(msisdn, selectedAvatarId)

        val key = requestManager?.buildKey(this, "SUB_ADDRESS_CHANGE")
        if (key != null) {
            val callback = createAvatarUpdateCallback(key)
            if (callback != null) {
                // reload is true only when this is a replay after a session refresh.
                requestManager?.enqueue(
                    listObservable,
                    callback,
                    reload
                )
            }
        }
    }

    /**
     * Called after a successful save, or replayed with reload true after a 401.
     */
    private fun fetchCustomerData(reload: Boolean) {
        val msisdn = UserDataManager.getInstance().getMsisdn(context)
        val key = requestManager?.buildKey(this, "SUB_CUSTOMER_DATA_GET")

        var callback: ApiSubscriber? = null
        if (key != null) {
            callback = createCustomerDataCallback(key)
        }

        val listObservable = ElraliaApiService.getInstance().getCustomerData(msisdn, callback)
        // Nothing is enqueued unless both the request and the callback exist.
        if (listObservable != null && callback != null) {
            requestManager?.enqueue(listObservable, callback, reload)
        }
    }

    companion object {
        @Keep
        @JvmStatic
        fun newInstance(args: Bundle?): AvatarFragment {
            val fragment = AvatarFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
