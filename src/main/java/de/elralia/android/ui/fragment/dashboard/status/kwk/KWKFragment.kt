/*
 * Shows a referral status screen: a fragment inflates a layout holding a Compose view and draws it
 * from the observable state of a view model. The view model's loading flag adds a centered
 * spinner. Its referral data fills a lazy list made of a header with a share link, a teaser image,
 * one row per booking and footer info blocks, and each new non-null data value sends one tracking
 * call. Errors from the view model's shared event stream become a snackbar followed by a back
 * navigation. The toolbar is set up on every resume, and a menu provider bound to the view
 * lifecycle handles the home button while the view is resumed.
 */
package de.elralia.android.ui.fragment.dashboard.status.kwk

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
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.view.MenuProvider
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import coil.compose.AsyncImage
import coil.request.ImageRequest
import de.elralia.android.R
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.BitmapHelper
import de.elralia.android.model.utils.ResponseCacheHelper
import de.elralia.android.ui.activities.BottomNavActivity
import de.elralia.android.ui.fragment.ToolbarFragment
import de.elralia.android.ui.fragment.dashboard.status.kwk.history.KWKHistoryFragment
import app.kwk.preview2.ReferralHistoryMapper
import app.session.DialogsDataManager
import dto.ReferralBookingDto
import kotlinx.coroutines.launch
import theme.ThemeColors
import java.util.HashMap

class KWKFragment: ToolbarFragment() {

    /**
     * Filled in onCreate, so it is null before that callback has run.
     */
    private var session: ApiManager? = null

    /**
     * Created lazily on first access; the factory calls requireContext, which throws if the
     * fragment is not attached, so the first read must come after attachment, as it does here from
     * the composed content.
     */
    private val viewModel: KWKFragmentViewModel by viewModels {
        KWKFragmentViewModel.ViewModelFactory(requireContext())
    }

    companion object {
        /**
         * Keep stops code shrinking from removing or renaming these factory methods when they are
         * only reached by reflection or from Java.
         */
        @Keep
        @JvmStatic
        fun newInstance() = KWKFragment()
        @Keep
        @JvmStatic
        fun newInstance(args: Bundle) = KWKFragment().apply {
            // The bundle is stored as fragment arguments, so the system can restore it when it
            // recreates the fragment.
            arguments = args
        }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        session = ApiManager.getInstance()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.kwk_fragment, container, false)
        val composeView = view.findViewById<ComposeView>(R.id.composeView)
        composeView.setContent {
            MainContent(viewModel)
        }

