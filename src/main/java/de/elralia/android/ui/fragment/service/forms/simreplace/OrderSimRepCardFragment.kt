/*
 * Shows the replacement SIM order form in a Compose view inside an inflated layout, choosing
 * between a loading spinner, a single classic or eSIM layout, or a switchable layout when more
 * than one SIM card is offered. onCreateView reads the arguments to preset which SIM type and
 * classic option start selected, tracks the form start, starts balance loading in the view model
 * and then sets the Compose content. The composables read the view model's loading and balance
 * state and the replacement SIM list held by UserDataManager. Continue buttons put the matching
 * card from that list into a bundle and open the confirmation screen, while the header action
 * opens the device compatibility list.
 */
package de.elralia.android.ui.fragment.service.forms.simreplace

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import de.elralia.android.model.singleton.DialogManager
import app.sim.BalanceViewModel
import app.sim.ReplacementSimHelper
import de.elralia.android.R
import de.elralia.android.model.apimodel.BalanceData
import de.elralia.android.model.apimodel.ReplacementSim
import de.elralia.android.model.apimodel.SimActivationSettingType
import de.elralia.android.model.apimodel.SimType
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.singleton.SessionHelper
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.ui.fragment.FormFragment
import de.elralia.android.ui.fragment.service.forms.simreplace.classic.OrderSimRepClassicLayout
import de.elralia.android.ui.fragment.service.forms.simreplace.esim.OrderSimRepEsimLayout
import de.elralia.android.utils.helper.TextViewClickMovement
import theme.ThemeColors

class OrderSimRepCardFragment : FormFragment(), TextViewClickMovement.LinkClickListener {
    /**
     * Supplies the loading and balance state the composables read; viewModels ties its lifetime to
     * this fragment.
     */
    private val viewModel by viewModels<BalanceViewModel>()

    /**
     * Set only from the arguments; it decides the two flags below but is not read by the
     * composables.
     */
    private var simCard: ReplacementSim.ReplacementSimCard? = null
    /**
     * Seeds the first selected tab of MultipleSimTypeLayout, and stays true unless the arguments
     * or the eSIM check change it.
     */
    private var classicSim = true
    /**
     * Seeds the classic option state, but only in the multiple-type layout.
     */
    private var preactivated = true

    /**
     * The listener passed in is ignored: suppressBackPress is always set and null goes to the
     * parent.
     */
    override fun isBackPressHandledInsideFragment(listener: DialogManager.OnDialogButtonClickListener?): Boolean {
        suppressBackPress = true
        return super.isBackPressHandledInsideFragment(null)
    }

