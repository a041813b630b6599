/*
 * Hosts a Compose screen in which the user picks a manufacturer and then a device for a SIM
 * replacement device check. onCreateView inflates a layout and sets composable content that builds
 * an OrderSimReplaceDeviceCheckViewModel and hands it to MainContent. MainContent shows a loading
 * indicator while the view model reports loading, then the scrollable picker. Errors from the view
 * model are shown as a message, followed by a back press three seconds later. The toolbar is set
 * up on each resume, and a menu provider turns the home item into a back press while the view is
 * resumed.
 */
package de.elralia.android.ui.fragment.service.forms.simreplace

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.annotation.Keep
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import de.elralia.android.R
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.ResponseCacheHelper
import de.elralia.android.ui.activities.ModalActivity
import de.elralia.android.ui.common.composables.indicatorLayout as IndicatorLayout
import de.elralia.android.ui.fragment.ToolbarFragment
import de.elralia.android.ui.fragment.service.forms.simreplace.devicecheck.DeviceCheckFooter
import de.elralia.android.ui.fragment.service.forms.simreplace.devicecheck.DeviceCheckHeader
import de.elralia.android.ui.fragment.service.forms.simreplace.devicecheck.SimRepDeviceListDeviceLayout
import de.elralia.android.ui.fragment.service.forms.simreplace.devicecheck.SimRepDeviceListManufacturerLayout
import dto.SimRepDeviceItemDto

class OrderSimRepDeviceListFragment : ToolbarFragment() {

    /**
     * Assigned in onCreate from ApiManager.getInstance(), so reading it before onCreate throws
     * because it is lateinit.
     */
    private lateinit var deviceModel: ApiManager

    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    fun MainContent(viewModel:OrderSimReplaceDeviceCheckViewModel) {

        // Show the error message and leave the screen after a short delay
        LaunchedEffect(Unit) {
            // collect suspends for as long as the effect lives, so every error emitted while
            // MainContent stays composed is handled. Keying on Unit starts this collector only
            // once, not again on each recomposition.
            viewModel.errorState.collect { errorModel ->
                val errorToast = ResponseCacheHelper.getErrorMessage(this@OrderSimRepDeviceListFragment.context, errorModel)
                val handler = Handler(Looper.getMainLooper())
                (activity as ModalActivity?)?.showMessage(errorToast, null)

                // The back press runs 3000 ms after the message so the user can read it first.
                // activity is read when the callback runs, so the null-safe calls skip the back
                // press if the fragment has no activity by then.
                handler.postDelayed({
                    activity?.onBackPressedDispatcher?.onBackPressed()
                }, 3000L)
            }
        }
        // isLoading is read as Compose state, so a change recomposes this branch and swaps the
        // indicator for the content.
        if (viewModel.isLoading.value) {
            IndicatorLayout()
        }else{
            // Below API 31, providing null for LocalOverscrollConfiguration turns off the
            // overscroll effect. On API 31 and later the content keeps the default.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                // Disable the overscroll effect on older Android versions
                CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
                    ScrollableContent(viewModel)
                }
            } else {
                ScrollableContent(viewModel)
            }
        }
    }

    @Composable
    fun ScrollableContent(viewModel: OrderSimReplaceDeviceCheckViewModel){
        // These states are shared with the child layouts. An empty manufacturer name means none is
        // chosen, and both list-open flags start as true.
        val selectedManufacturer = remember { mutableStateOf("") }
        val selectedDevice = remember { mutableStateOf<SimRepDeviceItemDto?>(null) }
        val showManufacturerDialog = remember { mutableStateOf(true) }
        val showDeviceDialog = remember { mutableStateOf(true) }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .pointerInput(Unit) {
                    // A tap on the box sets both open flags to false, which closes the
                    // manufacturer and device lists together.
                    detectTapGestures(onTap = {
                        showManufacturerDialog.value = false
                        showDeviceDialog.value = false
                    })
                },
            contentAlignment = Alignment.Center
        )
        {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(start = 24.dp, end = 24.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                DeviceCheckHeader()

                SimRepDeviceListManufacturerLayout(viewModel = viewModel, manufacturerName = selectedManufacturer, isManufacturerListOpen = showManufacturerDialog)

                // The device list appears only after a non-empty manufacturer name has been
                // stored.
                if (selectedManufacturer.value?.isNotEmpty() == true) {
                    SimRepDeviceListDeviceLayout(manufacturer = selectedManufacturer,
                        viewModel = viewModel, chosenDevice = selectedDevice,
                        isDeviceListOpen = showDeviceDialog)
                }else{
                    // Clearing the device whenever no manufacturer is chosen keeps the footer from
                    // seeing a device without a manufacturer. For example, if the name goes back
                    // to "", a device chosen earlier is dropped on that composition.
                    selectedDevice.value = null
                }
                DeviceCheckFooter(manufacturer = selectedManufacturer, device = selectedDevice)
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        deviceModel = ApiManager.getInstance()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.layout_compose, container, false)

        view.findViewById<ComposeView>(R.id.compose_view).setContent {
            // The view model is given the inflated view's context.
            val vm = OrderSimReplaceDeviceCheckViewModel(view.context)
            MainContent(vm)
        }
        return view;
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so the toolbar title is applied again when the user returns
        // to this screen. The title is looked up through WordingManager with the string resource
        // as key.
        setupToolbar(2, WordingManager.getInstance().lookup(getString(R.string.compat_stb_main)))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tying the provider to viewLifecycleOwner at RESUMED means it handles items only while
        // the view is resumed and is removed together with the view.
        requireActivity().addMenuProvider(object : MenuProvider {
            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                if (menuItem.itemId == android.R.id.home) {
                    // The back press is skipped if the fragment is detached, but home is still
                    // reported as consumed.
                    if (activity != null && this@OrderSimRepDeviceListFragment.isAdded) {
                        activity?.onBackPressedDispatcher?.onBackPressed()
                    }
                    return true
                }
                return false
            }

            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {

            }
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    companion object {
        @JvmStatic
        @Keep
        fun newInstance(bundle: Bundle?): OrderSimRepDeviceListFragment {
            val fragment = OrderSimRepDeviceListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