        return view
    }

    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    fun MainContent(viewModel: KWKFragmentViewModel) {
        // Keyed on Unit, so collection starts once when this content enters composition and runs
        // until it leaves. Each event is turned into a message, shown as a snackbar, and then
        // closes the screen through the back dispatcher.
        LaunchedEffect(Unit) {
            viewModel.sharedEvents.collect {
                val message = ResponseCacheHelper.getErrorMessage(context, it)
                NavigationManager.showSnackbar(context, message, null)
                activity?.onBackPressedDispatcher?.onBackPressed()
            }

        }

        // Reading the state value subscribes this composable, so toggling the flag recomposes it;
        // the spinner is emitted in addition to the list below, not instead of it.
        if (viewModel.loadingState.value) {
            indicatorLayout()
        }

        // Below Android 12 the overscroll effect is switched off
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S) {
            // Providing null for the overscroll configuration turns off the overscroll effect for
            // everything composed inside this block.
            CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
                ScrollableContent(viewModel)
            }
        } else {
            ScrollableContent(viewModel)
        }
    }

    @Composable
    fun ScrollableContent(viewModel: KWKFragmentViewModel) {
        // Remembered so the scroll position survives recomposition; the header's navigate callback
        // also uses it to scroll.
        val listState = rememberLazyListState()
        val coroutineScope = rememberCoroutineScope()
        val context = LocalContext.current
        // Read through value so that every new referral object recomposes the list and restarts
        // the tracking effect.
        val data = viewModel.referralState.value

        // This runs in an effect keyed on data, so a tracking call goes out once for each new
        // non-null data value rather than on every recomposition.
        LaunchedEffect(data) {
            trackReferralStatus(data)
        }
        LazyColumn(
            modifier = Modifier
                .padding(start = dimensionResource(R.dimen.kwk_margin_start_end), end = dimensionResource(R.dimen.kwk_margin_start_end))
                .fillMaxHeight(),
            state = listState,
        ) {
            item {
                shareLinkHeaderLayout(
                    navigate = {
                        // Jump to the end of the list
                        coroutineScope.launch {
                            // Skips the scroll when the list reports no items yet, so no scroll is
                            // attempted on an empty layout.
                            if (listState.layoutInfo.totalItemsCount > 0) {
                                listState.scrollToItem(listState.layoutInfo.totalItemsCount)
                            }
                        }
                    }
                )

                Column(
                    modifier = Modifier
                        .padding(top = dimensionResource(R.dimen.kwk_margin_top))
                        .clip(RoundedCornerShape(6.dp))
                        .fillMaxWidth()
                        .background(ThemeColors.horizontalGradientOne)
                ) {

                    // Image loader and URL come from helpers; the URL is built from wording text
                    // looked up with a string resource key.
                    val imageLoader  = BitmapHelper.getImageLoaderWithHTAccess(LocalContext.current)
                    val imageUri = BitmapHelper.buildCoreUrl(LocalContext.current, WordingManager.getInstance().getText(stringResource(R.string.core_backend_coremanagement_referralbonus_teaserimage)))
                    val imageRequest = ImageRequest.Builder(LocalContext.current)
                        .data(imageUri)
                        .crossfade(true)
                        .build()

                    AsyncImage(
                        model = imageRequest,
                        contentDescription = stringResource(R.string.kwk_details_layout_information_image_content_description),
                        imageLoader = imageLoader,
                        modifier = Modifier
                            .fillMaxWidth()
                            .wrapContentHeight()
                            .padding(top = 32.dp),
                        contentScale = ContentScale.FillWidth
                    )

                    // Image and card show even without data, but the share link block waits until
                    // referral data has arrived.
                    if (data != null) {
                        // When the dialog entry or either field is missing, the empty-string
                        // fallbacks make the info dialog open with a blank headline or copy
                        // instead of failing.
                        val dialog = DialogsDataManager.getInstance().getDialog("de-frd-info")

                        val headline = dialog?.get("headline")?.asString ?: ""
                        val copy = dialog?.get("copy")?.asString ?: ""

                        // Captures the headline and copy read above, so the dialog shows the
                        // values from this composition pass.
                        val onInfoClick = { ReferralHistoryMapper.showReferralStatusInfoDialog(headline, copy, context)}

                        ShareLinkLayout(
                            referralBooking = data,
                            modifier = Modifier.padding(
                                start = 16.dp,
                                bottom = 24.dp,
                                end = 16.dp
                            ),
                            shareLink = {
                                viewModel.loadShareLink()
                            },
                            showShareLinkInfoDialog = onInfoClick
                        )
                    }
                }
            }

            item {
                Spacer(
                    Modifier
                        .height(24.dp)
                        .fillMaxWidth()
                )
            }

            // When the data or its booking list is null, no booking rows are emitted and the
            // header is followed directly by the footer box.
            data?.referralBookingList?.let {
                // Each row starts with a 24dp spacer on the card background, so consecutive rows
                // read as one continuous card.
                itemsIndexed(it) { index, _ ->
                    Spacer(
                        Modifier
                            .height(24.dp)
                            .fillMaxWidth()
                            .background(ThemeColors.getKWKColorCardBackground())
                    )

                    // it[index] refers to the same element the ignored item parameter would hold.
                    ReferralStatusItem(
                        item = it[index],
                        onInfoClick = ReferralHistoryMapper::showReferralStatusInfoDialog
                    )
                }
            }

            item {
                // Only the bottom corners are rounded, closing off the card formed by the booking
                // rows above it.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            ThemeColors.getKWKColorCardBackground(),
                            RoundedCornerShape(
                                topStart = 0.dp,
                                topEnd = 0.dp,
                                bottomEnd = 8.dp,
                                bottomStart = 8.dp
                            )
                        )
                        .padding(
                            top = 16.dp,
                            bottom = 24.dp
                        ),
                    contentAlignment = Alignment.TopStart
                ) {
                    KWKHistoryInfoLayout(
                        openDialog = {
                            val args = Bundle()
                            NavigationManager.openFragment(context, KWKHistoryFragment::class.java, args, -1)
                        }
                    )
                }
            }

            item {
                val onInfoClick = ReferralHistoryMapper::showReferralStatusInfoDialog

                // Both callbacks are references, so this block reuses the same dialog mapper and
                // share link loader as the header.
                KWKInfoLayout(
                    onInfoClick,
                    shareLink = viewModel::loadShareLink
                )
            }

        }
    }

    @Composable
    fun indicatorLayout() {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center),
                color = ThemeColors.kwkRed
            )
        }
    }

    override fun onResume() {
        super.onResume()

        // Visibility is set only when hosted by BottomNavActivity; under any other activity the
        // toolbar keeps its current visibility.
        if (activity is BottomNavActivity) {
            setToolbarVisibility((activity as BottomNavActivity).noFriendPermission)
        }

        // Runs on every resume, so the title is looked up again through the wording lookup each
        // time the screen returns.
        setupToolbar(1, WordingManager.getInstance().getText(getString(R.string.uiapp_title_nav_connectBonus)))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tied to the view lifecycle owner and the RESUMED state: the provider acts only while the
        // view is resumed and is removed when the view is destroyed, so recreated views do not
        // stack providers.
        requireActivity().addMenuProvider(object : MenuProvider {

            // Adds no menu items; the provider exists only to handle the home button.
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) { }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                return when (menuItem.itemId) {
                    android.R.id.home -> {
                        // Guards against a detached fragment, where there is no activity
                        // dispatcher to receive the back press.
                        if (activity != null && isAdded) {
                            activity?.onBackPressedDispatcher?.onBackPressed()
                        }
                        true
                    }
                    else -> false
                }
            }
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    private fun trackReferralStatus(data: ReferralBookingDto?) {
        // Sends nothing when the data is null or the fragment has no context.
        data?.let {
            val lookupSybase = HashMap<String, String>()

            context?.let {
                val referralStatus = "status:friend referral"
                lookupSybase.put(
                    "o.InformationName",
                    "status:friend referral: ${if (data.isEligibleForReferral) "${data.usedReferrals} of ${data.totalAvailableReferrals} friends referred" else data.ineligibilityReason}"
                )
                lookupSybase.put("o.Action", "information:reveal")
                lookupSybase.put("o.InformationUIType", "panel")
                lookupSybase.put("o.InformationTrigger", "system")
                // The non-null assertion throws if getInstance returns null.
                TrackingManager.getInstance(it)!!.trackScreenWithData(referralStatus, "content", lookupSybase)
            }
        }
    }
}
