/*
 * Shows a referral history screen: the inflated XML layout hosts a ComposeView, and its content
 * reads loading and list values from a fragment-scoped view model. It then draws a spinner, an
 * empty layout or a card-styled list. Each result emitted by the view model's request-state flow
 * becomes a snackbar followed by back navigation. The toolbar title is set on every resume, and
 * the home button is handled by a MenuProvider bound to the view lifecycle.
 */
package de.elralia.android.ui.fragment.dashboard.status.kwk.history

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.annotation.Keep
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle

import app.kwk.preview2.ReferralHistoryMapper

import de.elralia.android.R
import de.elralia.android.ui.common.composables.indicatorLayout
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.ResponseCacheHelper
import de.elralia.android.ui.fragment.ToolbarFragment

import theme.ThemeColors

class KWKHistoryFragment : ToolbarFragment() {

    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var appSession: ApiManager

    /**
     * The factory runs lazily on first access, which happens during composition inside
     * onCreateView, so requireContext is already valid.
     */
    private val viewModel: KWKHistoryFragmentViewModel by viewModels {
        KWKHistoryFragmentViewModel.ViewModelFactory(requireContext())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appSession = ApiManager.getInstance()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_kwk_history, container, false)

        // Set Compose view in fragment
        val composeView = root.findViewById<ComposeView>(R.id.kwk_history_content)
        composeView.setContent {
            MainContent(viewModel)
        }

        return root
    }

    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    fun MainContent(viewModel: KWKHistoryFragmentViewModel) {
        // Keyed on Unit, so collection starts once when MainContent enters composition and is
        // cancelled when it leaves. Every emitted result is treated as an error: the message is
        // shown, then the screen is popped.
        LaunchedEffect(Unit) {
            viewModel.requestState.collect { result ->
                val errorMessage = ResponseCacheHelper.getErrorMessage(context, result)
                NavigationManager.showSnackbar(context, errorMessage, null)

                // Go back to the previous screen
                activity?.onBackPressedDispatcher?.onBackPressed()
            }
        }

        // While loading, ScrollableContent returns early, so only the indicator is drawn.
        if (viewModel.loading.value) {
            indicatorLayout()
        }

        // Below Android 12, null overscroll configuration removes the glow overscroll effect from
        // the list; from Android 12 onward the default effect is kept.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
                ScrollableContent(viewModel)
            }
        } else {
            ScrollableContent(viewModel)
        }
    }

    @Composable
    fun ScrollableContent(viewModel: KWKHistoryFragmentViewModel) {
        val lazyListState = rememberLazyListState()

        // Read before the loading check, so this read happens on every composition, even while
        // loading.
        val referralResponse = viewModel.referralHistory.value

        // Show the list only when loading is completed
        if (viewModel.loading.value) return
        // A null list and an empty list both show the empty layout.
        if (referralResponse.isNullOrEmpty()) {
            ReferralHistoryEmptyLayout()
        } else {
            LazyColumn(
                modifier = Modifier
                    .padding(16.dp)
                    .background(
                        ThemeColors.getKWKColorCardBackground(),
                        RoundedCornerShape(6.dp),
                    ),
                state = lazyListState,
            ) {

                // The header is the first lazy item, so it scrolls with the entries inside the
                // same rounded card.
                item {

                    ReferralHistoryHeader()
                }

                // Each entry is followed by a 24dp spacer, including the last one. The status-info
                // dialog function is passed as a reference for the item to call.
                itemsIndexed(referralResponse) { index, _ ->
                    KWKReferralHistoryItem(referralResponse[index], ReferralHistoryMapper::showReferralStatusInfoDialog)
                    Spacer(modifier = Modifier
                        .height(24.dp)
                        .fillMaxWidth())
                }
            }
        }
    }

    /**
     * Runs on every resume, so the title is restored when returning to this screen.
     */
    override fun onResume() {
        super.onResume()
        setupToolbar(
            2, WordingManager.getInstance().getText(getString(R.string.kwk_history))
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val menuHost: MenuHost = requireActivity()
        // Bound to viewLifecycleOwner at RESUMED: the provider is active only while the view is
        // resumed and is removed when the view is destroyed, so a recreated view does not stack
        // providers.
        menuHost.addMenuProvider(object : MenuProvider {
            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                when (menuItem.itemId) {
                    android.R.id.home -> {
                        // Dispatches back only while the fragment is still attached to an
                        // activity.
                        if (activity != null && isAdded) {
                            activity?.onBackPressedDispatcher?.onBackPressed()
                        }
                        // The home event is consumed even if the guard fails; other items return
                        // false so other providers can handle them.
                        return true
                    }
                }
                return false
            }

            // Inflates nothing; this provider only reacts to the home item.
            override fun onCreateMenu(
                menu: Menu,
                menuInflater: MenuInflater
            ) {
            }
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    companion object {
        @Keep
        @JvmStatic
        fun newInstance(): KWKHistoryFragment = KWKHistoryFragment()

        @Keep
        @JvmStatic
        fun newInstance(args: Bundle?): KWKHistoryFragment {
            val fragment = KWKHistoryFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
