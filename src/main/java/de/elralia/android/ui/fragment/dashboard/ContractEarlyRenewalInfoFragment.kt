/*
 * Shows the early contract renewal text. The fee override and the global-fee flag come from the
 * fragment arguments, which select one of two wordings whose price and cancellation date
 * placeholders are filled in and rendered as HTML. Contract data comes from the UserDataManager
 * cache when present; otherwise it is fetched through ElraliaApiService and handled by
 * RenewalResponseObserver, which caches and displays it. onViewCreated reads the arguments before
 * calling setupContent, so the fee settings are in place when the text is built. A 401 refreshes
 * the session and reloads; other errors go to ResponseCacheHelper.
 */
package de.elralia.android.ui.fragment.dashboard

import app.service.ElraliaApiService
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import de.elralia.android.R
import de.elralia.android.model.apimodel.ContractSimData
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.SessionHelper
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.ResponseCacheHelper
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.ui.fragment.FormFragment
import de.elralia.android.ui.view.text.CustomTextView
import app.image.JsonHelper
import app.session.RequestParams as ContractInfo
import retrofit2.adapter.rxjava.Result
import java.net.HttpURLConnection

class ContractEarlyRenewalInfoFragment : FormFragment(), MenuProvider, ApiSubscriber.ErrorHandler {

    private var dataManager: ApiManager? = null
    private var infoView: CustomTextView? = null

    /**
     * Selects wording erst1 when true and erst0 when false; stays true when the fragment has no
     * arguments.
     */
    private var globalFee = true
    /**
     * Stays null without arguments and becomes 0 when the argument key is missing; both mean the
     * contract's own fee is used.
     */
    private var transferFee: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarMode = -1
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // loadContractData does nothing while this is still null.
        dataManager = ApiManager.getInstance()
        return inflater.inflate(R.layout.fragment_early_contract_renewal_info, container, false)
    }

    /**
     * Must run after the view exists, otherwise infoView stays null and nothing is shown.
     */
    fun setupContent() {
        infoView = view?.findViewById(R.id.contract_early_renewal_info_text)
        val contract = UserDataManager.getInstance().contractSim
        if (contract != null) {
            displayContractInfo(contract)
        } else {
            // no cached contract data yet, so load it from the API
            loadContractData(false)
        }
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        val itemId = menuItem.itemId // get the selected item id
        // Only the toolbar home item is consumed; returning false leaves other items to other
        // providers.
        if (itemId == android.R.id.home) {
            // handles the back-button of the toolbar
            if (activity != null && isAdded) {
                val activity = activity
                if (activity != null) {
                    activity.onBackPressedDispatcher?.onBackPressed()
                }
            }
            return true
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        setupToolbar(2, WordingManager.getInstance().lookup(getString(R.string.wording_early_renewal_info_headline)))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val menuHost: MenuHost = requireActivity()
        // Tied to the view lifecycle, so the provider is active only while the view is resumed.
        menuHost.addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        arguments?.let {
            globalFee = it.getBoolean("ARGS_GLOBAL_FEE", true)
            transferFee = it.getInt("ARGS_TRANSFER_FEE", 0)
        }
        setupContent()
    }

    private fun displayContractInfo(contractData: ContractSimData) {
        val context = context
        if (context != null) {
            // For example, transferFee 0 uses contractData.earlyContractRenewalFee, while 2500
            // uses 2500.
            val fee = if (transferFee == null || transferFee == 0) {
                contractData.earlyContractRenewalFee
            } else {
                transferFee
            }
            val renewalPrice = UiHelpers.formatPriceWithCurrency(fee, true, true, context)
            val cancelDate = contractData.possibleCancellationDate
            val wordingId = if (globalFee) R.string.wording_early_renewal_info_body_erst1 else R.string.wording_early_renewal_info_body_erst0
            var value = WordingManager.getInstance().lookup(getString(wordingId))
            // Without a cancellation date, the placeholder stays in the text unchanged.
            if (cancelDate != null) {
                // The last argument makes the placeholder match ignore case.
                value = value.replace("{CONTRACT_DISMISSAL_DATE}", UiHelpers.formatDate(cancelDate), true)
            }
            value = value.replace("{PRICE}", renewalPrice, true)
            if (infoView != null) {
                // HTML support is switched on before the text is set, so markup in the wording is
                // interpreted.
                infoView?.supportsHTML = true
                infoView?.setFormattedText(value)
            }
        }
    }

    override fun onHttpError(context: Context, errorCode: Int, errorData: RequestData?, key: String?, trackError: Boolean) {
        when (errorCode) {
            // After the refresh, only the contract data request is retried, this time with the
            // loading animation.
            HttpURLConnection.HTTP_UNAUTHORIZED -> AccountManager.getInstance().refreshSession(getContext()) {
                // retry the failed request once the session is refreshed
                if (key != null && key == "SUB_CONTRACT_DATA_GET") {
                    loadContractData(true)
                }
            }
            else -> ResponseCacheHelper.handleError(getContext(), errorData, true)
        }
    }

    private fun loadContractData(doLoadAnimation: Boolean) {
        val manager = dataManager
        if (manager != null) {
            val msisdn = UserDataManager.getInstance().getMsisdn(context)
            // When logged out or without an msisdn, no request is made and the text stays empty.
            if (SessionHelper.isLoggedIn(context) && !TextUtils.isEmpty(msisdn)) {
                val callback = createCallback(manager.buildKey(this, "SUB_CONTRACT_DATA_GET"))
                val observable = ElraliaApiService.getInstance().getContractData(msisdn, callback)
                manager.enqueue(observable, callback, doLoadAnimation)
            }
        }
    }

    private fun createCallback(key: String): ApiSubscriber {
        // Throws if the fragment is no longer attached to a context.
        val context = requireContext()
        return RenewalResponseObserver(key, this, context)
    }

    internal class RenewalResponseObserver(key: String, private val fragment: ContractEarlyRenewalInfoFragment, context: Context) :
        ApiSubscriber(context, key, fragment) {

        override fun onNext(next: Any?) {
            // The base subscriber sees the result before it is handled here.
            val result = next as Result<*>?
            super.onNext(result)
            val response = result?.response()
            if (result != null && response != null) {
                val code = response.code()
                if (ResponseCacheHelper.isSuccessCode(code)) {
                    val contract = response.body() as ContractSimData?
                    UserDataManager.getInstance().contractSim = contract
                    if (contract != null) {
                        fragment.displayContractInfo(contract)
                    }
                    // A null body sets contractId to null.
                    ContractInfo.contractId = (response.body() as ContractSimData?)?.contractId
                } else {
                    // Non-success codes go back through the fragment's onHttpError with the
                    // literal key, so a 401 triggers the refresh-and-reload path.
                    fragment.onHttpError(context, code, JsonHelper.parseRequestData(result), "SUB_CONTRACT_DATA_GET", true)
                }
            }
        }
    }

    /**
     * No items are inflated; only the home item is handled in onMenuItemSelected.
     */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {}

    override fun isOverlayEnabled(): Boolean {
        return false
    }

    companion object {
        val TAG: String = ContractEarlyRenewalInfoFragment::class.java.simpleName

        @Keep
        @JvmStatic
        fun newInstance(args: Bundle?): ContractEarlyRenewalInfoFragment {
            val fragment = ContractEarlyRenewalInfoFragment()
            // These arguments are read in onViewCreated.
            fragment.arguments = args
            return fragment
        }
    }
}
