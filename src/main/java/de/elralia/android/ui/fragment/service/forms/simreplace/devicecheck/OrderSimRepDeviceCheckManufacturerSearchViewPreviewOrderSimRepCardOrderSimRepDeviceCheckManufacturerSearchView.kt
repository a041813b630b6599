package de.elralia.android.ui.fragment.service.forms.simreplace.devicecheck

import androidx.compose.runtime.Composable

// Composable content showing the manufacturer search view preview.
private val previewLambda: @Composable () -> Unit = { OrderSimRepDeviceCheckManufacturerSearchViewPreview() }
