package de.elralia.android.ui.fragment.service.forms.simreplace.devicecheck

import androidx.compose.runtime.Composable

// Composable content showing the SIM type support layout preview.
private val previewLambda: @Composable () -> Unit = { OrderSimRepDeviceCheckSimTypeSupportLayoutPreview() }