    @Composable
    fun IndicatorLayout() {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center),
                color = ThemeColors.kwkRed,
            )
        }
    }

    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    fun MainContent(viewModel: BalanceViewModel) {
        // Below Android 12 the overscroll effect is switched off
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            // Providing null as the overscroll configuration removes the effect for everything
            // composed inside.
            CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
                ScrollableContent(viewModel)
            }
        } else {
            ScrollableContent(viewModel)
        }
    }

    @Composable
    fun ScrollableContent(viewModel: BalanceViewModel) {
        val scrollState = rememberScrollState()

        // Loading takes priority over content; if nothing is loading and no card is available, the
        // when has no matching branch and nothing is composed.
        when {
            viewModel.loading.value -> IndicatorLayout()

            UserDataManager.getInstance().replacementSim
                ?.availableSimCards
                .isNullOrEmpty().not() -> {
                val simCard = UserDataManager.getInstance().replacementSim
                    ?.availableSimCards

                val balanceData = viewModel.balance.value

                // Exactly one card picks the dedicated layout by its type; two or more, for
                // example a classic and an eSIM card, give size 2 and the switchable layout.
                if (simCard == null || simCard.size != 1) {
                    MultipleSimTypeLayout(data = balanceData)
                } else {
                    // Any simType other than the classic value falls through to the eSIM layout.
                    if (simCard.first().simType == SimType.Classic.value) {
                        // Unlike the multiple-type layout, this option always starts true and
                        // ignores preactivated.
                        val classicSimOptionOneChosen =
                            remember { mutableStateOf(true) }

                        // this is the fragment, passed as the link click listener for hotline
                        // links in the layout.
                        OrderSimRepClassicLayout(
                            modifier = Modifier.verticalScroll(scrollState),
                            balanceData,
                            classicSimOptionOneChosen,
                            this
                        ) { openConfirmClassic(classicSimOptionOneChosen.value) }
                    } else {
                        OrderSimRepEsimLayout(
                            modifier = Modifier.verticalScroll(scrollState),
                            balanceData,
                            onContinueButtonCLick = { openConfirmEsim() },
                        )
                    }
                }
            }
        }
    }

    @Composable
    fun MultipleSimTypeLayout(
        data: BalanceData?
    ) {
        // remember keeps the header toggle's choice across recompositions; classicSim is read only
        // on first composition.
        val state = remember { mutableStateOf(classicSim) }

        // The whole column scrolls, so the inner layouts get a plain Modifier instead of their own
        // verticalScroll.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState()),
        ) {
            OrderSimRepMultipleTypesHeaderLayout(
                modifier = Modifier.fillMaxWidth(),
                classicSimChosen = state
            ) {
                openDeviceList()
            }

            if (state.value) {
                val classicSimOptionOneChosen =
                    remember { mutableStateOf(preactivated) }

                OrderSimRepClassicLayout(
                    modifier = Modifier,
                    balanceData = data,
                    classicSimOptionOneChosen,
                    this@OrderSimRepCardFragment
                ) { openConfirmClassic(classicSimOptionOneChosen.value) }
            } else {
                OrderSimRepEsimLayout(
                    modifier = Modifier,
                    balanceData = data,
                    onContinueButtonCLick = { openConfirmEsim() },
                )
            }
        }
    }

    private fun openDeviceList() {
        // Tracking is skipped without a context, but the navigation below still runs and casts
        // context to AppCompatActivity.
        context?.let {
            TrackingManager.getInstance(it).trackAction(
                "information:reveal",
                hashMapOf(
                    "o.InformationName" to "tariff:current tariff:device compatibility checker",
                    "o.InformationUIType" to "overlay",
                    "o.InformationTrigger" to "button",
                )
            )
        }

        val bundle = Bundle()
        bundle.putInt("SUB_CONTENT", 94)
        NavigationManager.openFragment(
            context as AppCompatActivity,
            OrderSimRepDeviceListFragment::class.java,
            bundle, -1
        )
    }

    private fun openConfirmClassic(classicSimOptionOneChosen: Boolean) {
        val bundle = Bundle()
        bundle.putBoolean("simState", classicSimOptionOneChosen)
        // Sends the first card of classic type, or null if the list has none; simState carries the
        // chosen classic option.
        bundle.putParcelable(
            "simCard",
            UserDataManager.getInstance().replacementSim?.availableSimCards?.firstOrNull {
                it.simType == SimType.Classic.value
            }
        )
        bundle.putInt("SUB_CONTENT", screenId)

        NavigationManager.openFragment(
            activity, ConfirmSimRepCardFragment::class.java, bundle, -1
        )
    }

    private fun openConfirmEsim() {
        val bundle = Bundle()
        val simCard = UserDataManager.getInstance().replacementSim?.availableSimCards?.firstOrNull {
            it.simType == SimType.Esim.value
        }
        bundle.putParcelable("simCard", simCard)
        // simState is true only when an eSIM card exists and its activation settings list the
        // preactivated value; a missing card or missing settings give false.
        bundle.putBoolean(
            "simState",
            simCard?.activationSettings?.contains(SimActivationSettingType.Preactivated.value) == true
        )
        bundle.putInt("SUB_CONTENT", screenId)
        NavigationManager.openFragment(
            activity, ConfirmSimRepCardFragment::class.java, bundle, -1
        )
    }

    /**
     * Runs from onCreateView, so every newly created view reports a form start again.
     */
    private fun trackFormStart() {
        val info = hashMapOf<String, String>()
        info.put("o.FormStatus", "start")
        trackFormEvent(
            "service:services:replacement sim card",
            "form",
            "replacement sim card",
            "1",
            "replacement sim card",
            info
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // toolbarMode is set before any view is created.
        toolbarMode = -1
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Without a preselected SIM card the classic SIM is shown unless eSIM is available
        arguments?.let { it ->
            screenId = it.getInt("SUB_CONTENT")

            simCard = it.getParcelable("simCard")

            // The flags change only when a card was passed; with arguments but no card, both keep
            // their true defaults.
            simCard?.let {
                classicSim = it.simType == SimType.Classic.value
                // getBoolean gives false when simState is absent; the elvis applies only if
                // arguments became null.
                preactivated = arguments?.getBoolean("simState") ?: false
            }

        } ?: run {
            // Only reached when the fragment has no arguments at all.
            classicSim =
                !ReplacementSimHelper.isEsimEnabled(requireContext())
        }

        trackFormStart()

        // The pending counter is raised only for logged-in users whose brand is not PUC, while the
        // balance request below is issued in every case.
        if ((UserDataManager.getInstance().getBrand(context) != "PUC") && SessionHelper.isLoggedIn(
                context
            )
        ) {
            incrementPending()
        }

        viewModel.loadBalanceIfNotPuc(requireContext())
        val view = inflater.inflate(R.layout.fragment_order_sim_replacement, container, false)
        // The ComposeView from the inflated layout hosts all of the composable content.
        view.findViewById<ComposeView>(R.id.compose_view).apply {
            setContent {
                MainContent(viewModel)
            }
        }

        return view
    }

    override fun onResume() {
        super.onResume()
        onResumeHook()
        // The toolbar label is cleared on every resume.
        setToolbarLabel(null)
    }

    /**
     * Only phone links whose text equals the service hotline wording are tracked; every other link
     * is ignored here.
     */
    override fun onLinkClick(url: String?, linkText: String?, linkType: TextViewClickMovement.LinkType?) {
        val serviceHotlineCall =
            WordingManager.getInstance().getText(getString(R.string.app_service_hotline_call))
        if (linkType == TextViewClickMovement.LinkType.PHONE && linkText == serviceHotlineCall) {
            val info = hashMapOf<String, String>()
            info.put("o.ButtonLocation", "service:services:replacement sim card")
            context?.let { context ->
                TrackingManager.getInstance(context).trackButtonClickWithData(
                    "customer:hotline:call",
                    info
                )
            }
        }
    }

    companion object {
        @Keep
        @JvmStatic
        fun newInstance(args: Bundle?): OrderSimRepCardFragment {
            val fragment = OrderSimRepCardFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
